/*
 * Drives the video screens through Robolectric: the category grid on the main screen's third tab,
 * the video grid of one category, the start of the player, pull-to-refresh paging, failure toasts,
 * and a fragment torn down before its request is answered. The private helpers take the inner
 * GridView of a PullToRefreshGridView, read one field of a HashMap row, and give waitFor a
 * condition on the adapter's count or on the refresh state. Each test acts, then waits for the
 * asynchronous load before it asserts. Tests set the inherited server's failing or delay fields to
 * choose what the app gets back.
 */
package com.cyvelix.lntv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.MainActivity;
import com.cyvelix.lntv.activity.VideoFinalActivity;
import com.cyvelix.lntv.activity.VideoSecondActivity;
import com.cyvelix.lntv.news.ACache;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideoFragmentTest extends AppTest {

	/**
	 * Casts the view under the id to PullToRefreshGridView, so an id of another view type throws
	 * ClassCastException; the wrapped GridView it returns is the one that holds the adapter.
	 */
	private static GridView grid(Activity activity, int id) {
		return ((PullToRefreshGridView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * The condition stays false while the adapter is still null, so it also covers the time before
	 * the first answer arrives; it needs the exact count, for example 35 after a 30-row page plus
	 * a 5-row page.
	 */
	private static void waitForCount(final GridView grid, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
			}
		});
	}

	/**
	 * Holds once the view has left its refreshing state, which marks the end of a pull even when
	 * the row count alone cannot show it, as after a failed reload of the categories.
	 */
	private static void waitForIdle(final PullToRefreshGridView view) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !view.isRefreshing();
			}
		});
	}

	/** Shows the fragment alone and closes its screen before the answer to its first request comes. */
	static void closeBeforeTheAnswer(Fragment fragment) throws Exception {
		// Set before the fragment is added, so its first request is still unanswered when the host
		// is destroyed; settle(1000) then lets the late answer reach the destroyed fragment.
		server.delay = 500;
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit at once, so the fragment is attached and started before the host is
		// paused, stopped and destroyed.
		host.get().getSupportFragmentManager().executePendingTransactions();
		host.pause().stop().destroy();
		settle(1000);
	}

	/**
	 * Each row is a HashMap read by key; String.valueOf turns a missing key into the text "null",
	 * so a wrong key fails the assertion instead of throwing.
	 */
	private static String item(GridView grid, int i, String key) {
		return String.valueOf(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get(key));
	}

	@Test
	public void categoryOpensItsVideosAndAVideoOpensThePlayer() throws Exception {
		// Child 2 of the navigation radio group selects the video tab, which holds the category
		// grid.
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		((RadioGroup) main.findViewById(R.id.mainNavRadioGroup)).getChildAt(2).performClick();
		GridView classify = grid(main, R.id.video_classify_gridview);
		waitForCount(classify, 3);
		assertEquals("纪录片", item(classify, 1, "name"));
		// Clicks position 0 with a null view, so the click handler must not depend on the view;
		// the next screen's title is that first category's name.
		classify.performItemClick(null, 0, 0);
		Activity second = next(main);
		assertEquals(VideoSecondActivity.class, second.getClass());
		assertEquals("影视作品", ((TextView) second.findViewById(R.id.video_second_title_textview)).getText().toString());
		GridView videos = grid(second, R.id.video_second_gridview);
		// The first page has 30 rows, numbered from 1, so index 29 is episode 30.
		waitForCount(videos, 30);
		assertEquals("影视作品 第30集", item(videos, 29, "videoname"));
		// Position 2 is episode 3; the mediaid extra is the category code, a hyphen and that
		// episode number, and columcode carries the same code.
		videos.performItemClick(null, 2, 2);
		Intent intent = shadowOf(second).getNextStartedActivity();
		assertEquals(VideoFinalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("yxzpzb-3", intent.getStringExtra("mediaid"));
		assertEquals("影视作品 第3集", intent.getStringExtra("videoname"));
		assertEquals("yxzpzb", intent.getStringExtra("columcode"));
	}

	@Test
	public void pullUpAppendsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
		// Starts the second screen directly with the two extras the category click supplies,
		// columcode and name.
		Intent intent = new Intent(app(), VideoSecondActivity.class).putExtra("columcode", "yxzpzb").putExtra("name", "影视作品");
		VideoSecondActivity second = start(VideoSecondActivity.class, intent);
		PullToRefreshGridView view = (PullToRefreshGridView) second.findViewById(R.id.video_second_gridview);
		GridView videos = view.getRefreshableView();
		waitForCount(videos, 30);
		// The last row is selected and the looper idled first, so the grid is at its end when the
		// pull that fetches the next page is made.
		videos.setSelection(29);
		ShadowLooper.idleMainLooper();
		pull(view, false);
		// 30 + 5 = 35: the second page appends five rows, and the first of them, index 30, is
		// episode 31.
		waitForCount(videos, 35);
		assertEquals("影视作品 第31集", item(videos, 30, "videoname"));
		videos.setSelection(0);
		ShadowLooper.idleMainLooper();
		// The pull from the top replaces the rows instead of appending, so the count goes back to
		// 30 and index 0 is episode 1.
		pull(view, true);
		waitForCount(videos, 30);
		assertEquals("影视作品 第1集", item(videos, 0, "videoname"));
	}

	@Test
	public void aFailedPullOfTheVideosEndsAndToasts() throws Exception {
		Intent intent = new Intent(app(), VideoSecondActivity.class).putExtra("columcode", "jlp").putExtra("name", "纪录片");
		VideoSecondActivity second = start(VideoSecondActivity.class, intent);
		PullToRefreshGridView view = (PullToRefreshGridView) second.findViewById(R.id.video_second_gridview);
		waitForCount(view.getRefreshableView(), 8);
		// Failure is switched on only after the 8 rows of this category have loaded, so only the
		// pull fails.
		server.failing = true;
		pull(view, true);
		waitForIdle(view);
		assertEquals("网络错误!", ShadowToast.getTextOfLatestToast());
		// The failed reload leaves the grid with zero rows, not the 8 it had before.
		assertEquals(0, view.getRefreshableView().getCount());
	}

	@Test
	public void aFailureAfterTheScreenClosedIsDropped() throws Exception {
		server.failing = true;
		// There is no assertion: the test passes as long as the failed answer that arrives after
		// destroy throws nothing.
		closeBeforeTheAnswer(new VideoFragment());
	}

	@Test
	public void pullReloadsTheCategoriesAndAFailureToasts() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		((RadioGroup) main.findViewById(R.id.mainNavRadioGroup)).getChildAt(2).performClick();
		PullToRefreshGridView view = (PullToRefreshGridView) main.findViewById(R.id.video_classify_gridview);
		waitForCount(view.getRefreshableView(), 3);
		pull(view, true);
		waitForIdle(view);
		assertEquals(3, view.getRefreshableView().getAdapter().getCount());
		// The cache is cleared before the failing pull, so the three categories that remain cannot
		// have been reloaded from it.
		ACache.get(app()).clear();
		server.failing = true;
		pull(view, true);
		waitForIdle(view);
		assertEquals("网络错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, view.getRefreshableView().getAdapter().getCount());
	}
}
