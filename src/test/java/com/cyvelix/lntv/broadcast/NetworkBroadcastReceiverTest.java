/*
 * Tests how connectivity broadcasts update the NetworkHelper singleton's wifi, mobile and
 * connected flags, and what the app shows in response. The cases are a toast on mobile data when
 * the 3G switch is on, a no-network mark on a main-screen tab, the wifi-only hold on the live
 * player, and a device that reports no mobile network at all. AppTest's network(wifi, mobile)
 * drives each state change.
 */
package com.cyvelix.lntv.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.LiveFinalActivity;
import com.cyvelix.lntv.activity.MainActivity;
import com.cyvelix.lntv.utils.NetworkHelper;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetworkBroadcastReceiverTest extends AppTest {

	private static NetworkHelper helper() {
		return NetworkHelper.getInstance(app());
	}

	@Test
	public void mobileDataToastsOnlyWithThe3GSwitchOn() throws Exception {
		// Starts on wifi so that the switch to mobile is a change the receiver reacts to.
		network(true, false);
		helper().set3GSwitch(true);
		network(false, true);
		assertEquals("正在使用2G/3G模式", ShadowToast.getTextOfLatestToast());
		assertTrue(helper().getNetMobile());
		assertTrue(helper().getNetConnected());

		// Clears the toast history so the null check only sees what the second switch to mobile
		// produced.
		ShadowToast.reset();
		network(true, false);
		helper().set3GSwitch(false);
		network(false, true);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(helper().getNetMobile());
	}

	@Test
	public void lostNetworkClearsFlagsAndMarksTheNewsTab() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		((ViewGroup) main.findViewById(R.id.mainNavRadioGroup)).getChildAt(3).performClick();
		settle(300);
		View mark = main.findViewById(R.id.image_no_newwork);
		assertEquals(View.GONE, mark.getVisibility());

		// Goes through mobile first so that the loss comes from a connected state.
		network(false, true);
		network(false, false);
		assertFalse(helper().getNetWiFi());
		assertFalse(helper().getNetMobile());
		assertFalse(helper().getNetConnected());
		assertEquals(View.VISIBLE, mark.getVisibility());

		network(true, false);
		assertTrue(helper().getNetWiFi());
		assertTrue(helper().getNetConnected());
		assertEquals(View.GONE, mark.getVisibility());
	}

	@Test
	public void mobileAfterWifiHoldsWifiOnlyPlayback() throws Exception {
		network(true, false);
		network(false, true);
		assertFalse(helper().getNetWiFi());
		assertTrue(helper().getNetMobile());

		helper().setWifiSwitch(true);
		Intent intent = new Intent(app(), LiveFinalActivity.class).putExtra("liveid", "1")
				.putExtra("guid", "1388055437953").putExtra("title", "辽宁卫视");
		// Turning on the wifi-only switch while on mobile data must hold the live player: the
		// 2G/3G notice shows and no URI is set.
		final LiveFinalActivity live = start(LiveFinalActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The right-hand list appearing is the sign that the player screen has finished
				// building its layout.
				return live.findViewById(R.id.live_right_listview) != null;
			}
		});
		assertEquals(View.VISIBLE, live.findViewById(R.id.container_2g3g).getVisibility());
		assertFalse(((VideoView) live.findViewById(R.id.live_final_surface_view)).hasVideoURI());
	}

	@Test
	public void deviceWithoutMobileRadioTakesTheBroadcast() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		network(true, false);
		// Removing the mobile network info stands for a device without a mobile radio. The
		// broadcast is then sent by hand and the looper idled so the receiver runs with that info
		// missing.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertTrue(helper().getNetWiFi());
		assertFalse(helper().getNetMobile());
		assertTrue(helper().getNetConnected());
	}
}
