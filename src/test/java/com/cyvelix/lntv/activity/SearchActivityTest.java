/*
 * Tests the search screen against the replacement server. It covers results across the all, live,
 * video and news tabs, opening each kind of result, search history and hot words, empty and
 * unmatched keywords, and the tab counts. It also covers skipping unknown result types, errors
 * while paging, and loading more by pulling up from the bottom. search fills the keyword, blanks
 * the all tab's label and clicks search, then waits until the label shows a count again, which
 * marks the answer as arrived. The row helpers discount list headers, so indexes count results
 * only.
 */
package com.cyvelix.lntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.news.UrlActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {

	private static SearchActivity open() {
		return start(SearchActivity.class, new Intent());
	}

	/**
	 * Blanking the label first makes the wait see this search's count rather than one left from an
	 * earlier search.
	 */
	private static void search(final Activity activity, String word) throws Exception {
		((EditText) activity.findViewById(R.id.search_edit_text)).setText(word);
		((TextView) activity.findViewById(R.id.search_all_btn)).setText("");
		activity.findViewById(R.id.search_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, R.id.search_all_btn).startsWith("全部(");
			}
		});
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The result views are pull-to-refresh wrappers, and the AbsListView inside them holds the
	 * adapter.
	 */
	private static AbsListView list(Activity activity, int id) {
		return (AbsListView) ((PullToRefreshAdapterViewBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * A ListView's count includes its header and footer rows, so they are subtracted; a GridView's
	 * count is used as is.
	 */
	private static int rows(AbsListView view) {
		int extra = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount() : 0;
		return view.getCount() - extra;
	}

	private static void rowsAre(final AbsListView view, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(view) == n;
			}
		});
	}

	/**
	 * Shifts a result index past the headers; index 0 with one header reads adapter position 1.
	 */
	private static String row(AbsListView view, int index, int id) {
		int position = index + (view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0);
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
	}

	/**
	 * Reads each history word from the grid in display order.
	 */
	private static String[] history(Activity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.search_hisotry_grid);
		String[] words = new String[grid.getCount()];
		for (int i = 0; i < words.length; i++) {
			words[i] = row(grid, i, R.id.title_text);
		}
		return words;
	}

	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void searchOpensLiveNewsAndVideoResults() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.main_search_imageview).performClick();
		Activity activity = next(main);
		search(activity, "体育");
		ListView all = (ListView) list(activity, R.id.search_list_all);
		rowsAre(all, 7);
		int first = all.getHeaderViewsCount();
		assertEquals("辽宁体育", row(all, 0, R.id.title_text));
		assertEquals("直播", row(all, 0, R.id.type_text));
		assertEquals("新闻", row(all, 2, R.id.type_text));

		// Item clicks take adapter positions, so first skips the headers. peekNextStartedActivity
		// leaves the intent in place for next to launch.
		all.performItemClick(null, first, 0);
		Intent live = shadowOf(activity).peekNextStartedActivity();
		assertEquals(LiveFinalActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("4", live.getStringExtra("liveid"));
		assertEquals("1388055437956", live.getStringExtra("guid"));
		assertEquals("辽宁体育", live.getStringExtra("title"));
		assertTrue(next(activity) instanceof LiveFinalActivity);

		all.performItemClick(null, first + 2, 0);
		Intent news = shadowOf(activity).getNextStartedActivity();
		assertEquals(UrlActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("体育 第1条", news.getStringExtra("title"));
		assertEquals("http://app.news.example/lnnews/content_103001.html", news.getStringExtra("uri"));

		// A second search refills the same list with this keyword's eight results.
		search(activity, "纪录片");
		rowsAre(all, 8);
		assertEquals("视频", row(all, 0, R.id.type_text));
		all.performItemClick(null, first, 0);
		Intent vod = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoFinalActivity.class.getName(), vod.getComponent().getClassName());
		assertEquals("jlp-1", vod.getStringExtra("mediaid"));
		// The video tab's grid has no headers, so position 1 is the second video; its column code
		// here is jlp.
		activity.findViewById(R.id.search_video_btn).performClick();
		ShadowLooper.idleMainLooper();
		AbsListView grid = list(activity, R.id.search_grid_video);
		rowsAre(grid, 8);
		grid.performItemClick(null, 1, 0);
		Intent video = shadowOf(activity).peekNextStartedActivity();
		assertEquals("jlp-2", video.getStringExtra("mediaid"));
		assertEquals("纪录片 第2集", video.getStringExtra("videoname"));
		assertEquals("jlp", video.getStringExtra("columcode"));
		assertTrue(next(activity) instanceof VideoFinalActivity);
	}

	@Test
	public void historyKeepsEightNewestFirst() throws Exception {
		final SearchActivity activity = open();
		// Repeating a word moves it to the front instead of adding a copy, so these four searches
		// keep three words.
		for (String word : new String[] { "a", "b", "c", "a" }) {
			search(activity, word);
		}
		assertFalse(activity.findViewById(R.id.search_layout_history).isShown());
		// Back on the results returns to the history view instead of finishing.
		back(activity);
		assertFalse(activity.isFinishing());
		assertTrue(activity.findViewById(R.id.search_layout_history).isShown());
		assertFalse(activity.findViewById(R.id.search_result_layout).isShown());
		assertEquals("[a, c, b]", Arrays.toString(history(activity)));
		// Seven more words make ten distinct ones and only the eight newest stay, so b and c drop
		// out; a new screen shows the same list, so it is stored.
		for (String word : new String[] { "d", "e", "f", "g", "h", "i", "j" }) {
			search(activity, word);
		}
		back(activity);
		assertEquals("[j, i, h, g, f, e, d, a]", Arrays.toString(history(activity)));
		assertEquals("[j, i, h, g, f, e, d, a]", Arrays.toString(history(open())));

		GridView historyGrid = (GridView) activity.findViewById(R.id.search_hisotry_grid);
		// Clicking a history word or a hot word only fills the keyword box; the four hot words
		// come from the server.
		historyGrid.performItemClick(null, 1, 0);
		assertEquals("i", text(activity, R.id.search_edit_text));
		final GridView hot = (GridView) activity.findViewById(R.id.search_hot_word_grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getCount() == 4;
			}
		});
		hot.performItemClick(null, 1, 0);
		assertEquals("纪录片", text(activity, R.id.search_edit_text));

		// Clearing empties both this screen and the stored list.
		activity.findViewById(R.id.clearHistory).performClick();
		assertEquals(0, history(activity).length);
		assertEquals(0, history(open()).length);
	}

	@Test
	public void emptyKeywordToastsAndStays() {
		SearchActivity activity = open();
		// Searching with no keyword shows a toast, stays on the history view and records nothing.
		activity.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入想搜索的内容", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.search_layout_history).isShown());
		assertEquals(0, history(activity).length);
	}

	@Test
	public void noResultShowsItsText() throws Exception {
		final SearchActivity activity = open();
		// An unmatched word gives a zero count and replaces the list with the no-result text.
		search(activity, "没有的词");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.search_all_noresult_textview).isShown();
			}
		});
		assertFalse(activity.findViewById(R.id.search_list_all).isShown());
		assertEquals("全部(0)", text(activity, R.id.search_all_btn));
	}

	@Test
	public void countsOnTabsAndEachTabShowsItsFragment() throws Exception {
		SearchActivity activity = open();
		search(activity, "闻");
		// Each tab label shows its category's count from the answer; here 1 + 12 + 25 make 38.
		assertEquals("全部(38)", text(activity, R.id.search_all_btn));
		assertEquals("直播(1)", text(activity, R.id.search_live_btn));
		assertEquals("视频(12)", text(activity, R.id.search_video_btn));
		assertEquals("新闻(25)", text(activity, R.id.search_news_btn));
		// Pairs each tab button with the view it shows. After each click exactly that view is
		// shown, and only that button has the focused background.
		int[][] tabs = { { R.id.search_live_btn, R.id.search_list_live }, { R.id.search_video_btn, R.id.search_grid_video },
				{ R.id.search_news_btn, R.id.search_list_news }, { R.id.search_all_btn, R.id.search_list_all } };
		for (int[] tab : tabs) {
			activity.findViewById(tab[0]).performClick();
			ShadowLooper.idleMainLooper();
			for (int[] other : tabs) {
				View content = activity.findViewById(other[1]);
				// The view of a tab not yet opened may not exist, which counts as hidden.
				assertEquals(other == tab, content != null && content.isShown());
				assertEquals(other == tab ? R.drawable.main_nav_foucs : R.drawable.main_nav_normal_bg,
						shadowOf(((Button) activity.findViewById(other[0])).getBackground()).getCreatedFromResId());
			}
		}
		rowsAre(list(activity, R.id.search_grid_video), 12);
		ListView live = (ListView) list(activity, R.id.search_list_live);
		rowsAre(live, 1);
		assertEquals("CCTV-13 新闻", row(live, 0, R.id.title_text));
		live.performItemClick(null, live.getHeaderViewsCount(), 0);
		assertEquals("1388055437963", shadowOf(activity).getNextStartedActivity().getStringExtra("guid"));
		ListView news = (ListView) list(activity, R.id.search_list_news);
		rowsAre(news, 25);
		assertEquals("要闻 第2条", row(news, 1, R.id.title_text));
		news.performItemClick(null, news.getHeaderViewsCount() + 1, 0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.news.example/lnnews/content_101002.html", page.getStringExtra("uri"));
	}

	@Test
	public void aResultOfAnotherTypeIsLeftOut() throws Exception {
		// The answer holds a topic entry and a live entry; only the live row may appear.
		server.answers.put("vodinterface_searchVideo.do", "{\"allsize\":2,\"livesize\":1,\"vodsize\":0,\"padsize\":0,\"pages\":1,"
				+ "\"currentpage\":1,\"info\":[{\"TYPE\":\"topic\",\"TITLE\":\"专题\"},{\"TYPE\":\"live\",\"LIVEID\":\"4\","
				+ "\"GUID\":\"1388055437956\",\"NAME\":\"辽宁体育\"}]}");
		SearchActivity activity = open();
		search(activity, "体育");
		AbsListView all = list(activity, R.id.search_list_all);
		rowsAre(all, 1);
		assertEquals("辽宁体育", row(all, 0, R.id.title_text));
	}

	@Test
	public void aFailedLoadEndsThePullAndToastsOnEveryTab() throws Exception {
		SearchActivity activity = open();
		search(activity, "闻");
		// Failing starts after the first search. For each tab the test scrolls near the end and
		// pulls up, and the failed page load must end the refresh and show the error toast.
		server.failing = true;
		int[][] tabs = { { R.id.search_all_btn, R.id.search_list_all }, { R.id.search_live_btn, R.id.search_list_live },
				{ R.id.search_video_btn, R.id.search_grid_video }, { R.id.search_news_btn, R.id.search_list_news } };
		for (int[] tab : tabs) {
			activity.findViewById(tab[0]).performClick();
			settle(500);
			final PullToRefreshAdapterViewBase<?> view = (PullToRefreshAdapterViewBase<?>) activity.findViewById(tab[1]);
			AbsListView list = list(activity, tab[1]);
			// The upward pull only counts once the list sits at its end, hence the selection near
			// the last row.
			list.setSelection(Math.max(0, list.getCount() - 2));
			ShadowLooper.idleMainLooper();
			// Resetting the toasts makes the check see only the toast from this pull.
			ShadowToast.reset();
			pull(view, false);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !view.isRefreshing();
				}
			});
			assertEquals("网络错误!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aPullFromTheBottomAppendsTheNextPage() throws Exception {
		SearchActivity activity = open();
		search(activity, "影视");
		AbsListView all = list(activity, R.id.search_list_all);
		// The first page holds 30 results and a pull appends 6 more. A second pull at 36 must add
		// nothing and still end the refresh.
		rowsAre(all, 30);
		all.setSelection(all.getCount() - 2);
		ShadowLooper.idleMainLooper();
		pull(activity.findViewById(R.id.search_list_all), false);
		rowsAre(all, 36);
		// Index 35 is the 36th row, the last of the appended page.
		assertEquals("影视作品 第35集", row(all, 35, R.id.title_text));
		all.setSelection(all.getCount() - 2);
		ShadowLooper.idleMainLooper();
		pull(activity.findViewById(R.id.search_list_all), false);
		assertEquals(36, rows(all));
		assertFalse(((PullToRefreshAdapterViewBase<?>) activity.findViewById(R.id.search_list_all)).isRefreshing());

		activity.findViewById(R.id.search_video_btn).performClick();
		ShadowLooper.idleMainLooper();
		AbsListView grid = list(activity, R.id.search_grid_video);
		// The video grid pages on its own: 30 rows first, then 5 more after a pull.
		rowsAre(grid, 30);
		grid.setSelection(29);
		ShadowLooper.idleMainLooper();
		pull(activity.findViewById(R.id.search_grid_video), false);
		rowsAre(grid, 35);
	}
}
