/*
 * Drives the live-channel player screen against the replacement server. It covers playback and the
 * play/stop control, toggling the overlays, orientation changes, the seven-day programme guide
 * with catch-up rows, and related videos. It also covers the Wi-Fi-only setting on mobile data,
 * leaving before the answers arrive, and failed or empty answers. Every test calls open first,
 * which builds the screen for channel 1 and caches the activity and its VideoView. The helpers
 * read the video's private address and a view's background resource or visibility.
 */
package com.cyvelix.lntv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.utils.NetworkHelper;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveFinalActivityTest extends AppTest {

	/**
	 * Kept so that turn can feed configuration changes and a test can pause, stop and destroy the
	 * screen itself.
	 */
	private ActivityController<LiveFinalActivity> controller;
	private LiveFinalActivity activity;
	private VideoView video;

	private void open() {
		Intent intent = new Intent(app(), LiveFinalActivity.class);
		intent.putExtra("liveid", "1");
		intent.putExtra("guid", "1388055437953");
		intent.putExtra("title", "辽宁卫视");
		// setup runs create, start and resume, so the screen has made its requests by the time
		// open returns.
		controller = Robolectric.buildActivity(LiveFinalActivity.class, intent).setup();
		activity = controller.get();
		video = (VideoView) activity.findViewById(R.id.live_final_surface_view);
	}

	/**
	 * Reads the VideoView's private uri field by reflection; null means no address has been set
	 * yet.
	 */
	private String address() throws Exception {
		Field uri = VideoView.class.getDeclaredField("uri");
		uri.setAccessible(true);
		Object value = uri.get(video);
		return value == null ? null : value.toString();
	}

	private void waitPlaying() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.isPlaying();
			}
		});
	}

	/**
	 * Resolves the resource a view's background drawable was created from, so the play and stop
	 * icons can be told apart.
	 */
	private int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void playsTheChannelWithItsControls() throws Exception {
		open();
		assertEquals("辽宁卫视", ((TextView) activity.findViewById(R.id.live_final_title_text)).getText().toString());
		waitPlaying();
		assertEquals("http://live.tvstation.example/ch1.m3u8", address());
		assertEquals(R.drawable.stop, background(R.id.imageView1));
		activity.findViewById(R.id.imageView1).performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, background(R.id.imageView1));
		activity.findViewById(R.id.imageView1).performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.stop, background(R.id.imageView1));

		// The starting overlay state is not fixed by the test. One click must flip it and a second
		// must restore it, and the progress layout must match the title layout after each click.
		int shown = visibility(R.id.live_final_title_layout);
		activity.findViewById(R.id.live_final_player_layout).performClick();
		assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, visibility(R.id.live_final_title_layout));
		assertEquals(visibility(R.id.live_final_title_layout), visibility(R.id.video_final_progress_layout));
		activity.findViewById(R.id.live_final_player_layout).performClick();
		assertEquals(shown, visibility(R.id.live_final_title_layout));
		assertEquals(shown, visibility(R.id.video_final_progress_layout));

		activity.findViewById(R.id.imageView2).performClick();
		// The full-screen click only requests landscape; turn then delivers the configuration
		// change that a device sends after rotating.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		turn(Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(View.GONE, visibility(R.id.liveFinalBottomLayout));
		assertEquals(View.GONE, visibility(R.id.live_final_double_btn));
		activity.findViewById(R.id.live_final_back_imame).performClick();
		// In landscape, back returns to portrait instead of finishing; only the following press in
		// portrait closes the screen.
		assertFalse(activity.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		turn(Configuration.ORIENTATION_PORTRAIT);
		assertEquals(View.VISIBLE, visibility(R.id.liveFinalBottomLayout));
		activity.findViewById(R.id.live_final_back_imame).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Copies the current configuration so that only the orientation differs, then passes it
	 * through the controller the way a rotation would.
	 */
	private void turn(int orientation) {
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = orientation;
		controller.configurationChange(config);
	}

	/**
	 * Waits until the programme list has exactly the given number of rows; a null list keeps the
	 * condition false until waitFor's assertion fails.
	 */
	private ListView programme(final int rows) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.live_right_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list != null && list.getAdapter().getCount() == rows;
			}
		});
		return list;
	}

	/**
	 * Text of the catch-up button in the given row, built fresh from the adapter.
	 */
	private static String mark(ListView list, int row) {
		return ((Button) list.getAdapter().getView(row, null, list).findViewById(R.id.live_programe_huikan_btn)).getText().toString();
	}

	/**
	 * Clicks a day label, then waits for that day's eight rows. The last row's mark tells the new
	 * list apart: a past day shows the catch-up mark on it and a future day shows an empty mark.
	 */
	private void day(int label, final boolean past) throws Exception {
		final ListView list = programme(8);
		activity.findViewById(label).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 8 && mark(list, 7).equals(past ? "回看" : "");
			}
		});
	}

	@Test
	public void programmeGuideMarksTodayAndPlaysPastRows() throws Exception {
		open();
		waitPlaying();
		ListView list = programme(8);
		int[] labels = { R.id.live_final_week1, R.id.live_final_week2, R.id.live_final_week3, R.id.live_final_week4,
				R.id.live_final_week5, R.id.live_final_week6, R.id.live_final_week7 };
		// The labels run from three days back to three days ahead, so week4 is today. The
		// character index is the ISO day value minus one, with Monday as 1: on a Wednesday, d = 0
		// gives Sunday, value 7, index 6.
		for (int d = 0; d < 7; d++) {
			assertEquals("周" + "一二三四五六日".charAt(LocalDate.now().plusDays(d - 3).getDayOfWeek().getValue() - 1),
					((TextView) activity.findViewById(labels[d])).getText().toString());
		}
		TextView today = (TextView) activity.findViewById(R.id.live_final_week4);
		assertEquals(activity.getResources().getColor(R.color.selected), today.getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.playmark3),
				((TextView) activity.findViewById(R.id.live_final_week3)).getCurrentTextColor());
		// At most one row may be on air and at least one must be. Rows before it must carry the
		// catch-up mark and rows after it none.
		int onAir = -1;
		for (int i = 0; i < 8; i++) {
			String mark = mark(list, i);
			if (mark.equals("正在直播")) {
				assertEquals(-1, onAir);
				onAir = i;
			} else {
				assertEquals(onAir == -1 ? "回看" : "", mark);
			}
		}
		assertTrue(onAir >= 0);

		String yesterday = LocalDate.now().minusDays(1).toString();
		day(R.id.live_final_week3, true);
		// The test expects a catch-up address built from the channel path, yesterday's ISO date
		// and the row's start time, here 0600.
		list.performItemClick(null, 1, 1);
		assertEquals("http://live.tvstation.example/ch1/" + yesterday + "/0600.m3u8", address());
		waitPlaying();
		// The row's catch-up button plays the same way as a click on the row, here row 2 at 0800.
		list.getAdapter().getView(2, null, list).findViewById(R.id.live_programe_huikan_btn).performClick();
		assertEquals("http://live.tvstation.example/ch1/" + yesterday + "/0800.m3u8", address());

		day(R.id.live_final_week5, false);
		// A row that has not aired only shows a toast; the address stays at the last catch-up
		// played.
		list.performItemClick(null, 1, 1);
		assertEquals("节目尚未播出！", ShadowToast.getTextOfLatestToast());
		assertEquals("http://live.tvstation.example/ch1/" + yesterday + "/0800.m3u8", address());
	}

	@Test
	public void relatedVideoOpensTheVideoPlayer() throws Exception {
		open();
		waitPlaying();
		// After the related button is clicked, the test waits for six rows from the server.
		activity.findViewById(R.id.liveFinalCorrelationBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(R.id.live_final_correlation_listview);
				return list != null && list.getAdapter().getCount() == 6;
			}
		});
		ListView list = (ListView) activity.findViewById(R.id.live_final_correlation_listview);
		// Each related row is itself a Button; clicking it starts the video player with the item's
		// ids and name and finishes this screen.
		Button first = (Button) list.getAdapter().getView(0, null, list);
		assertEquals("影视作品 第1集", first.getText().toString());
		first.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoFinalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("yxzpzb-1", intent.getStringExtra("mediaid"));
		assertEquals("yxzpzb", intent.getStringExtra("columcode"));
		assertEquals("影视作品 第1集", intent.getStringExtra("videoname"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wifiOnlyOnMobileDataWaitsForPlay() throws Exception {
		// Setting Wi-Fi only and reporting mobile data before open makes the screen hold playback
		// behind the mobile-data notice.
		NetworkHelper.getInstance(app()).setWifiSwitch(true);
		network(false, true);
		open();
		assertEquals(View.VISIBLE, visibility(R.id.container_2g3g));
		// Waiting for the guide gives the answers time to arrive, so the missing address shows
		// that playback really waits for the user.
		programme(8);
		assertFalse(video.isPlaying());
		assertFalse(video.hasVideoURI());
		// Play dismisses the notice and starts the stream.
		activity.findViewById(R.id.imageView1).performClick();
		assertEquals(View.GONE, visibility(R.id.container_2g3g));
		waitPlaying();
	}

	@Test
	public void leavingBeforeTheAnswersStopsTheScreen() throws Exception {
		// With delayed answers, they arrive only after the screen has been destroyed.
		server.delay = 500;
		open();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.live_final_week4) != null;
			}
		});
		// The time label is blanked after destruction. If a late answer or timer still updated the
		// screen, the label would be written again during settle.
		TextView time = (TextView) activity.findViewById(R.id.textView1);
		activity.finish();
		controller.pause().stop().destroy();
		time.setText("");
		settle(1500);
		assertEquals("", time.getText().toString());
	}

	@Test
	public void failedRequestsStopTheSpinnerAndKeepTheGuide() throws Exception {
		// With every request failing, the test expects two toasts, then checks the last one's text
		// and that the spinner is hidden.
		server.failing = true;
		open();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals("网络错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, visibility(R.id.live_final_progressbar));
		// Switching day with no guide loaded must leave the list empty rather than fail.
		activity.findViewById(R.id.live_final_week1).performClick();
		assertEquals(0, ((ListView) activity.findViewById(R.id.live_right_listview)).getAdapter().getCount());
	}

	@Test
	public void emptyRelatedAnswerShowsNoRows() throws Exception {
		// An empty body for the related request must give an empty list.
		server.answers.put("liveinterface_liverecommed.do", "");
		open();
		waitPlaying();
		activity.findViewById(R.id.liveFinalCorrelationBtn).performClick();
		settle(1000);
		assertEquals(0, ((ListView) activity.findViewById(R.id.live_final_correlation_listview)).getAdapter().getCount());
	}
}
