/*
 * Shows a short toast, built from either a string resource id or ready text, through the given
 * Context.
 */
package com.sydera.freewifi.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showInfo(Context context, int res) {
		Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
	}

	public static void showInfo(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
