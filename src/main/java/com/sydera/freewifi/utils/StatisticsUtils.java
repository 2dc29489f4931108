/*
 * Reports a "function" event to Umeng analytics, with the name of the feature used under the
 * function key.
 */
package com.sydera.freewifi.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticsUtils {

	/** 统计功能的使用 */
	public static void function(Context context, String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("function", name);
		MobclickAgent.onEvent(context, "function", map);
	}
}
