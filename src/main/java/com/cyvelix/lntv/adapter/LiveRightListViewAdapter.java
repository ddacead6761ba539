/*
 * Lists channels, each with its name, a remotely loaded image and a progress bar. The constructor
 * configures the shared Universal Image Loader instance and builds display options that use the
 * loading drawable as placeholder, for an empty address and on failure, with memory and disk
 * caching. getView fills a reused holder from the map at each position.
 */
package com.cyvelix.lntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cyvelix.lntv.R;

import java.util.HashMap;
import java.util.List;

public class LiveRightListViewAdapter extends BaseAdapter {

	// 存储数据的list，是一个hashmap的列表，每个listItem是一个hashmap
	private List<HashMap<String, Object>> list;
	private Context context;
	// LayoutInflater主要是实现了从布局配置文件定义的内容到view对象的转换，以在该适配器放到界面中
	private LayoutInflater mInflater;
	// 声明ImageLoader 异步下载图片框架类
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 声明DisplayImageOptions图片加载设置文件
	private DisplayImageOptions options;

	public LiveRightListViewAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.list = list;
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
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder gridHolder;// 自定义类
		// 在给View绑定显示的数据时，调用convertView.getTag()方法获取ViewHolder对象
		if (convertView == null) {
			// 如果convertView为空时，调用inflater从布局配置文件中，实例化一个view对象
			// inflate方法的第二个参数设为null，直接采用调用方提供的layoutResID参数
			convertView = mInflater.inflate(
					R.layout.live_right_listview_item, null);
			gridHolder = new GridHolder();
			gridHolder.textView = (TextView) convertView
					.findViewById(R.id.live_right_listview_textview);
			gridHolder.imageView = (ImageView) convertView
					.findViewById(R.id.live_right_listview_imageView);
			gridHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.live_right_listview_progress);
			// 通过调用setTag方法将其存在缓冲中
			convertView.setTag(gridHolder);
		} else {
			// 通过调用getTag方法获取
			gridHolder = (GridHolder) convertView.getTag();
		}
		// A maximum of 100 makes the bar value a percentage.
		gridHolder.progressBar.setMax(100);
		// progress must be present and parse as a double fraction. For example "0.375" gives 100 ×
		// 0.375 = 37.5, and the int cast truncates that to 37.
		double progress =Double.valueOf(list.get(position).get("progress").toString());
		gridHolder.progressBar.setProgress((int)(100 * progress));
		// channelname is optional, but imgurl below must be present, since toString is called on
		// it.
		if (list.get(position).get("channelname") != null) {
			gridHolder.textView.setText(list.get(position).get("channelname")
					.toString());
		}
		//网络获取图片
		imageLoader.displayImage(list.get(position).get("imgurl")
				.toString(), gridHolder.imageView, options);
		return convertView;
	}

	private class GridHolder {
		TextView textView;
		ImageView imageView;
		ProgressBar progressBar;
	}
}
