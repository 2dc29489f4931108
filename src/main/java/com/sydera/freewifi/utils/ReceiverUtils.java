/*
 * Registers a receiver for the given actions, which are added to the caller's filter, and
 * unregisters one while tolerating a null receiver.
 */
package com.sydera.freewifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class ReceiverUtils {

	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String... actions) {
		for (String action : actions) {
			filter.addAction(action);
		}
		context.registerReceiver(receiver, filter);
	}

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			LogUtils.showErrorMessage(e);
		}
	}
}
