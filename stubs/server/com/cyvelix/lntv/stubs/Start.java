package com.cyvelix.lntv.stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvelix.lntv.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, `mvn -B test -Dtest=Start`: the host's part for the app under Robolectric. It
 * starts the replacement server, launches the manifest's launcher activity, lets the network
 * answer, prints what the home screen shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		StationServer server = StationServer.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// idle (50 ms steps, at most 20 s) until the home list has rows, then 2 s more for the images
			// and other answers; steps are counted since Robolectric may stand in for the clock
			for (int step = 0, left = 400; step < left; step++) {
				ShadowLooper.idleMainLooper();
				ListView list = homeList(activity);
				if (list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
					left = Math.min(left, step + 40);
				}
				Thread.sleep(50);
			}
			show(activity);
		} finally {
			server.stop();
		}
	}

	private static ListView homeList(Activity activity) {
		View view = activity.findViewById(R.id.main_gridview);
		return view == null ? null : ((PullToRefreshListView) view).getRefreshableView();
	}

	private static void show(Activity activity) throws Exception {
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.mainNavRadioGroup);
		StringBuilder line = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			line.append(tab.isChecked() ? " [" + tab.getText() + "]" : " " + tab.getText());
		}
		System.out.println(line);
		System.out.println("Recommended channels:");
		System.out.println("  " + text(activity, R.id.recommend_right_name_textview0) + " - " + text(activity, R.id.recommend_right_info_textview0));
		System.out.println("  " + text(activity, R.id.recommend_right_name_textview1) + " - " + text(activity, R.id.recommend_right_info_textview1));
		System.out.println("  " + text(activity, R.id.recommend_right_name_textview2) + " - " + text(activity, R.id.recommend_right_info_textview2));
		System.out.println("Recommended videos:");
		ListView list = homeList(activity);
		ListAdapter rows = list == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			System.out.println("  " + text(row, R.id.main_gridview_item_name_textview1) + " (" + text(row, R.id.main_gridview_item_info_textview1)
					+ ")  |  " + text(row, R.id.main_gridview_item_name_textview2) + " (" + text(row, R.id.main_gridview_item_info_textview2) + ")");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " ["
					+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		View view = parent.findViewById(id);
		return view == null ? "?" : String.valueOf(((TextView) view).getText());
	}
}
