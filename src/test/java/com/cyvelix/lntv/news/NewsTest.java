/*
 * Tests the news tab of the main screen and the screens it opens: the channel summary rows, a
 * channel's articles in a page-flip view, and an article's web page, along with failed loads, a
 * stored channel list and a shorter list from the server. newsTab starts MainActivity, keeps it in
 * main for later started-activity checks, and returns the window root so that ids outside the list
 * can be looked up. flip takes the flip view from layout_xw, swipe sends a down/up pair straight
 * to a view, and back reports whether the back key finished an activity. Tests edit server.answers
 * or server.failing before a load to choose what the app receives.
 */
package com.cyvelix.lntv.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {

	/**
	 * Set by newsTab and read by the tests that check what the main screen started; it stays unset
	 * in tests that start NewsActivity directly.
	 */
	private MainActivity main;

	/**
	 * Child 3 of the navigation group selects the news tab; getRootView returns the window root,
	 * so news_name1, image_loading and the failure image can be found from it.
	 */
	private View newsTab() throws Exception {
		main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		((RadioGroup) main.findViewById(R.id.mainNavRadioGroup)).getChildAt(3).performClick();
		settle(1300);
		return main.findViewById(R.id.news_gridview).getRootView();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if nothing
	 * under parent has that id.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void waitText(final View parent, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(parent, id));
			}
		});
	}

	/**
	 * The flip view is found by position, as child 0 of layout_xw, not by an id.
	 */
	private static FlipViewController flip(Activity news) {
		return (FlipViewController) ((ViewGroup) news.findViewById(R.id.layout_xw)).getChildAt(0);
	}

	/**
	 * Counts the adapter's pages rather than the page shown, so it holds as soon as the data is
	 * in.
	 */
	private static void waitPages(final FlipViewController flip, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return flip.getAdapter().getCount() == count;
			}
		});
	}

	/**
	 * Down at (100, 300) and up at (100, 300 + dy) 100 ms later with no move between; a dy of -200
	 * swipes up, which the flip view takes as the next page, and +200 swipes down, which it takes
	 * as the previous one.
	 */
	private static void swipe(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	/**
	 * Calls onKeyDown directly; false means the key was used inside the screen, for example to go
	 * back in the web view, and true means the activity began finishing.
	 */
	private static boolean back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return activity.isFinishing();
	}

	@Test
	public void tabOpensChannelThenArticle() throws Exception {
		View tab = newsTab();
		waitText(tab, R.id.news_name1, "要闻");
		assertEquals("要闻 第1条", text(tab, R.id.news_title1));
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.news_gridview)).getRefreshableView();
		// Two list rows once header and footer views are left out; the second row shows one
		// channel in its first slot and another in its second.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// getView is called with no convertView, so the row is built even though it may not be on
		// screen.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("文化", text(row, R.id.news_name1));
		assertEquals("民生 第1条", text(row, R.id.news_title2));

		// The first channel's image passes the title and the channel id 101; peek leaves the
		// intent in place for next(main) to start.
		tab.findViewById(R.id.news_img1).performClick();
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertEquals("要闻", intent.getStringExtra("title"));
		assertEquals("101", intent.getStringExtra("channel_id"));
		Activity news = next(main);
		FlipViewController flip = flip(news);
		waitPages(flip, 20);
		View page = flip.getSelectedView();
		assertEquals("要闻", text(page, R.id.textview_item_channel_name));
		assertEquals("要闻 第1条", text(page.findViewById(R.id.layout1), R.id.textview_item_title));

		page.findViewById(R.id.layout1).findViewById(R.id.imageview_item_img).performClick();
		String address = "http://app.news.example/lnnews/content_101001.html";
		// The article address must appear both as the uri extra of the started intent and as the
		// URL the web view loads.
		assertEquals(address, shadowOf(news).peekNextStartedActivity().getStringExtra("uri"));
		Activity url = next(news);
		assertEquals("要闻", ((TextView) url.findViewById(R.id.textview_title)).getText().toString());
		WebView web = (WebView) url.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(address, shadow.getLastLoadedUrl());
		// The address is added to the shadow's history so that back can later move through it;
		// onPageFinished must hide the spinner.
		shadow.pushEntryToHistory(address);
		shadow.getWebViewClient().onPageFinished(web, address);
		assertEquals(View.GONE, url.findViewById(R.id.image_loading).getVisibility());
		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; after it, clicking the failure image
		// must call reload once and show the spinner again.
		shadow.getWebViewClient().onReceivedError(web, -2, "offline", address);
		int reloads = shadow.getReloadInvocations();
		url.findViewById(R.id.image_news_loadfiald).performClick();
		assertEquals(reloads + 1, shadow.getReloadInvocations());
		assertEquals(View.VISIBLE, url.findViewById(R.id.image_loading).getVisibility());
		String link = "http://app.news.example/lnnews/more.html";
		// A link inside the page is loaded in the same web view, so it becomes the last loaded
		// URL.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(link);
		// With two history entries, the first back goes to the article address without finishing,
		// the second finishes the web screen, and the third finishes the news screen.
		assertFalse(back(url));
		assertEquals(address, web.getOriginalUrl());
		assertTrue(back(url));
		assertTrue(back(news));
	}

	@Test
	public void flipsPastTheEdgesPageAndReload() throws Exception {
		Intent intent = new Intent(app(), NewsActivity.class).putExtra("title", "要闻").putExtra("channel_id", "101");
		NewsActivity news = start(NewsActivity.class, intent);
		FlipViewController flip = flip(news);
		waitPages(flip, 20);
		// Two upward swipes select page 2, where layout3 shows the third article, and its video
		// icon appears once it has loaded.
		swipe(flip, -200);
		swipe(flip, -200);
		View page = flip.getSelectedView();
		View layout3 = page.findViewById(R.id.layout3);
		assertEquals(View.VISIBLE, layout3.getVisibility());
		assertEquals("要闻频道的第3条新闻。", text(layout3, R.id.textview_item_title_description));
		final View video = layout3.findViewById(R.id.imageview_video);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.getVisibility() == View.VISIBLE;
			}
		});
		// Starting at 2, eighteen swipes reach page 19 after seventeen, and the eighteenth pushes
		// past the last page, which starts loading more with a toast.
		for (int i = 2; i < 20; i++) {
			swipe(flip, -200);
		}
		assertEquals("正在加载数据...", ShadowToast.getTextOfLatestToast());
		// Five more articles arrive, making 25 pages, and the selection stays on 19.
		waitPages(flip, 25);
		assertEquals(19, flip.getSelectedItemPosition());
		// Five swipes reach page 24, the 25th article; the sixth pushes past the end, which now
		// only toasts that there is no more data, and the count stays 25.
		for (int i = 19; i < 25; i++) {
			swipe(flip, -200);
		}
		assertEquals("要闻 第25条", text(flip.getSelectedView().findViewById(R.id.layout1), R.id.textview_item_title));
		assertEquals("没有更多数据了！", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertEquals(25, flip.getAdapter().getCount());

		// Tapping the channel name returns to page 0; a downward swipe past the first page then
		// refreshes back to the first page's 20 articles.
		flip.getSelectedView().findViewById(R.id.textview_item_channel_name).performClick();
		settle(500);
		assertEquals(0, flip.getSelectedItemPosition());
		swipe(flip, 200);
		assertEquals("正在刷新...", ShadowToast.getTextOfLatestToast());
		waitPages(flip, 20);
	}

	@Test
	public void failedTabLoadRetriesOnTap() throws Exception {
		// Failing is set before the tab opens, so its first load fails and the failure image
		// appears.
		server.failing = true;
		View tab = newsTab();
		final View failed = tab.findViewById(R.id.image_news_loadfiald);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed.getVisibility() == View.VISIBLE;
			}
		});
		server.failing = false;
		// The click hides the failure image and shows the spinner at once, before the retry is
		// answered.
		failed.performClick();
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.image_loading).getVisibility());
		waitText(tab, R.id.news_name1, "要闻");
		assertEquals(View.GONE, tab.findViewById(R.id.image_loading).getVisibility());
	}

	@Test
	public void cachedTabShowsWhenLoadFails() throws Exception {
		// Loads the five-channel list into the NewsManger singleton before the tab exists, so the
		// tab can fill from it even though the server then fails.
		NewsManger.getInstance().getNewsData();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return NewsManger.getInstance().getDataList().size() == 5;
			}
		});
		server.failing = true;
		View tab = newsTab();
		waitText(tab, R.id.news_name1, "要闻");
		assertEquals(View.GONE, tab.findViewById(R.id.image_loading).getVisibility());
	}

	@Test
	public void tabFollowsAShorterChannelList() throws Exception {
		View tab = newsTab();
		waitText(tab, R.id.news_name1, "要闻");
		// For channel 104 the first element is the title of the channel after it; for 105, the
		// last of the five, the result is null.
		assertEquals("民生", NewsManger.getInstance().getNextTitleAndChannelId(104)[0]);
		assertNull(NewsManger.getInstance().getNextTitleAndChannelId(105));
		// The channel answer is replaced by a single channel and reloaded, so the tab shows that
		// channel and the list has no rows.
		server.answers.put("channelinterface_searchJcchannelList.do", "[{\"channel_id\":\"103\",\"channel_name\":\"体育\","
				+ "\"title\":\"体育 第9条\",\"title_img\":\"http://img.tvstation.example/pic/news103009.jpg\"}]");
		NewsManger.getInstance().getNewsData();
		waitText(tab, R.id.news_name1, "体育");
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.news_gridview)).getRefreshableView();
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void pageWithoutImageAndTapDuringFlipBack() throws Exception {
		// Template of title, address number and an optional extra field; only item 1 gets
		// content_img, so items 2 and 3 have no image.
		String item = "{\"title\":\"T%d\",\"content_type\":\"1\",\"content_url\":\"http://app.news.example/lnnews/c%d.html\"%s}";
		server.answers.put("contentinterface_searchJccontentList.do", "[" + String.format(item, 1, 1,
				",\"content_img\":\"http://img.tvstation.example/pic/n1.jpg\"") + "," + String.format(item, 2, 2, "") + ","
				+ String.format(item, 3, 3, "") + "]");
		Intent intent = new Intent(app(), NewsActivity.class).putExtra("title", "要闻").putExtra("channel_id", "101");
		NewsActivity news = start(NewsActivity.class, intent);
		FlipViewController flip = flip(news);
		waitPages(flip, 3);
		final ImageView photo = (ImageView) flip.getSelectedView().findViewById(R.id.layout1)
				.findViewById(R.id.imageview_item_img);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) photo.getDrawable()).getBitmap() != null;
			}
		});
		swipe(flip, -200);
		// photo is still the view that now shows page 1, whose article has no image, so it holds
		// the news_loading placeholder.
		assertEquals(R.drawable.news_loading, shadowOf(photo.getDrawable()).getCreatedFromResId());

		// The title starts the flip back to the first page; a tap on the page stops it there.
		flip.getSelectedView().findViewById(R.id.textview_item_channel_name).performClick();
		// With three pages, the way back to the first goes forward and wraps, so after one step
		// the selection is 2, the last page.
		ShadowLooper.idleMainLooper();
		assertEquals(2, flip.getSelectedItemPosition());
		// The first tap during the flip back only stops it: the selection stays 2 and nothing
		// starts; the second tap opens page 2's article, c3.html.
		photo.performClick();
		settle(500);
		assertEquals(2, flip.getSelectedItemPosition());
		assertNull(shadowOf(news).peekNextStartedActivity());
		photo.performClick();
		assertNotNull(shadowOf(news).peekNextStartedActivity());
		assertEquals("http://app.news.example/lnnews/c3.html", shadowOf(news).peekNextStartedActivity().getStringExtra("uri"));
	}
}
