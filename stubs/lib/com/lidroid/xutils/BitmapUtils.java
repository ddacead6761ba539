// Stand-in for xUtils 2's BitmapUtils: display fetches the image on a background thread, decodes it
// and sets it on the ImageView on the main thread, unless the view has since been given another
// address (list rows reuse their views).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private final Map<ImageView, String> shown = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String uri) {
		shown.put(view, uri);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && uri.equals(shown.get(view)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private static Bitmap load(String uri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			if (conn.getResponseCode() >= 300)
				return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
