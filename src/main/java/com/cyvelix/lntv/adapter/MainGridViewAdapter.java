/*
 * Each grid row shows two videos side by side: the left one from list1 and the right one from
 * list2, at the same index. The row count comes from list1 alone. Tapping either image opens
 * VideoFinalActivity with that video's columCode, videoId and videoName. Images load through the
 * shared Universal Image Loader with a loading placeholder and memory and disk caching, and views
 * are reused through a holder in the tag.
 */
package com.cyvelix.lntv.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.cyvelix.lntv.activity.VideoFinalActivity;

import java.util.HashMap;
import java.util.List;

public class MainGridViewAdapter extends BaseAdapter {
	// 存储数据的list，是一个hashmap的列表，每个listItem是一个hashmap
	private List<HashMap<String, Object>> list1;
	/**
	 * Supplies the right-hand video of each row. It must hold at least as many entries as list1.
	 */
	private List<HashMap<String, Object>> list2;
	// LayoutInflater主要是实现了从布局配置文件定义的内容到view对象的转换，以在该适配器放到界面中
	private LayoutInflater mInflater;
	// 声明ImageLoader 异步下载图片框架类
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 声明DisplayImageOptions图片加载设置文件
	private DisplayImageOptions options;
	private Context context;

	public MainGridViewAdapter(Context context,
			List<HashMap<String, Object>> list1,
			List<HashMap<String, Object>> list2) {
		this.list1 = list1;
		this.list2 = list2;
		this.context = context;
		// 通过getSystemService方法获取LAYOUT_INFLATER_SERVICE来初始化LayoutInflater
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 初始化UniversalImageLoader设置文件
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// 设置图片加载的参数
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				// 设置图片uri为空时显示的图片
				.showImageForEmptyUri(R.drawable.loading)
				// 设置图片加载或解码时候出错显示的图片，加载后在内存中缓存
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
				// 设置图片在本地缓存
				.cacheOnDisc(true)
				.build();
	}

	@Override
	public int getCount() {
		// Only list1 sets the row count. If list1 has 5 entries and list2 has 4, binding row 4
		// calls list2.get(4) and throws IndexOutOfBoundsException.
		return list1.size();
	}

	@Override
	public Object getItem(int position) {
		return list1.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		GridHolder gridHolder;// 自定义类
		// 在给View绑定显示的数据时，调用convertView.getTag()方法获取ViewHolder对象
		if (convertView == null) {
			// 如果convertView为空时，调用inflater从布局配置文件中，实例化一个view对象
			// inflate方法的第二个参数设为null，直接采用调用方提供的layoutResID参数
			convertView = mInflater.inflate(R.layout.main_gridview_item, null);
			gridHolder = new GridHolder();
			gridHolder.mainGridviewImage1 = (ImageView) convertView
					.findViewById(R.id.main_gridview_item_imageview1);
			gridHolder.mainGridviewImage2 = (ImageView) convertView
					.findViewById(R.id.main_gridview_item_imageview2);
			gridHolder.nameTextView1 = (TextView) convertView
					.findViewById(R.id.main_gridview_item_name_textview1);
			gridHolder.nameTextView2 = (TextView) convertView
					.findViewById(R.id.main_gridview_item_name_textview2);
			gridHolder.infoTextView1 = (TextView) convertView
					.findViewById(R.id.main_gridview_item_info_textview1);
			gridHolder.infoTextView2 = (TextView) convertView
					.findViewById(R.id.main_gridview_item_info_textview2);
			convertView.setTag(gridHolder);
		} else {
			// 通过调用getTag方法获取
			gridHolder = (GridHolder) convertView.getTag();
		}
		// Listeners are set again on every call, so a reused row opens the videos at its current
		// index.
		gridHolder.mainGridviewImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoFinalActivity.class);
				// columCode, videoId and videoName must be present in every map, since toString is
				// called on each one directly.
				intent.putExtra("columcode", list1.get(index).get("columCode")
						.toString());
				intent.putExtra("mediaid", list1.get(index).get("videoId")
						.toString());
				intent.putExtra("videoname", list1.get(index).get("videoName")
						.toString());
				context.startActivity(intent);
			}
		});
		gridHolder.mainGridviewImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoFinalActivity.class);
				intent.putExtra("columcode", list2.get(index).get("columCode")
						.toString());
				intent.putExtra("mediaid", list2.get(index).get("videoId")
						.toString());
				intent.putExtra("videoname", list2.get(index).get("videoName")
						.toString());
				context.startActivity(intent);
			}

		});

		// 网络获取图片
		imageLoader.displayImage(list1.get(index).get("videoImages")
				.toString(), gridHolder.mainGridviewImage1, options);
		imageLoader.displayImage(list2.get(index).get("videoImages")
				.toString(), gridHolder.mainGridviewImage2, options);
		gridHolder.nameTextView1.setText(list1.get(index).get("videoName")
				.toString());
		gridHolder.nameTextView2.setText(list2.get(index).get("videoName")
				.toString());
		// videoInfo is required in both maps as well.
		gridHolder.infoTextView1.setText(list1.get(index).get("videoInfo")
				.toString());
		gridHolder.infoTextView2.setText(list2.get(index).get("videoInfo").toString());
		// bringToFront moves each name label to the top of its parent's drawing order, keeping it
		// above any sibling views it overlaps.
		gridHolder.nameTextView1.bringToFront();
		gridHolder.nameTextView2.bringToFront();
		return convertView;
	}

	private class GridHolder {
		ImageView mainGridviewImage1;
		ImageView mainGridviewImage2;
		TextView nameTextView1;
		TextView nameTextView2;
		TextView infoTextView1;
		TextView infoTextView2;
	}
}
