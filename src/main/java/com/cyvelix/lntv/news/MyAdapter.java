/*
 * Supplies the pages of a flip view from a list of news items, one view per item. getView picks
 * one of three sub-layouts by content type and fills in the title, channel name and click targets.
 * It then sets the picture from a shared bitmap cache or, on a miss, starts a background download.
 * Each download is tied to its ImageView through a placeholder drawable that holds a weak
 * reference to the task. This lets a recycled view tell whether its pending task still matches its
 * page, and it lets a stale result be dropped. Views built before the click listeners are set keep
 * null listeners.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.aphidmobile.utils.AphidLog;
import com.aphidmobile.utils.UI;
import com.galhttprequest.GalHttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.application.MyApp;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

public class MyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The reference is shared, not copied: the activity clears and appends to this same list
	 * before calling notifyDataSetChanged, so getCount and getView see its changes.
	 */
	private List<NewsItemData> newsDataList;
	private android.content.Context mContext;
	private String title;
	private OnClickListener backClickListener;
	private OnClickListener imageClickListener;

	private FlipViewController controller;

	/**
	 * Placeholder set on an ImageView while its image downloads; getTask uses it to find the
	 * pending task without the drawable holding the task strongly.
	 */
	private static final class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<AsyncImageTask> taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap, AsyncImageTask task) {
			super(res, bitmap);
			taskRef = new WeakReference<AsyncImageTask>(task);
		}

		/**
		 * Returns null when the view shows any other drawable, such as a bitmap set from the
		 * cache, or when the task has been collected.
		 */
		public static AsyncImageTask getTask(ImageView imageView) {
			Drawable drawable = imageView.getDrawable();
			return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskRef.get() : null;
		}
	}

	/**
	 * Downloads one image off the UI thread. pageIndex and imageName record which page and URL it
	 * was started for, so getView can keep or cancel it. The view and the controller are held
	 * weakly.
	 */
	private static final class AsyncImageTask extends AsyncTask<Void, Void, Bitmap> {

		private static final Random RANDOM = new Random();
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<FlipViewController> controllerRef;
		private final int pageIndex;
		private final String imageName;
		private final boolean video;

		public AsyncImageTask(ImageView imageView, FlipViewController controller, int pageIndex, String imageName, boolean video) {
			super();
			this.imageViewRef = new WeakReference<ImageView>(imageView);
			this.controllerRef = new WeakReference<FlipViewController>(controller);
			this.pageIndex = pageIndex;
			this.imageName = imageName;
			this.video = video;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public String getImageName() {
			return imageName;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			GalHttpRequest request = GalHttpRequest.requestWithURL(
					MyApp.getInstance().getApplicationContext(), imageName);
			Bitmap bitmap = null;
			// Blocking request, run on the background thread; a null result is passed to the view
			// as is.
			bitmap = request.startSyncRequestBitmap();

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (!isCancelled()) {
				ImageView imageView = imageViewRef.get();
				// The result is applied only while the view still carries this task's placeholder.
				// A view recycled for another page holds a newer task, so this result is dropped.
				if (imageView != null && AsyncDrawable.getTask(imageView) == this) {
					imageView.setImageBitmap(bitmap);
					// The parent cast assumes the image sits directly inside a RelativeLayout that
					// also holds the video marker, shown as on the cached path: for a video item
					// whose image arrived.
					RelativeLayout layout=(RelativeLayout) imageView.getParent();
					ImageView iv = (ImageView) layout.findViewById(R.id.imageview_video);
					if (iv != null && video && bitmap != null) {
						iv.setVisibility(ImageView.VISIBLE);
					}
					FlipViewController controller = controllerRef.get();
					if (controller != null) {
						// Asks the controller to refresh this page so the new image appears on it.
						controller.refreshPage(pageIndex);
					}
				}
			}
		}
	}

	public MyAdapter(Context context, FlipViewController controller, List<NewsItemData> newsDataList, String title) {
		inflater = LayoutInflater.from(context);
		this.newsDataList = newsDataList;
		this.controller = controller;
		mContext = context;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return newsDataList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {

		View layout = convertView;

		// A recycled convertView keeps its old state, which is why all three sub-layouts are
		// hidden below and only one is shown again.
		if (convertView == null) {
			layout = inflater.inflate(R.layout.view_news, null);
			AphidLog.d("created new view from adapter: %d", position);
		}

		NewsItemData newsData=newsDataList.get(position);
		System.out.println(position+":"+newsData.getTitle()+":"+newsData.getContent_id()+":"+newsData.getContent_type());
		RelativeLayout rlayout ;
		layout.findViewById(R.id.layout1).setVisibility(View.GONE);
		layout.findViewById(R.id.layout2).setVisibility(View.GONE);
		layout.findViewById(R.id.layout3).setVisibility(View.GONE);
		
		// Content type chooses the layout: "1" and "2" have their own layouts. Anything else,
		// including null, goes to the third, which adds a description and a video marker that
		// opens the content URL.
		if("1".equals(newsData.getContent_type())){
			rlayout = (RelativeLayout) layout.findViewById(R.id.layout1);
		}else if("2".equals(newsData.getContent_type())){
			rlayout = (RelativeLayout) layout.findViewById(R.id.layout2);
		}else{
			rlayout = (RelativeLayout) layout.findViewById(R.id.layout3);
			TextView tv=(TextView) rlayout.findViewById(R.id.textview_item_title_description);
			tv.setText(newsData.getDescription());
			
			ImageView image=(ImageView) rlayout.findViewById(R.id.imageview_video);
			// The marker is hidden first so a recycled view does not keep it. It is shown again
			// only once an image is present for a type "3" item.
			image.setVisibility(View.GONE);
			image.setTag(newsData.getContent_url());
			image.setOnClickListener(imageClickListener);
		}
		rlayout.setVisibility(View.VISIBLE);

		ImageView backView = (ImageView) UI.findViewById(layout, R.id.imageview_back);
		backView.setOnClickListener(backClickListener);
		
		TextView t = (TextView) rlayout.findViewById(R.id.textview_item_title);
		t.setText(newsData.getTitle());

		TextView textviewTitle = (TextView) UI.findViewById(layout, R.id.textview_item_channel_name);
		textviewTitle.setText(title);
		// The non-null tag tells the shared back listener that the channel title was tapped rather
		// than the back arrow, which this method leaves untagged.
		textviewTitle.setTag(1);
		textviewTitle.setOnClickListener(backClickListener);

		ImageView photoView = (ImageView) rlayout.findViewById(R.id.imageview_item_img);
		photoView.setTag(newsData.getContent_url());
		photoView.setOnClickListener(imageClickListener);

		// The cache is keyed by the image URL. A hit is shown at once and replaces any
		// placeholder, so a still-running older task for this view finds no match and drops its
		// result.
		Bitmap bitmap = NewsManger.getInstance().getmCache().getAsBitmap(newsData.getContent_img());
		if (bitmap != null) {
			System.out.println("newActivity 图片不为空");
			if("3".equals(newsData.getContent_type())){
				ImageView iv = (ImageView) rlayout.findViewById(R.id.imageview_video);
				iv.setVisibility(View.VISIBLE);
			}
			photoView.setImageBitmap(bitmap);
		} else if(newsData.getContent_img()!=null){

			// Example: a recycled view whose task was started for page 3 and is now bound to page
			// 5 has that task cancelled and a new one started. With the same page and URL, the
			// running task is kept.
			boolean needToLoad = true;
			AsyncImageTask task = AsyncDrawable.getTask(photoView);
			if (task != null) {
				if (task.getPageIndex() != position || !task.getImageName().equals(newsData.getContent_img())) {
					task.cancel(true);
				} else {
					needToLoad = false;
				}
			}

			if (needToLoad) {
				task = new AsyncImageTask(photoView, controller, position, newsData.getContent_img(),
						"3".equals(newsData.getContent_type()));

				// The placeholder has no bitmap and is set before execute, so the view is linked
				// to the task before any result can arrive.
				Drawable drawable = new AsyncDrawable(mContext.getResources(), null, task);

				photoView.setImageDrawable(drawable);
				task.execute();
			}
		} else {
			// An item with no image URL gets a fixed loading picture and nothing is fetched.
			photoView.setImageResource(R.drawable.news_loading);
		}

		return layout;
	}


	public OnClickListener getBackClickListener() {
		return backClickListener;
	}

	public void setBackClickListener(OnClickListener backClickListener) {
		this.backClickListener = backClickListener;
	}

	public OnClickListener getImageClickListener() {
		return imageClickListener;
	}

	public void setImageClickListener(OnClickListener imageClickListener) {
		this.imageClickListener = imageClickListener;
	}
}
