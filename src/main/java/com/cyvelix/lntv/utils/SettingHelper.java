/*
 * Keeps one shared helper that stores a list of search hot words in a private preferences file and
 * checks a remote version endpoint for updates. getInstance builds the helper on the first call
 * and, on later calls, swaps in the calling Activity, which the dialogs and the download intent
 * then use. setHotWord joins the words with '#' into one preference string, getHotWord splits it
 * back, and clearHotWord removes that key. isNeedUpdate sends an asynchronous GET, parses the
 * reply as a list of Update objects, and shows an upgrade dialog when the first entry's flag reads
 * "yes".
 */
package com.cyvelix.lntv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SettingHelper {

	/**
	 * Volatile so that double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile SettingHelper helper;
	private SharedPreferences setting;
	/**
	 * One editor is created up front and reused by every write, and each write commits
	 * synchronously.
	 */
	private SharedPreferences.Editor editor;
	private Activity context;
	private static final String KEY_HOTWORD = "hotword";

	private SettingHelper(Activity context) {
		setting = context.getSharedPreferences("NetworkConfig",
				Context.MODE_PRIVATE);
		editor = setting.edit();
		this.context = context;
	}

	// Asks the server whether a newer version exists and offers the download if so
	public void isNeedUpdate() {
		HttpUtils http = new HttpUtils();
		Log.w("SearchActivity","http://app.example/video/version_getVersionInfo.do?currentNo=3.1.0&operationType=a");
		http.send(HttpRequest.HttpMethod.GET, "http://app.example/video/version_getVersionInfo.do?currentNo=3.1.0&operationType=a",
				null, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.w("SearchActivity","onLoading");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the generic List<Update> type,
						// which is otherwise erased at runtime, so Gson can build Update elements.
						Type type = new TypeToken<List<Update>>() {
						}.getType();
						Update update = null;
						try {
							List<Update> updates = gson.<List<Update>> fromJson(responseInfo.result, type);
							// Only the first entry is consulted, and a null or empty list means no
							// dialog is shown.
							update = updates == null || updates.isEmpty() ? null : updates.get(0);
						} catch (JsonSyntaxException e) {
							Log.w("SearchActivity", "onSuccess: " + e.getMessage());
						}
						
						if (update != null && "yes".equals(update.getNeedUpdate())) {
							AlertUpgrade(update.getMessage(),update.getDownloadurl());
						} 
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.w("SearchActivity","onFailure");
					}

				});
	}
	
	private void AlertUpgrade(String message, final String url)
	{
		// The reply arrives later, possibly after the screen has begun closing, and a dialog
		// cannot be shown on a finishing Activity.
		if (!context.isFinishing()) {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(message)
					.setMessage("是否进行更新")
					.setPositiveButton("立即下载",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									gotoDown(url);

								}
							})
					.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Back closes the dialog and consumes the key, while other keys fall
							// through to default handling.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else {
								return false;
							}
						}
					}).create().show();
		}
	}
	
	private void gotoDown(String url)
	{
		Uri uri = Uri.parse(url);
		// ACTION_VIEW hands the URL to whatever app handles it, so the download happens outside
		// this app.
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}
	private void NoAlertUpgrade()
	{
		if (!context.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("温馨提示：")
					.setMessage("您当前为最新版本：3.1.0")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else {
								return false;
							}
						}
					}).create().show();
		}
		
	}
	
	public static SettingHelper getInstance(Activity context) {
		if (helper == null) {
			synchronized (NetworkHelper.class) {
				if (helper == null) {
					helper = new SettingHelper(context);
					// The first caller returns here, because the constructor has already stored
					// its Activity.
					return helper;
				}
			}
		}
		// Dialogs and downloads go through the screen that asks now, not a finished earlier one
		helper.context = context;
		return helper;
	}

	public void setHotWord(List<String> values) {
		String regularEx = "#";
		String str = "";
		// A null or empty list leaves the stored words unchanged rather than clearing them.
		if (values != null && values.size() > 0) {
			for (String value : values) {
				// Each word is followed by '#', so ["a","b"] is stored as "a#b#".
				str += value;
				str += regularEx;
			}
			editor.putString(KEY_HOTWORD, str);
			editor.commit();
		}
	}

	public List<String> getHotWord() {
		String regularEx = "#";
		// A missing key reads as "", which yields an empty list.
		String values = setting.getString(KEY_HOTWORD, "");
		List<String> list = new ArrayList<String>();
		if (values.length() > 0) {
			// split drops trailing empty strings, so "a#b#" comes back as ["a","b"], and a word
			// that contains '#' comes back as several entries.
			String str[] = values.split(regularEx);
			for (int i = 0; i < str.length; i++) {
				list.add(str[i]);
			}
			return list;
		} else {
			return list;
		}
	}

	public void clearHotWord() {
		editor.remove(KEY_HOTWORD).commit();
	}
}
