/*
 * Builds a swipeable intro from four inflated layouts held in one list, in page order. The pager
 * adapter adds and removes those same view objects as pages come and go, and each view serves as
 * its own page key.
 */
package com.cyvelix.lntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.cyvelix.lntv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the four guide images; the button on the last page closes the screen.
 */
public class IntroActivity extends Activity {
	private ViewPager viewPager;
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		views.add(inflater.inflate(R.layout.guide_one, null));
		views.add(inflater.inflate(R.layout.guide_two, null));
		views.add(inflater.inflate(R.layout.guide_three, null));
		// The last page is kept in a variable so its start view can get the finish listener before
		// the page is shown.
		View lastView = inflater.inflate(R.layout.guide_four, null);
		views.add(lastView);
		lastView.findViewById(R.id.iv_start_weibo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuideAdapter());
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a reference comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cached view is added here and removed in destroyItem, so it has at most one
			// parent at a time when the pager re-creates the page.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
