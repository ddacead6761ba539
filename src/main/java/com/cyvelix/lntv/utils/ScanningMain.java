/*
 * Opens the QR scanner as soon as it is created and turns the scanned text into a live channel to
 * play. onActivityResult compares the "result" extra against eight fixed URLs. A match shows a
 * toast with the channel title, starts LiveFinalActivity with that channel's liveid, guid and
 * title extras, and then closes this activity. An unmatched scan shows a "not available" toast and
 * closes; a cancelled scan leaves this activity open.
 */
package com.cyvelix.lntv.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.LiveFinalActivity;

public class ScanningMain extends Activity {
	/**
	 * Set in onCreate and never cleared here, so it keeps referring to the most recently created
	 * instance even after that instance has finished.
	 */
	public static ScanningMain instence_scan;
	/**
	 * 跳转到扫码界面
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scanning_main);
		instence_scan = this;

		Intent intent = new Intent();
		intent.setClass(ScanningMain.this, MipcaActivityCapture.class);
		// With CLEAR_TOP, if the scanner is already in the task, the activities above it are
		// closed and it is brought forward instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Called from onCreate, so the scanner opens at once and this screen's layout shows only
		// behind it or after a cancelled scan.
		ScanningMain.this.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Reached only with RESULT_OK. data and its "result" extra must be non-null,
				// because getExtras and equals are called on them directly.
				Bundle bundle = data.getExtras();

				Log.e("扫一扫结果", bundle.getString("result"));
				// Exact, case-sensitive match. The branches differ only in the code query value
				// and in the liveid, guid and title they pass; liveid runs from 1 to 8 in branch
				// order.
				if (bundle.getString("result").equals("http://qr.broadcaster.example/2dcode/info.jsp?code=lnws")) {
					Toast.makeText(ScanningMain.this, "辽宁卫视", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(ScanningMain.this, LiveFinalActivity.class);
					// Extras read by LiveFinalActivity; liveid and guid are passed as strings.
					intent.putExtra("liveid", "1");
					intent.putExtra("guid", "1388055437953");
					intent.putExtra("title", "辽宁卫视");
					startActivity(intent);
					// finish() removes this screen, so pressing Back in the player does not return
					// here.
					finish();

				} else if (bundle.getString("result").equals("http://qr.broadcaster.example/2dcode/info.jsp?code=lnds")) {
					Toast.makeText(ScanningMain.this, "辽宁都市", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ScanningMain.this, LiveFinalActivity.class);
					intent.putExtra("liveid", "2");
					intent.putExtra("guid", "1388055437954");
					intent.putExtra("title", "辽宁都市");
					startActivity(intent);
					finish();
				} else if (bundle.getString("result").equals("http://qr.broadcaster.example/2dcode/info.jsp?code=lnysj")) {
					Toast.makeText(ScanningMain.this, "辽宁影视剧 ", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ScanningMain.this, LiveFinalActivity.class);
					intent.putExtra("liveid", "3");
					intent.putExtra("guid", "1388055437955");
					intent.putExtra("title", "辽宁影视剧");
					startActivity(intent);
					finish();
				} else if (bundle.getString("result").equals("http://qr.broadcaster.example/2dcode/info.jsp?code=lnty")) {
					Toast.makeText(ScanningMain.this, " 辽宁体育", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ScanningMain.this, LiveFinalActivity.class);
					intent.putExtra("liveid", "4");
					intent.putExtra("guid", "1388055437956");
					intent.putExtra("title", "辽宁体育");
					startActivity(intent);
					finish();
				} else if (bundle.getString("result").equals("http://qr.broadcaster.example/2dcode/info.jsp?code=lnsh")) {
					Toast.makeText(ScanningMain.this, "辽宁生活", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ScanningMain.this, LiveFinalActivity.class);
					intent.putExtra("liveid", "5");
					intent.putExtra("guid", "1388055437957");
					intent.putExtra("title", "辽宁生活");
					startActivity(intent);
					finish();
				} else if (bundle.getString("result").equals("http://qr.broadcaster.example/2dcode/info.jsp?code=lnjyqs")) {
					Toast.makeText(ScanningMain.this, "辽宁教育青少", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ScanningMain.this, LiveFinalActivity.class);
					intent.putExtra("liveid", "6");
					intent.putExtra("guid", "1388055437958");
					intent.putExtra("title", "辽宁教育青少");
					startActivity(intent);
					finish();

				} else if (bundle.getString("result").equals("http://qr.broadcaster.example/2dcode/info.jsp?code=lnbf")) {
					Toast.makeText(ScanningMain.this, "辽宁北方", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ScanningMain.this, LiveFinalActivity.class);
					intent.putExtra("liveid", "7");
					intent.putExtra("guid", "1388055437959");
					intent.putExtra("title", "辽宁北方");
					startActivity(intent);
					finish();
				} else if (bundle.getString("result").equals("http://qr.broadcaster.example/2dcode/info.jsp?code=lnyjgw")) {
					Toast.makeText(ScanningMain.this, "辽宁宜家购物", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ScanningMain.this, LiveFinalActivity.class);
					intent.putExtra("liveid", "8");
					intent.putExtra("guid", "1388055437960");
					intent.putExtra("title", "辽宁宜家购物");
					startActivity(intent);
					finish();
				} else {
					// Any other scanned text, including a URL of the same form with another code,
					// ends here.
					Toast.makeText(ScanningMain.this.getApplicationContext(),
							"暂无该频道的" + "……", Toast.LENGTH_SHORT).show();
					finish();
				}

			}
			// Results for other request codes pass through without any handling.
			break;
		}
	}

}
