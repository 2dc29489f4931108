/*
 * Formats a millisecond timestamp as month-day hour:minute in the device's time zone.
 */
package com.sydera.freewifi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

	/** 0 表示从未刷新 */
	public static String getTimeFormatText(long time) {
		if (time <= 0) {
			return "";
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
