/*
 * Robolectric tests for the settings screen opened from the main screen, covering switch
 * persistence, cache clearing, the feedback form and the intro pager. The private helpers chain
 * together: settings() opens a fresh settings screen, row() clicks a labelled entry, and next()
 * from AppTest takes the activity that click started. dialog() polls for an alert with a given
 * message, and confirm() presses its positive button. The feedback tests read the posts recorded
 * by AppTest's server and can set it to fail.
 */
package com.cyvelix.lntv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.news.ACache;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {
	/**
	 * Created on the first settings() call and reused afterwards, so each later call opens a new
	 * settings screen from the same main activity.
	 */
	private MainActivity main;

	/**
	 * Clicks the main screen's settings icon and returns the screen that click started; calling it
	 * again is how the tests check state on a fresh screen.
	 */
	private Activity settings() throws Exception {
		if (main == null) {
			main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		}
		main.findViewById(R.id.main_setting_imageview).performClick();
		return next(main);
	}

	private static Activity row(Activity activity, String text) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		// Collects every view under the window whose text matches; get(0) throws
		// IndexOutOfBoundsException when nothing matches, which fails the test.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Returns the same activity so a call can be wrapped directly in next(...).
		return activity;
	}

	private static AlertDialog dialog(final String message) throws Exception {
		// A one-slot array, because the anonymous Callable can only capture final variables but
		// must hand the found dialog back.
		final AlertDialog[] shown = new AlertDialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
					// String.valueOf turns a null message into "null", so a dialog without a
					// message never matches. When several dialogs match, the last one shown wins.
					if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
						shown[0] = (AlertDialog) dialog;
					}
				}
				return shown[0] != null;
			}
		});
		return shown[0];
	}

	private static void confirm(AlertDialog dialog) {
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the click, such as finishing the
		// activity, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private Activity feedback(String info, String phone) throws Exception {
		// Opens the form through the settings row and submits it without waiting; callers poll for
		// the resulting dialog or server post.
		Activity activity = next(row(settings(), "意见反馈"));
		((EditText) activity.findViewById(R.id.feedbackInfo)).setText(info);
		((EditText) activity.findViewById(R.id.phoneNum)).setText(phone);
		activity.findViewById(R.id.feedback_submit_btn).performClick();
		return activity;
	}

	@Test
	public void switchesAreKeptAcrossANewScreen() throws Exception {
		Activity activity = settings();
		activity.findViewById(R.id.setting_check_3g).performClick();
		activity.findViewById(R.id.setting_check_wifi).performClick();
		// Each settings() call opens a new screen, so these checks read the stored switch values,
		// not the state left on the old screen.
		activity = settings();
		assertTrue(((CheckBox) activity.findViewById(R.id.setting_check_3g)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.setting_check_wifi)).isChecked());
		activity.findViewById(R.id.setting_check_3g).performClick();
		activity = settings();
		assertFalse(((CheckBox) activity.findViewById(R.id.setting_check_3g)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.setting_check_wifi)).isChecked());
		activity.findViewById(R.id.setting_check_wifi).performClick();
		assertFalse(((CheckBox) settings().findViewById(R.id.setting_check_wifi)).isChecked());
	}

	@Test
	public void clearCacheEmptiesTheCache() throws Exception {
		ACache.get(app()).put("http://app.example/x", "cached");
		Activity activity = row(settings(), "清除缓存");
		// The cache is already empty right after the click, before the success dialog is
		// confirmed.
		assertEquals(null, ACache.get(app()).getAsString("http://app.example/x"));
		confirm(dialog("成功清除缓存!"));
		// Confirming the success dialog must leave the settings screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void feedbackAsksForEmptyFields() throws Exception {
		int before = server.feedback.size();
		feedback("", "13800000000");
		dialog("请填写反馈内容");
		feedback("画面卡顿", "");
		dialog("请填写联系方式");
		// Gives any request that was wrongly sent time to arrive before checking that neither
		// empty-field submission posted anything.
		settle(300);
		assertEquals(before, server.feedback.size());
	}

	@Test
	public void feedbackReachesTheServerAndCloses() throws Exception {
		// Sets the device id that the post is expected to carry as its token.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		int before = server.feedback.size();
		// The space and the ampersand check that the text reaches the server intact through form
		// encoding.
		Activity activity = feedback("画面 卡顿&模糊", "13800000000");
		AlertDialog dialog = dialog("谢谢您的宝贵意见！");
		Map<String, String> sent = server.feedback.get(before);
		assertEquals("画面 卡顿&模糊", sent.get("userfeedbackVo.feedbackInfo"));
		assertEquals("13800000000", sent.get("userfeedbackVo.phoneNum"));
		assertEquals("a1b2c3d4", sent.get("userfeedbackVo.token"));
		// The screen stays open while the thanks dialog shows and closes only once it is
		// confirmed.
		assertFalse(activity.isFinishing());
		confirm(dialog);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedFeedbackKeepsTheScreen() throws Exception {
		server.failing = true;
		Activity activity = feedback("画面卡顿", "13800000000");
		confirm(dialog("提交失败！"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void leavingBeforeTheAnswerShowsNoDialog() throws Exception {
		final int before = server.feedback.size();
		Activity activity = feedback("画面卡顿", "13800000000");
		((FeedbackActivity) activity).onBackBtnClick(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.feedback.size() > before;
			}
		});
		settle(300);
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			assertFalse(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith("谢谢"));
		}
	}

	@Test
	public void introPagesThroughFourImagesAndCloses() throws Exception {
		Activity activity = next(row(settings(), "功能介绍"));
		assertEquals(IntroActivity.class, activity.getClass());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		int[] images = { R.id.guide_image_one, R.id.guide_image_two, R.id.guide_image_three, R.id.guide_image_four };
		for (int i = 0; i < 4; i++) {
			// Checks page i, then swipes to the next one; no swipe after the fourth page, whose
			// start button is clicked below.
			assertEquals(i, pager.getCurrentItem());
			assertNotNull(((ImageView) pager.findViewById(images[i])).getDrawable());
			if (i < 3) {
				swipe(pager);
			}
		}
		pager.findViewById(R.id.iv_start_weibo).performClick();
		assertTrue(activity.isFinishing());
	}

	private static void swipe(View view) throws Exception {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Eleven events 10 ms apart: down at 0.9 of the width, moves stepping left by 0.08 of
			// the width, up at i = 10 at 0.9 − 0.8 = 0.1 of the width. That is a right-to-left
			// drag across 80% of the pager, which moves it forward one page.
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, view.getWidth() * (0.9f - i * 0.08f), view.getHeight() / 2f, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// Lets the pager's scroll animation finish so getCurrentItem reflects the new page.
		settle(600);
	}
}
