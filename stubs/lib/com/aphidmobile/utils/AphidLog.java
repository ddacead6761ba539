// Stand-in for the Aphid library's AphidLog: formatted debug logging.
package com.aphidmobile.utils;

import android.util.Log;

public class AphidLog {

	public static void d(String format, Object... args) {
		Log.d("AphidLog", String.format(format, args));
	}
}
