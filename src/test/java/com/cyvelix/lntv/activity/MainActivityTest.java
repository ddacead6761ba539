/*
 * Tests the home screen: the four tabs and the pager follow each other, and the top-bar icons
 * start scan, search and settings. Back must be pressed twice to leave. The version check shows a
 * download dialog only for a newer and readable answer. The server's version stays 3.2.0 unless a
 * test changes it.
 */
package com.cyvelix.lntv.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.utils.ScanningMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

	private MainActivity launch() {
		return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void tabsAndPagerFollowEachOther() {
		MainActivity activity = launch();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.mainNavRadioGroup);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.mainViewPager);
		assertEquals(4, tabs.getChildCount());
		assertEquals("新闻", ((RadioButton) tabs.getChildAt(3)).getText().toString());
		// Radio button ids equal their positions, so a checked id of 0 means the first tab and
		// pager page 1 checks id 1.
		assertEquals(0, tabs.getCheckedRadioButtonId());

		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, tabs.getCheckedRadioButtonId());
	}

	@Test
	public void topBarIconsOpenScanSearchAndSettings() {
		MainActivity activity = launch();
		activity.findViewById(R.id.main_erwei_imageview).performClick();
		assertEquals(ScanningMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.main_search_imageview).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.main_setting_imageview).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnceWarnsAndTwiceCloses() {
		MainActivity activity = launch();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		final MainActivity activity = launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title carries the server's version, and accepting starts a view intent whose
		// address ends in that version's .apk.
		assertTrue(shadowOf(dialog).getTitle().toString().contains("3.2.0"));
		assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the click run before the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("3.2.0.apk"));
	}

	@Test
	public void noDialogWhenUpToDate() throws Exception {
		// The server is a static shared by every test and newProcess does not reset its version,
		// so finally restores it even when an assertion fails.
		server.version = "3.1.0";
		try {
			launch();
			settle(1500);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.version = "3.2.0";
		}
	}

	@Test
	public void aNewHomeScreenOffersTheDownloadAgain() throws Exception {
		// A finished home screen's check must not stop a new screen from asking again. The reset
		// clears the first screen's dialog, so the wait can only see the second one.
		launch().finish();
		settle(1500);
		ShadowAlertDialog.reset();
		final MainActivity activity = launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void unreadableVersionAnswersShowNoDialog() throws Exception {
		// Each body is empty, malformed or lacks fields, and none of them may show a dialog; every
		// pass launches a fresh home screen with that override in place.
		for (String body : new String[] { "[]", "", "<html>", "[{\"message\":\"x\"}]" }) {
			server.answers.put("version_getVersionInfo.do", body);
			launch();
			settle(1000);
			assertNull(body, ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
