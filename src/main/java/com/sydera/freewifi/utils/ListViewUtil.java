/*
 * Disables over-scroll on a list view so it never shows the edge effect.
 */
package com.sydera.freewifi.utils;

import android.view.View;
import android.widget.ListView;

public class ListViewUtil {

	public static void setOverScrollModeForVersion(ListView listView) {
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}
