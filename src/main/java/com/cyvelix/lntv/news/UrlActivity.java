/*
 * Shows a web page in a WebView, taking the URL and header title from the launching intent's "uri"
 * and "title" extras. initView wires up the views and must run before init, which configures the
 * WebView (JavaScript, zoom, cache-only when offline) and starts the load. MyWebViewClient hides
 * the loading overlay when a page finishes and replaces it with a retry panel on error; tapping
 * that panel restores the overlay and reloads. The back key steps through the WebView history
 * before closing, and a rightward swipe also closes the activity through toFinish.
 */
package com.cyvelix.lntv.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.lntv.R;

public class UrlActivity extends Activity {
	private WebView webView;//新闻信息的展示
	private ImageView back;//返回键
	private TextView title;
	private ProgressBar progressBar;

	private RelativeLayout imageLoading;
	private RelativeLayout imageLoadFaild;

	private String uri;
	private String titleName;

	/**
	 * Touch position at the last ACTION_DOWN, and the offsets from it, which onTouchListener uses
	 * to detect a closing swipe.
	 */
	private float lastX;
	private float lastY;
	private float distanceX;
	private float distanceY;

	private View.OnClickListener faildClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imageLoading.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			imageLoadFaild.setVisibility(View.GONE);
			webView.reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_url);
		initView();
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, so the page is requested again on first display
		// as well as whenever the activity returns to the foreground.
		webView.reload();
	}

	private void init() {
		Intent intent = getIntent();
		uri = intent.getStringExtra("uri");
		titleName = intent.getStringExtra("title");
		title.setText(titleName);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		// When offline, the WebView is limited to cached content, so only pages loaded earlier can
		// appear.
		if(NetworkStateUtil.isConnected(this)){
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

		webView.setOnTouchListener(onTouchListener);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(uri);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.imageview_back);
		title = (TextView) findViewById(R.id.textview_title);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		imageLoading = (RelativeLayout) findViewById(R.id.image_loading);
		imageLoadFaild = (RelativeLayout) findViewById(R.id.image_news_loadfiald);

		imageLoadFaild.setOnClickListener(faildClickListener);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toFinish();
			}
		});
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Keeps every followed link inside this WebView; returning true marks the URL as
			// handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Hides both loading indicators and leaves the visibility of the retry panel
			// unchanged.
			progressBar.setVisibility(View.GONE);
			imageLoading.setVisibility(View.GONE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The retry panel shown here reloads the page through faildClickListener when tapped.
			imageLoading.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			imageLoadFaild.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it goes back in the WebView history and closes the
		// activity only when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();

			} else {
				toFinish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toFinish(){
		finish();
		// Must follow finish() to replace the default exit animation with main_in and left_out.
		overridePendingTransition(R.anim.main_in, R.anim.left_out);
	}
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float x = event.getX();
					float y = event.getY();
					// A zero coordinate is treated as meaning no DOWN was recorded, so this MOVE
					// becomes the starting point.
					if (lastX == 0 || lastY == 0) {
						lastX = x;
						lastY = y;
					}
					// Example: DOWN at (100, 400) and MOVE at (170, 430) give distanceX 70 and
					// distanceY 30. That is under 100 vertically and over 50 horizontally, so the
					// page closes and the event is consumed. A leftward move gives a negative
					// distanceX and never closes.
					distanceY = Math.abs(y - lastY);
					distanceX = x - lastX;
					// 向右横向滑动时关闭页面
					if (distanceY < 100 && distanceX > 50) {
						toFinish();
						return true;
					}
					break;
				default:
					return false;
			}
			// Returning false lets the WebView still handle its own scrolling and taps.
			return false;
		}
	};

}
