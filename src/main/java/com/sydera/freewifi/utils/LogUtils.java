/*
 * Error-level logging helpers; showErrorMessage uses a fixed tag and includes the stack trace.
 */
package com.sydera.freewifi.utils;

import android.util.Log;

public class LogUtils {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void showErrorMessage(Throwable e) {
		Log.e("FreeWifi", String.valueOf(e.getMessage()), e);
	}
}
