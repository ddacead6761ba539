/*
 * Robolectric tests for the video player screen started with mediaid, videoname and columcode
 * extras. They cover playback start, the info tab, the play/pause, bar and full-screen controls,
 * the related list that opens another video, and the wifi-only hold on mobile data. Info and
 * playback arrive asynchronously, so the tests poll with waitFor instead of asserting right after
 * start. Some tests replace the server's answer for one endpoint through server.answers.
 */
package com.cyvelix.lntv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.utils.NetworkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import io.vov.vitamio.widget.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoFinalActivityTest extends AppTest {

	private static Intent intent() {
		// The assertions below expect the server's answers for media id jlp-2 in column jlp.
		return new Intent(app(), VideoFinalActivity.class).putExtra("mediaid", "jlp-2").putExtra("videoname", "纪录片 第2集")
				.putExtra("columcode", "jlp");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void waitForPlaying(final VideoView video) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.isPlaying();
			}
		});
	}

	private static void waitForView(final VideoFinalActivity activity, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View view = activity.findViewById(id);
				// isShown needs the view and all its ancestors visible and attached to a window,
				// so a view on a hidden tab does not count.
				return view != null && view.isShown();
			}
		});
	}

	/** Opens the related tab and waits for its list of the given count, laid out. */
	private static ListView related(final VideoFinalActivity activity, final int count) throws Exception {
		activity.findViewById(R.id.videoFinalCorrelationBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(R.id.live_final_correlation_listview);
				// Checking the count guards against an adapter that is still loading, and
				// getChildCount > 0 ensures rows are laid out so callers can use getChildAt.
				return list != null && list.isShown() && list.getAdapter().getCount() == count && list.getChildCount() > 0;
			}
		});
		return (ListView) activity.findViewById(R.id.live_final_correlation_listview);
	}

	@Test
	public void playsTheVideoAndShowsItsInfo() throws Exception {
		VideoFinalActivity activity = start(VideoFinalActivity.class, intent());
		// The title comes straight from the videoname extra, so it is checked before anything
		// loads.
		assertEquals("纪录片 第2集", text(activity.getWindow().getDecorView(), R.id.video_final_title_text));
		waitForView(activity, R.id.video_info_videoname);
		waitForPlaying((VideoView) activity.findViewById(R.id.video_final_surface_view));
		// The progress bar is gone once the video plays.
		assertEquals(View.GONE, activity.findViewById(R.id.video_final_progressbar).getVisibility());
		View root = activity.getWindow().getDecorView();
		assertEquals("纪录片 第2集", text(root, R.id.video_info_videoname));
		assertEquals("纪录片", text(root, R.id.video_info_videotype));
		assertEquals("22:14", text(root, R.id.video_info_videotime));
		assertEquals("纪录片 第2集，纪录片栏目的节目。", text(root, R.id.video_info_videodesc));
	}

	@Test
	public void infoTabOpenedBeforeTheInfoArrivesShowsIt() throws Exception {
		ActivityController<VideoFinalActivity> controller = Robolectric.buildActivity(VideoFinalActivity.class, intent()).create().start().resume();
		VideoFinalActivity activity = controller.get();
		// nothing idled the looper yet, so the tab opens before the info is handled
		activity.findViewById(R.id.videoFinalInfoBtn).performClick();
		// Only now is the window made visible; before this, isShown cannot be true, so the tab was
		// opened while nothing was displayed.
		controller.visible();
		waitForPlaying((VideoView) activity.findViewById(R.id.video_final_surface_view));
		waitForView(activity, R.id.video_info_videoname);
		assertEquals("纪录片 第2集", text(activity.getWindow().getDecorView(), R.id.video_info_videoname));
	}

	@Test
	public void controlsPauseHideTheBarsAndGoFullScreen() throws Exception {
		// setup() runs create through visible in one step, unlike the controller built by hand
		// above.
		ActivityController<VideoFinalActivity> controller = Robolectric.buildActivity(VideoFinalActivity.class, intent()).setup();
		VideoFinalActivity activity = controller.get();
		VideoView video = (VideoView) activity.findViewById(R.id.video_final_surface_view);
		waitForPlaying(video);
		View play = activity.findViewById(R.id.imageView1), title = activity.findViewById(R.id.video_final_title_layout);
		play.performClick();
		assertFalse(video.isPlaying());
		play.performClick();
		assertTrue(video.isPlaying());
		// The starting visibility of the bars is not assumed; the test only checks that a tap on
		// the player flips it and that the progress layout follows the title bar.
		int shown = title.getVisibility();
		activity.findViewById(R.id.video_final_player_layout).performClick();
		assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, title.getVisibility());
		assertEquals(title.getVisibility(), activity.findViewById(R.id.video_final_progress_layout).getVisibility());

		activity.findViewById(R.id.imageView2).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Robolectric does not rotate on its own, so the landscape qualifier is set and the
		// configuration change is delivered by hand.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The same instance after the change shows the activity handles the rotation itself
		// instead of being recreated.
		assertSame(activity, controller.get());
		assertEquals(View.GONE, activity.findViewById(R.id.videoFinalBottomLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.video_final_double_btn).getVisibility());
		// In landscape, back only returns to portrait; the second back, in portrait, finishes the
		// screen.
		activity.findViewById(R.id.video_final_back_imame).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertFalse(activity.isFinishing());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videoFinalBottomLayout).getVisibility());
		activity.findViewById(R.id.video_final_back_imame).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void relatedTabOpensARelatedVideo() throws Exception {
		final VideoFinalActivity activity = start(VideoFinalActivity.class, intent());
		waitForView(activity, R.id.video_info_videoname);
		// The info view is hidden while the related tab shows; row 1 is the third episode.
		ListView list = related(activity, 6);
		assertFalse(activity.findViewById(R.id.video_info_videoname).isShown());
		View row = list.getChildAt(1);
		assertEquals("纪录片 第3集", ((TextView) row).getText().toString());
		row.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoFinalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("jlp-3", intent.getStringExtra("mediaid"));
		assertEquals("纪录片 第3集", intent.getStringExtra("videoname"));
		assertEquals("jlp", intent.getStringExtra("columcode"));
		// Opening a related video starts a new player screen with its extras and finishes this
		// one.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRelatedVideoWithoutANameShowsAndOpens() throws Exception {
		// A single related entry without a videoname: its row must show empty text, and clicking
		// it must still start the player with the media id.
		server.answers.put("vodinterface_vodrecommed.do", "[{\"mediaid\":\"jlp-3\",\"mediatime\":\"20:21\",\"pcolumncode\":\"jlp\"}]");
		final VideoFinalActivity activity = start(VideoFinalActivity.class, intent());
		waitForView(activity, R.id.video_info_videoname);
		View row = related(activity, 1).getChildAt(0);
		assertEquals("", ((TextView) row).getText().toString());
		row.performClick();
		assertEquals("jlp-3", shadowOf(activity).getNextStartedActivity().getStringExtra("mediaid"));
	}

	@Test
	public void wifiOnlyOnMobileDataWaitsForAPlayClick() throws Exception {
		NetworkHelper.getInstance(app()).setWifiSwitch(true);
		// The first argument of network() is wifi and the second mobile, as the flags checked in
		// NetworkBroadcastReceiverTest show; this one means mobile data only.
		network(false, true);
		VideoFinalActivity activity = start(VideoFinalActivity.class, intent());
		waitForView(activity, R.id.video_info_videoname);
		VideoView video = (VideoView) activity.findViewById(R.id.video_final_surface_view);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.container_2g3g).getVisibility());
		// With the wifi-only switch on mobile data, the 2G/3G notice shows and no video URI is set
		// until the user clicks play.
		assertFalse(video.hasVideoURI());
		activity.findViewById(R.id.imageView1).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.container_2g3g).getVisibility());
		waitForPlaying(video);
	}
}
