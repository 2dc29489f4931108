/*
 * Checks usable external storage in whole megabytes; the division truncates, so 10.9 MB counts as
 * 10.
 */
package com.sydera.freewifi.utils;

import android.os.Environment;

public class SDCardUtils {

	/** 外部存储是否还有 mb 兆的空间 */
	public static boolean isSDFreeSize(long mb) {
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024) >= mb;
	}
}
