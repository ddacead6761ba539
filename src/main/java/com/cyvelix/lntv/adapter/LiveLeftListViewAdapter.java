/*
 * Lists category names and colors the entry at selectedPosition with the selected color and every
 * other entry with the normal color. setSelectedPosition only stores the index, so the colors
 * change on the next getView pass. Rows are reused through a holder kept in the view tag.
 */
package com.cyvelix.lntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.lntv.R;

import java.util.HashMap;
import java.util.List;

public class LiveLeftListViewAdapter extends BaseAdapter {

	// 存储数据的list，是一个hashmap的列表，每个listItem是一个hashmap
	private List<HashMap<String, Object>> list;

	// LayoutInflater主要是实现了从布局配置文件定义的内容到view对象的转换，以在该适配器放到界面中
	private LayoutInflater mInflater;
	// 选中位置
	private int selectedPosition = 0;
	private Context  context;

	// 设置选中位置，选中项以不同颜色显示
	public void setSelectedPosition(int selectedPosition) {
		// Does not refresh the list itself; the new highlight appears only when the rows are
		// redrawn.
		this.selectedPosition = selectedPosition;
	}

	public LiveLeftListViewAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.list = list;
		this.context=context;
		//通过getSystemService方法获取LAYOUT_INFLATER_SERVICE来初始化LayoutInflater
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
		//在给View绑定显示的数据时，调用convertView.getTag()方法获取ViewHolder对象
		if (convertView == null) {
			//如果 convertView 为空时，调用 inflater 从布局配置文件中，实例化一个 view 对象
			//inflate 方法的第二个参数设为 null，直接采用调用方提供的 layoutResID 参数。
			convertView = mInflater.inflate(
					R.layout.live_left_listview_item, null);
			gridHolder = new GridHolder();
			gridHolder.textView = (TextView) convertView
					.findViewById(R.id.live_left_item_textview);
			//通过调用setTag方法将其存在缓冲中
			convertView.setTag(gridHolder);
		} else {
			//通过调用getTag方法获取
			gridHolder = (GridHolder) convertView.getTag();
		}
		if (list.get(index) != null) {
			// categoryName must be present in each non-null map, since toString is called on it
			// directly.
			gridHolder.textView.setText(list.get(index).get("categoryName")
					.toString());
		}
		System.out.println("selectedPosition:"+selectedPosition);
		// Both branches set a color because a reused row keeps whatever color it was given for its
		// previous index.
		if (index == selectedPosition) {
			gridHolder.textView.setTextColor(context.getResources().getColor(
					R.color.selected));
		} else {
			gridHolder.textView.setTextColor(context.getResources().getColor(
					R.color.normal));
		}
		return convertView;
	}
	private class GridHolder {
		TextView textView;
	}
}
