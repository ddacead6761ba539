/*
 * Shows one cell per NewsData entry, with channel name, title and a title image that is loaded off
 * the UI thread. getView binds the text and then checks the AsyncDrawable on the image view for a
 * running AsyncImageTask. A task for the same position and image name is kept; any other task is
 * cancelled and replaced by a new one. Each task reads the image from NewsManger's cache, or else
 * fetches it synchronously over HTTP and caches it. When it finishes, it sets the bitmap only if
 * the view still points at that task, then asks the FlipViewController to refresh the page.
 */
package com.cyvelix.lntv.news;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.aphidmobile.utils.AphidLog;
import com.galhttprequest.GalHttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.application.MyApp;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

public class NewsViewAdapter extends BaseAdapter {
	private List<NewsData> dataList;
	private LayoutInflater inflater;

	/**
	 * The default listener does nothing. getView attaches whichever listener is current, so after
	 * setLayoutClickListener only views bound later get the new one.
	 */
	private View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private FlipViewController controller;
	private Context mContext;

	/**
	 * Holds the three child views of an inflated cell in the view's tag, so a recycled view skips
	 * the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView channel_name;
		public TextView title;
		public ImageView photoView;
	}

	public NewsViewAdapter(Context context, FlipViewController controller,
			List<NewsData> list) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = list;
		this.controller = controller;
		this.mContext = context;

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the NewsData; callers that want the item
		// must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertsView, ViewGroup parent) {

		View view = convertsView;
		ViewHolder holder;
		if (convertsView == null) {
			// Reached only when no recycled view is offered; the holder set as the tag below lets
			// later calls reuse this view.
			view = inflater.inflate(R.layout.view_listview_item_cell, null);
			AphidLog.d("created new view from adapter: %d", position);

			holder = new ViewHolder();
			holder.channel_name = (TextView) view
					.findViewById(R.id.textview_item_channel_name);
			holder.title = (TextView) view
					.findViewById(R.id.textview_item_title);
			holder.photoView = (ImageView) view
					.findViewById(R.id.imageview_item_img);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		NewsData data = dataList.get(position);

		holder.channel_name.setText(data.getChannel_name());
		holder.title.setText(data.getTitle());
		// The alpha of 100 out of 255 makes the title background about 39% opaque. The layout must
		// give the title a background, since getBackground() is dereferenced directly.
		holder.title.getBackground().setAlpha(100);
		// The NewsData is stored on the image view's tag, so a listener set through
		// setLayoutClickListener can read it with getTag().
		holder.photoView.setTag(data);

		holder.photoView.setOnClickListener(layoutClickListener);

		boolean needToReload = true;

		// A recycled view may still carry the AsyncDrawable from an earlier binding. Example: a
		// view bound to page 3 and reused for page 7 has a task with pageIndex 3, which is not 7,
		// so that task is cancelled and a new one started. Rebinding page 7 with the same image
		// keeps the running task.
		AsyncImageTask task = AsyncDrawable.getTask(holder.photoView);
		if (task != null) {
			if (task.getPageIndex() == position
					&& task.getImageName().equals(data.getTitle_img())) {
				needToReload = false;
			} else {
				task.cancel(true);
			}
		}

		if (needToReload) {
			task = new AsyncImageTask(holder.photoView, controller, position,
					data.getTitle_img());
			// The placeholder has no bitmap and holds only a weak reference to the task.
			// Installing it before execute() lets getTask find this task both on the next bind and
			// in onPostExecute.
			holder.photoView.setImageDrawable(new AsyncDrawable(
					mContext.getResources(), null, task));

			task.execute();
		}

		return view;
	}

	public View.OnClickListener getLayoutClickListener() {
		return layoutClickListener;
	}

	public void setLayoutClickListener(View.OnClickListener layoutClickListener) {
		this.layoutClickListener = layoutClickListener;
	}

	/**
	 * Marker drawable that links an ImageView to its loading task. The reference is weak, so the
	 * drawable does not keep the task reachable.
	 */
	private static final class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<AsyncImageTask> taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap, AsyncImageTask task) {
			super(res, bitmap);
			taskRef = new WeakReference<AsyncImageTask>(task);
		}

		/**
		 * Returns null when the view shows any other drawable, for example after onPostExecute has
		 * set the real bitmap, or when the weak reference has been cleared.
		 */
		public static AsyncImageTask getTask(ImageView imageView) {
			Drawable drawable = imageView.getDrawable();

			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.taskRef.get();
			}

			return null;
		}
	}

	/**
	 * Weak references let a recycled view or a destroyed controller be collected while the load
	 * runs. pageIndex and imageName identify the binding that started the task.
	 */
	private static final class AsyncImageTask extends
			AsyncTask<Void, Void, Bitmap> {
		private static final Random RANDOM = new Random();
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<FlipViewController> controllerRef;
		private final int pageIndex;
		private final String imageName;

		public AsyncImageTask(ImageView imageView,
				FlipViewController controller, int pageIndex, String imageName) {
			super();
			this.imageViewRef = new WeakReference<ImageView>(imageView);
			this.controllerRef = new WeakReference<FlipViewController>(
					controller);
			this.pageIndex = pageIndex;
			this.imageName = imageName;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public String getImageName() {
			return imageName;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			// Runs on a background thread; imageName is used both as the cache key and as the
			// request URL.
			Bitmap bitmap = NewsManger.getInstance().getmCache()
					.getAsBitmap(imageName);
			if (bitmap != null) {
				System.out.println("图片不为空");
			} else {
				GalHttpRequest request = GalHttpRequest.requestWithURL(MyApp
						.getInstance().getApplicationContext(), imageName);
				// A blocking download is acceptable here because doInBackground is off the UI
				// thread. The result is cached under the same key, so later binds of that image
				// skip the network.
				bitmap = request.startSyncRequestBitmap();
				NewsManger.getInstance().getmCache().put(imageName, bitmap);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Drops the result if a rebind cancelled the task, if the view was collected, or if
			// the view now holds a newer task's drawable. This keeps a late download from painting
			// over another page's image.
			if (!isCancelled()) {
				ImageView imageView = imageViewRef.get();

				if (imageView != null
						&& AsyncDrawable.getTask(imageView) == this) {
					imageView.setImageBitmap(bitmap);

					// Assumes the image view's parent is a RelativeLayout; the progressBar_loading
					// spinner is hidden only when it is found there.
					RelativeLayout layout = (RelativeLayout) imageView.getParent();
					ProgressBar progressBar = (ProgressBar) layout
							.findViewById(R.id.progressBar_loading);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}

					// Asks the flip controller to refresh the page at pageIndex so that it picks
					// up the new bitmap.
					FlipViewController controller = controllerRef.get();
					if (controller != null) {
						controller.refreshPage(pageIndex);
					}

				}
			}
		}
	}

}
