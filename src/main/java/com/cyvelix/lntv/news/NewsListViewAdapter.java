/*
 * Binds each list row to two news entries side by side: row p shows dataList1[p] on the left and,
 * when it exists, dataList2[p] on the right. Each half has a channel name, a see-through title and
 * an image loaded by Universal Image Loader. The row count follows dataList1 alone. Taps on either
 * image go to one shared listener, which can read the tapped entry from the image's tag.
 */
package com.cyvelix.lntv.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cyvelix.lntv.R;

import java.util.List;

public class NewsListViewAdapter extends BaseAdapter {
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private List<NewsData> dataList1;
	private List<NewsData> dataList2;
	private LayoutInflater inflater;
	private View.OnClickListener layoutClickListener;

	public NewsListViewAdapter(Context context, List<NewsData> list1,
			List<NewsData> list2) {
		inflater = LayoutInflater.from(context);
		dataList1 = list1;
		dataList2 = list2;
		mContext = context;
		// Sets up the shared ImageLoader singleton with a default configuration before any
		// displayImage call in getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// The loading drawable stands in while an image loads, for an empty URL and on failure;
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return dataList1.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry; the entry travels in each image's tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.news_item, null);
			holder = new ViewHolder();
			holder.name1 = (TextView) view.findViewById(R.id.news_name1);
			holder.title1 = (TextView) view.findViewById(R.id.news_title1);
			holder.image1 = (ImageView) view.findViewById(R.id.news_img1);
			holder.rightView = view.findViewById(R.id.news_view2);

			holder.name2 = (TextView) view.findViewById(R.id.news_name2);
			holder.title2 = (TextView) view.findViewById(R.id.news_title2);
			holder.image2 = (ImageView) view.findViewById(R.id.news_img2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		NewsData data = dataList1.get(position);
		holder.name1.setText(data.getChannel_name());
		holder.title1.setText(data.getTitle());
		// Alpha 100 of 255 leaves the title background about 39% opaque.
		holder.title1.getBackground().setAlpha(100);
		holder.image1.setTag(data);
        holder.image1.setOnClickListener(layoutClickListener);
		imageLoader.displayImage(data.getTitle_img(), holder.image1, options);

		// Visibility is set on both branches because a recycled row may have been hidden before;
		// INVISIBLE keeps the slot's space.
		if (position >= dataList2.size()) {
			holder.rightView.setVisibility(View.INVISIBLE);
		} else {
			holder.rightView.setVisibility(View.VISIBLE);
			NewsData data2 = dataList2.get(position);
			holder.name2.setText(data2.getChannel_name());
			holder.title2.setText(data2.getTitle());
			holder.title2.getBackground().setAlpha(100);
            holder.image2.setTag(data2);
            holder.image2.setOnClickListener(layoutClickListener);
			imageLoader.displayImage(data2.getTitle_img(), holder.image2,
					options);
		}

		return view;
	}
	/**
	 * The listener is read when a row is bound, so a new one reaches rows bound after the call.
	 */
	public void setLayoutClickListener(View.OnClickListener listener) {
		layoutClickListener = listener;
	}
	public static class ViewHolder {
		TextView name1;
		TextView title1;
		ImageView image1;
		View rightView;
		TextView name2;
		TextView title2;
		ImageView image2;
	}
}
