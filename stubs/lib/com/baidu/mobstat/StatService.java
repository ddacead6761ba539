// Stand-in for Baidu mobile statistics' StatService: analytics, whose calls do nothing here.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setAppChannel(Context context, String channel, boolean withLastChannel) {
	}

	public static void setOn(Context context, int exceptionLog) {
	}

	public static void setDebugOn(boolean debugOn) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
