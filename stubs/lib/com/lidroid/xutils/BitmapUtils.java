// Stand-in for xUtils 2's BitmapUtils: display fetches and decodes the image on a background thread
// (with the GalHttpRequest stand-in) and sets it on the ImageView on the main thread, unless the view
// has since been given another address (list rows reuse their views).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galhttprequest.GalHttpRequest;

import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private final Map<ImageView, String> shown = new WeakHashMap<ImageView, String>();
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(final ImageView view, final String uri) {
		// Each call fetches again, while xUtils' BitmapUtils would serve a cached copy.
		shown.put(view, uri);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = GalHttpRequest.requestWithURL(context, uri).startSyncRequestBitmap();
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && uri.equals(shown.get(view)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
