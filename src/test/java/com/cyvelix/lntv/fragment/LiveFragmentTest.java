/*
 * Tests the live tab of the main screen, which has a category list on the left and a
 * pull-to-refresh channel list on the right. They check category highlighting, channel names and
 * progress bars, opening LiveFinalActivity from a channel, reloading the selected category by
 * pulling, and an empty category list. openLiveTab fills the activity, left and right fields that
 * the helpers read, so each test calls it first.
 */
package com.cyvelix.lntv.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.LiveFinalActivity;
import com.cyvelix.lntv.activity.MainActivity;
import com.cyvelix.lntv.news.ACache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveFragmentTest extends AppTest {

	private MainActivity activity;
	private ListView left;
	private PullToRefreshListView right;

	private void openLiveTab() throws Exception {
		activity = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		((ViewGroup) activity.findViewById(R.id.mainNavRadioGroup)).getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.mainViewPager)).getCurrentItem());
		left = (ListView) activity.findViewById(R.id.live_left_listview);
		right = (PullToRefreshListView) activity.findViewById(R.id.live_right_listview);
		channels(8);
	}

	private void channels(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// There are always 3 categories. The right adapter counts two rows beyond the
				// channels, so 8 channels give 10.
				return left.getAdapter().getCount() == 3 && right.getRefreshableView().getAdapter().getCount() == count + 2;
			}
		});
	}

	private static View row(ListAdapter adapter, int position, ListView parent) {
		// Builds a fresh row with no view to reuse, so the check does not depend on which rows are
		// laid out or scrolled into view.
		return adapter.getView(position, null, parent);
	}

	private int leftColor(int position) {
		return ((TextView) row(left.getAdapter(), position, left)).getCurrentTextColor();
	}

	@Test
	public void categoriesAndChannelsOpenThePlayer() throws Exception {
		openLiveTab();
		assertEquals("辽宁台", ((TextView) row(left.getAdapter(), 0, left)).getText().toString());
		int selected = activity.getResources().getColor(R.color.selected), normal = activity.getResources().getColor(R.color.normal);
		assertEquals(selected, leftColor(0));
		assertEquals(normal, leftColor(1));
		ListView list = right.getRefreshableView();
		View channel = row(list.getAdapter(), 2, list);
		assertEquals("辽宁都市", ((TextView) channel.findViewById(R.id.live_right_listview_textview)).getText().toString());
		ProgressBar progress = (ProgressBar) channel.findViewById(R.id.live_right_listview_progress);
		// The item's progress is a fraction, and the bar shows it scaled to 0–100 and truncated;
		// for example 0.456 becomes 45.
		String fraction = ((Map<?, ?>) list.getAdapter().getItem(2)).get("progress").toString();
		assertEquals((int) (100 * Double.parseDouble(fraction)), progress.getProgress());
		assertEquals(100, progress.getMax());

		// Selects the second category, which has 3 channels; the highlight colour must move from
		// row 0 to row 1.
		left.performItemClick(null, 1, 1);
		channels(3);
		assertEquals(normal, leftColor(0));
		assertEquals(selected, leftColor(1));
		list.performItemClick(row(list.getAdapter(), 2, list), 2, 2);
		// peek leaves the intent queued, so next(activity) can still start the player from it.
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		assertEquals(LiveFinalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("10", intent.getStringExtra("liveid"));
		assertEquals("1388055437962", intent.getStringExtra("guid"));
		assertEquals("CCTV-5 体育", intent.getStringExtra("title"));
		LiveFinalActivity player = (LiveFinalActivity) next(activity);
		assertEquals("CCTV-5 体育", ((TextView) player.findViewById(R.id.live_final_title_text)).getText().toString());
	}

	@Test
	public void pullReloadsTheSelectedCategory() throws Exception {
		openLiveTab();
		// Picks the third category, which has 2 channels, then clears the cache so that only the
		// pull can write its cache entry.
		left.performItemClick(null, 2, 2);
		channels(2);
		final ACache cache = ACache.get(app());
		cache.clear();
		pull(right, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The pull is done once the category's cache key is written again and the refresh
				// indicator has stopped.
				return cache.getAsString("cache_channel_3") != null && !right.isRefreshing();
			}
		});
		// 2 channels plus the two extra rows.
		assertEquals(4, right.getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void oneBannerLeavesTheCategoriesEmpty() throws Exception {
		// A banner answer with a single entry must leave the category list empty. There is no
		// state change to poll for, so the test just waits a fixed time.
		server.answers.put("indexinterface_getBannerInfo.do", "[{\"bannerID\":\"1\",\"bannerName\":\"点播\",\"bannerContent\":[]}]");
		activity = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		((ViewGroup) activity.findViewById(R.id.mainNavRadioGroup)).getChildAt(1).performClick();
		settle(1500);
		assertEquals(0, ((ListView) activity.findViewById(R.id.live_left_listview)).getAdapter().getCount());
	}
}
