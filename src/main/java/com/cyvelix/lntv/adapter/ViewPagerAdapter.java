/*
 * Shows one image view per page from a prepared list. A tap on a page starts the live player with
 * the extras for that page's channel, read from the parallel list of maps.
 */
package com.cyvelix.lntv.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvelix.lntv.activity.LiveFinalActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Recommended channels: one image per page; a tap opens that channel's live player.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ImageView> imageViews;
	// channelId, channelName and liveID of each page, in page order
	private List<HashMap<String, Object>> list;

	public ViewPagerAdapter(Context context, List<ImageView> imageViews,
			List<HashMap<String, Object>> list) {
		this.context = context;
		this.imageViews = imageViews;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The page count comes from imageViews, so list needs at least as many entries or a tap
		// fails on list.get.
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView iv = imageViews.get(position);
		// The listener is set again each time the page is created; it captures the final position
		// to pick the matching map.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LiveFinalActivity.class);
				// Each value is cast to String and passed under the extra names liveid, guid and
				// title.
				intent.putExtra("liveid", (String) list.get(position).get("liveID"));
				intent.putExtra("guid", (String) list.get(position).get("channelId"));
				intent.putExtra("title", (String) list.get(position).get("channelName"));
				context.startActivity(intent);
			}
		});
		// The cached image view is added here and removed in destroyItem, which keeps it to one
		// parent at a time.
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
