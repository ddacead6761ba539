// Stand-in for the Aphid library's UI helper: finds a child view by id.
package com.aphidmobile.utils;

import android.view.View;

public class UI {

	public static View findViewById(View parent, int id) {
		return parent.findViewById(id);
	}
}
