/*
 * Shows related videos as a list of buttons, each labelled with the LONGTITLE of its map. Tapping
 * a button opens VideoFinalActivity with GUID, PCOLUMNCODE and LONGTITLE sent as mediaid,
 * columcode and videoname, then finishes the hosting activity. Inflated rows are reused through a
 * holder stored in the view tag.
 */
package com.cyvelix.lntv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.VideoFinalActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 直播与你相关视频的adapter
 * 
 */
public class LiveFinalCorrelationAdapter extends BaseAdapter {

	// 存储数据的list，是一个hashmap的列表，每个listItem是一个hashmap
	private List<HashMap<String, Object>> list;

	// LayoutInflater主要是实现了从布局配置文件定义的内容到view对象的转换，以在该适配器放到界面中
	private LayoutInflater mInflater;
	// 选中位置
	private int selectedPosition = 0;
	private Context context;
	/**
	 * Kept so that a button tap can close the current screen after starting the next one.
	 */
	private Activity activity;

	public LiveFinalCorrelationAdapter(Activity activity, Context context,
			List<HashMap<String, Object>> list) {
		this.list = list;
		this.activity=activity;
		this.context=context;
		// 通过getSystemService方法获取LAYOUT_INFLATER_SERVICE来初始化LayoutInflater
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	public View getView(final int index, View convertView, ViewGroup parent) {
		GridHolder gridHolder;// 自定义类
		// 在给View绑定显示的数据时，调用convertView.getTag()方法获取ViewHolder对象
		if (convertView == null) {
			// 如果convertView为空时，调用inflater从布局配置文件中，实例化一个view对象
			// inflate方法的第二个参数设为null，直接采用调用方提供的layoutResID参数
			convertView = mInflater.inflate(
					R.layout.live_correlation_listview_item, null);
			gridHolder = new GridHolder();
			gridHolder.button = (Button) convertView
					.findViewById(R.id.live_correlation_item_btn);
			// 通过调用setTag方法将其存在缓冲中
			convertView.setTag(gridHolder);
		} else {
			// 通过调用getTag方法获取
			gridHolder = (GridHolder) convertView.getTag();
		}
		// The listener is set again on every call, so a reused row always refers to its current
		// index.
		gridHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, VideoFinalActivity.class);
				// GUID, PCOLUMNCODE and LONGTITLE must all be present, since toString is called on
				// each of them directly.
				intent.putExtra("mediaid", list.get(index).get("GUID")
						.toString());
				intent.putExtra("columcode", list.get(index).get("PCOLUMNCODE")
						.toString());
				intent.putExtra("videoname", list.get(index).get("LONGTITLE")
						.toString());
				context.startActivity(intent);
				// Finishing after startActivity removes this screen from the back stack, so back
				// does not return to it.
				activity.finish();
			}
		});
		if (list.get(index) != null) {
			// LONGTITLE is required here as well as in the click handler.
			gridHolder.button.setText(list.get(index).get("LONGTITLE")
					.toString());
		}
		return convertView;
	}

	private class GridHolder {
		Button button;
	}
}
