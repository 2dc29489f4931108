/*
 * Looks up a string resource through the given Context and returns it.
 */
package com.sydera.freewifi.utils;

import android.content.Context;

public class StringUtils {

	public static String valueOf(Context context, int res) {
		return context.getString(res);
	}
}
