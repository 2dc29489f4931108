/*
 * Reads and writes values in the private "freewifi" preferences file, using 0 or false when a key
 * is absent.
 */
package com.sydera.freewifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	/**
	 * This is null until initSharedPreferences runs, so any getter or setter called before then
	 * throws NullPointerException.
	 */
	private static SharedPreferences preferences;

	public static void initSharedPreferences(Context context) {
		preferences = context.getSharedPreferences("freewifi", Context.MODE_PRIVATE);
	}

	public static long getLongData(String key) {
		return preferences.getLong(key, 0L);
	}

	public static void setLongData(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public static boolean getBooleanData(String key) {
		return preferences.getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return preferences.getInt(key, 0);
	}
}
