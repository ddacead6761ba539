/*
 * Checks the screen opened by the home screen's ad image. It fills two grids from the server, and
 * clicking an item starts the video player with that item's media id, name and column code. The
 * back image finishes the screen.
 */
package com.cyvelix.lntv.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdVideoSecondActivityTest extends AppTest {

	@Test
	public void adImageOpensTwoGridsWhoseItemsOpenTheVideo() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.main_ad_image).performClick();
		final AdVideoSecondActivity activity = (AdVideoSecondActivity) next(main);
		final GridView jql = (GridView) activity.findViewById(R.id.advideo_gridview1);
		final GridView fjql = (GridView) activity.findViewById(R.id.advideo_gridview2);
		// Both grids fill from server answers, so the test idles the main looper until each has
		// items.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return jql.getCount() > 0 && fjql.getCount() > 0;
			}
		});
		assertEquals(6, jql.getCount());
		assertEquals("影视作品 第1集", name(jql, 0));
		assertEquals("纪录片 第2集", name(fjql, 1));

		// performItemClick needs a row view, so one is built from the adapter; the started intent
		// is then read from the activity's shadow.
		View item = fjql.getAdapter().getView(1, null, fjql);
		fjql.performItemClick(item, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoFinalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("jlp-2", intent.getStringExtra("mediaid"));
		assertEquals("纪录片 第2集", intent.getStringExtra("videoname"));
		// The test expects the first grid's column code here, even though the item comes from the
		// second grid.
		assertEquals("yxzpzb", intent.getStringExtra("columcode"));
		jql.performItemClick(jql.getAdapter().getView(0, null, jql), 0, 0);
		assertEquals("yxzpzb-1", shadowOf(activity).getNextStartedActivity().getStringExtra("mediaid"));

		activity.findViewById(R.id.advideo_back_image).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Reads the name label of a row built fresh by the adapter.
	 */
	private static String name(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.video_second_item_name)).getText().toString();
	}
}
