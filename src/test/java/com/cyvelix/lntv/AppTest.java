package com.cyvelix.lntv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyvelix.lntv.news.NewsManger;
import com.cyvelix.lntv.stubs.StationServer;
import com.cyvelix.lntv.utils.NetworkHelper;
import com.cyvelix.lntv.utils.SettingHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the replacement server behind the JVM's proxy, the app's process-wide
 * singletons made anew for each test (as in a new process), and helpers to wait for the network,
 * change the connectivity and pull a pull-to-refresh view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so one server serves every test in the JVM; it is started once and only reset
	 * between tests.
	 */
	protected static StationServer server;

	@Before
	public void newProcess() throws Exception {
		if (server == null) {
			server = StationServer.start();
		}
		// These are reset for each test so a failing mode, canned answer or delay set by one test
		// does not leak into the next. The version is not reset here.
		server.failing = false;
		server.answers.clear();
		server.delay = 0;
		set(SettingHelper.class, "helper", null);
		set(NetworkHelper.class, "helper", null);
		// setAccessible allows a constructor that may not be public. The nulled helpers and the
		// new NewsManger make each test start as if in a fresh process.
		Constructor<NewsManger> news = NewsManger.class.getDeclaredConstructor();
		news.setAccessible(true);
		set(NewsManger.class, "instance", news.newInstance());
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The fields are static, so the target object is null.
		field.set(null, value);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper while the network answers, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms cap the wait at 10 s. The assert after the loop fails with "timed
		// out" instead of returning quietly.
		for (int i = 0; i < 200; i++) {
			// Idling first runs callbacks posted from network threads before the condition is
			// checked.
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** Lets pending answers arrive and delayed work run (the given time in 50 ms steps). */
	protected static void settle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			// Each step also moves the looper clock 50 ms, so delayed work due within millis runs;
			// 1000 gives 20 steps.
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup drives the activity through create, start, resume and visible.
		return controller.setup().get();
	}

	/** The activity that the given one started last, created and shown. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so a later call sees the next one started.
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Sets what the phone is connected to and broadcasts the change, as the system does. */
	protected static void network(boolean wifi, boolean mobile) throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = info(ConnectivityManager.TYPE_WIFI, wifi);
		NetworkInfo mobileInfo = info(ConnectivityManager.TYPE_MOBILE, mobile);
		// Wi-Fi is the active network when both are up; with neither up the active network is
		// null.
		shadowOf(manager).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		// Receivers registered for CONNECTIVITY_ACTION learn of the change only through this
		// broadcast.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	private static NetworkInfo info(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** A finger's pull on the view: down from its top (fromStart) or up from its bottom. */
	protected static void pull(View view, boolean fromStart) throws Exception {
		// Ten moves of 60 px carry the finger 600 px from 10 px inside the edge; a negative dy
		// pulls upward from the bottom.
		float x = view.getWidth() / 2f, y = fromStart ? 10 : view.getHeight() - 10, dy = fromStart ? 60 : -60;
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(view, t, MotionEvent.ACTION_MOVE, x, y + dy * i);
		}
		touch(view, t, MotionEvent.ACTION_UP, x, y + dy * 10);
		// Lets the refresh request and its release animation finish.
		settle(1000);
	}

	private static void touch(View view, long t, int action, float x, float y) {
		// All events share down time t, so the view sees them as one gesture.
		MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
