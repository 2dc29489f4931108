/*
 * Small helpers: a null-or-blank check based on toString, and a pass-through for a download task's
 * class type.
 */
package com.sydera.freewifi.utils;

import com.selrafen.DownloadTaskInfo;

public class OtherUtils {

	/** null 或空白字符串 */
	public static boolean isEmpty(Object object) {
		return object == null || object.toString().trim().length() == 0;
	}

	public static int isDownClassType(DownloadTaskInfo info) {
		return info.getDownClassType();
	}
}
