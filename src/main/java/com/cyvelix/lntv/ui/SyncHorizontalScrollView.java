package com.cyvelix.lntv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The main tab row; MainActivity scrolls it to follow the pager.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * Inflating the view from a layout needs this constructor; attributes pass through unchanged.
	 */
	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
