// Stand-in for xUtils 2's HttpUtils: a small HTTP client. The request runs with HttpURLConnection on
// a background thread, started when the main thread runs onStart (so work the caller posts in the same
// turn, e.g. a fragment commit, comes first); onSuccess or onFailure then run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final String address = params == null ? url : params.appendTo(url);
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
				start(handler, method, address, callBack);
			}
		});
	}

	private static void start(final Handler handler, final HttpRequest.HttpMethod method, final String address,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(address).openConnection();
					conn.setRequestMethod(method.name());
					int code = conn.getResponseCode();
					if (code >= 300) {
						String msg = conn.getResponseMessage();
						fail(handler, callBack, new HttpException(code + " " + msg, null), msg);
						return;
					}
					final String body = read(conn.getInputStream());
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (Exception e) {
					fail(handler, callBack, new HttpException(e.toString(), e), e.getMessage());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	private static void fail(Handler handler, final RequestCallBack<String> callBack,
			final HttpException error, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
