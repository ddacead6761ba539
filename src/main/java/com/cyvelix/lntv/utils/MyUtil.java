/*
 * Returns this device's ANDROID_ID secure setting as its token string.
 */
package com.cyvelix.lntv.utils;

import android.content.Context;
import android.provider.Settings;

public class MyUtil {
	public static String getDeviceToken(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
