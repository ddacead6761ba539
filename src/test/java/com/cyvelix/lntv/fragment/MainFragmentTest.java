/*
 * Tests the home tab: a channel pager beside three highlighted slots, video rows in a
 * pull-to-refresh list, feeds with more or fewer than three channels, and error toasts for bad or
 * failing answers. A last test checks the fallback to the cached copy when the server is down. The
 * polling helpers loaded, pages and toasted wait on asynchronous loads, and feed(n) builds a
 * replacement answer for the FEED endpoint.
 */
package com.cyvelix.lntv.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.LiveFinalActivity;
import com.cyvelix.lntv.activity.MainActivity;
import com.cyvelix.lntv.activity.VideoFinalActivity;
import com.cyvelix.lntv.news.ACache;
import com.cyvelix.lntv.utils.HttpManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainFragmentTest extends AppTest {
	/**
	 * NAMES and SLOTS are indexed alike: slot i shows channel i's name and is highlighted while
	 * the pager shows page i.
	 */
	private static final int[] NAMES = { R.id.recommend_right_name_textview0, R.id.recommend_right_name_textview1,
			R.id.recommend_right_name_textview2 };
	private static final int[] SLOTS = { R.id.recommend_right_layout0, R.id.recommend_right_layout1, R.id.recommend_right_layout2 };
	private static final String FEED = "indexinterface_getRecommendInfo.do";

	private static MainActivity home() {
		return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	private static void loaded(final MainActivity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(rows(activity)) > 0;
			}
		});
	}

	private static int count(ListView list) {
		// Subtracts the pull-to-refresh list's header and footer views so only data rows are
		// counted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static ListView rows(MainActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.main_gridview)).getRefreshableView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// A feed of n channels named 频道1.. and no videos
	private static String feed(int n) {
		StringBuilder channels = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			// A comma goes before every entry after the first; feed(2), for example, gives
			// [{"channel":[{…"频道1"…},{…"频道2"…}],"video":[]}].
			channels.append(i > 1 ? "," : "").append("{\"channelID\":\"" + i + "\",\"channelName\":\"频道" + i
					+ "\",\"channelInfo\":\"节目\",\"channelImages\":\"http://img.tvstation.example/pic/ch" + i + ".jpg\",\"liveID\":\"" + i + "\"}");
		}
		return "[{\"channel\":[" + channels + "],\"video\":[]}]";
	}

	private static void pages(final ViewPager pager, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == n;
			}
		});
	}

	private static void toasted() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("网络错误!");
			}
		});
	}

	private static View row(MainActivity activity, int index) {
		ListView list = rows(activity);
		// Offsets by the header count so index 0 is the first data row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	@Test
	public void homeTabShowsRecommendationsAndOpensAVideo() throws Exception {
		MainActivity activity = home();
		loaded(activity);
		assertEquals("辽宁卫视", text(activity, NAMES[0]));
		assertEquals("辽宁都市", text(activity, NAMES[1]));
		assertEquals("CCTV-1 综合", text(activity, NAMES[2]));
		assertTrue(text(activity, R.id.recommend_right_info_textview2).startsWith("正在播出："));
		assertEquals(3, count(rows(activity)));
		View second = row(activity, 1);
		assertEquals("纪录片 第1集", text(second, R.id.main_gridview_item_name_textview1));
		assertEquals("纪录片 第2集", text(second, R.id.main_gridview_item_name_textview2));
		assertEquals("纪录片", text(second, R.id.main_gridview_item_info_textview2));

		// Clicking the second image of row 1 opens that row's second video.
		second.findViewById(R.id.main_gridview_item_imageview2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoFinalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("jlp-2", intent.getStringExtra("mediaid"));
		assertEquals("纪录片 第2集", intent.getStringExtra("videoname"));
		assertEquals("jlp", intent.getStringExtra("columcode"));
	}

	@Test
	public void channelPagerAdvancesHighlightsItsSlotAndOpensTheChannel() throws Exception {
		final MainActivity activity = home();
		loaded(activity);
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.recommend_left_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// Waits for the pager to leave page 0 without any touch, then checks that the highlight
		// moved with it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() != 0;
			}
		});
		int shown = pager.getCurrentItem();
		for (int i = 0; i < 3; i++) {
			View slot = activity.findViewById(SLOTS[i]);
			assertEquals(i == shown, slot.getBackground() != null
					&& shadowOf(slot.getBackground()).getCreatedFromResId() == R.drawable.main_focused);
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages are laid side by side at multiples of the pager width, so left / width gives
			// each page's index; for example left 2 × width means page 2.
			if (page.getLeft() / pager.getWidth() == shown) {
				page.performClick();
			}
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveFinalActivity.class.getName(), intent.getComponent().getClassName());
		// The expected liveid, guid and title for each of the three pages, by page index.
		String[][] channels = { { "1", "1388055437953", "辽宁卫视" }, { "2", "1388055437954", "辽宁都市" },
				{ "9", "1388055437961", "CCTV-1 综合" } };
		assertEquals(channels[shown][0], intent.getStringExtra("liveid"));
		assertEquals(channels[shown][1], intent.getStringExtra("guid"));
		assertEquals(channels[shown][2], intent.getStringExtra("title"));
	}

	@Test
	public void feedsOfMoreOrFewerThanThreeChannelsShowAndPage() throws Exception {
		server.answers.put(FEED, feed(4));
		MainActivity activity = home();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.recommend_left_viewPager);
		pages(pager, 4);
		assertEquals("频道3", text(activity, NAMES[2]));
		// With four channels there is a page 3 but only three slots, so no slot may be
		// highlighted.
		pager.setCurrentItem(3);
		for (int slot : SLOTS) {
			View view = activity.findViewById(slot);
			assertFalse(view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.main_focused);
		}
		server.answers.put(FEED, feed(1));
		// With one channel after the pull, the second name and the third info line are emptied,
		// not left from the earlier feed.
		pull(activity.findViewById(R.id.main_gridview), true);
		pages(pager, 1);
		assertEquals("频道1", text(activity, NAMES[0]));
		assertEquals("", text(activity, NAMES[1]));
		assertEquals("", text(activity, R.id.recommend_right_info_textview2));
	}

	@Test
	public void anEmptyOrUnreadableAnswerToastsAndEndsThePull() throws Exception {
		// An empty array on first load toasts. Then an empty body and an HTML body, each loaded by
		// a pull, must toast and also stop the refresh indicator.
		server.answers.put(FEED, "[]");
		MainActivity activity = home();
		toasted();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.main_gridview);
		for (String body : new String[] { "", "<html>" }) {
			ShadowToast.reset();
			server.answers.put(FEED, body);
			pull(ptr, true);
			toasted();
			assertFalse(ptr.isRefreshing());
		}
	}

	@Test
	public void anAnswerAfterTheScreenClosedIsDropped() throws Exception {
		VideoFragmentTest.closeBeforeTheAnswer(new MainFragment());
	}

	@Test
	public void serverDownWithoutCacheToastsAndPullReloads() throws Exception {
		// The server fails from the start and nothing is cached, so the tab toasts and stays
		// empty; once the server recovers, a pull fills it.
		server.failing = true;
		MainActivity activity = home();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("网络错误!");
			}
		});
		assertEquals("", text(activity, NAMES[0]));
		server.failing = false;
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.main_gridview);
		pull(ptr, true);
		loaded(activity);
		assertEquals("辽宁卫视", text(activity, NAMES[0]));
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void serverDownShowsTheCachedCopy() throws Exception {
		loaded(home());
		// Also waits for the live tab's channel cache entry, so the cache holds both answers
		// before newProcess.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the live tab beside it has cached its answers too
				return ACache.get(app()).getAsString(String.format(HttpManager.KEY_CHANNEL, "1")) != null;
			}
		});
		newProcess();
		server.failing = true;
		// With the server failing, the home tab must fill from what the first run cached and show
		// no network error toast.
		MainActivity activity = home();
		loaded(activity);
		assertEquals("辽宁卫视", text(activity, NAMES[0]));
		assertEquals("影视作品 第1集", text(row(activity, 0), R.id.main_gridview_item_name_textview1));
		assertFalse(ShadowToast.showedToast("网络错误!"));
	}
}
