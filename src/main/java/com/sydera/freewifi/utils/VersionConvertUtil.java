/*
 * Applies a drawable as the given view's background through View.setBackground.
 */
package com.sydera.freewifi.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class VersionConvertUtil {

	public static void setBackgroundFromDifferentVersion(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
