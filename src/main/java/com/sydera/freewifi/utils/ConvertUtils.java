package com.sydera.freewifi.utils;

import android.content.Context;

public class ConvertUtils {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Object convertObject(Object object) {
		return object;
	}
}
