/*
 * Fills each grid cell from one map in the list: the "image" value is loaded into the image view
 * and the "name" value is set as the text. Cells are recycled through a holder stored in the
 * view's tag.
 */
package com.cyvelix.lntv.adapter;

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

import java.util.HashMap;
import java.util.List;

/**
 * Video categories: an image and a name per cell, from the keys image and name.
 */
public class ClassifyGridViewAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private LayoutInflater mInflater;
	/**
	 * The image loader is a shared singleton, and init is called on it each time an adapter is
	 * built.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ClassifyGridViewAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The loading drawable stands in for the stub, an empty URI and a failed load. Loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true)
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
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		GridHolder gridHolder;
		// A cell is inflated and its children are looked up only when no recycled view is passed
		// in; a reused view gets its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_gridview_item, null);
			gridHolder = new GridHolder();
			gridHolder.imageView = (ImageView) convertView
					.findViewById(R.id.video_gridview_item_imageview);
			gridHolder.textView = (TextView) convertView
					.findViewById(R.id.video_gridview_item_textview);
			convertView.setTag(gridHolder);
		} else {
			gridHolder = (GridHolder) convertView.getTag();
		}
		// "image" is cast to String and "name" is read with toString, so every map needs a
		// non-null name value.
		imageLoader.displayImage((String) list.get(index).get("image"),
				gridHolder.imageView, options);
		gridHolder.textView.setText(list.get(index).get("name").toString());
		return convertView;
	}

	private class GridHolder {
		ImageView imageView;
		TextView textView;
	}
}
