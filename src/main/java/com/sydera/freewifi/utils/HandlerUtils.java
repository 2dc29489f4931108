/*
 * Shortcuts for posting messages to a Handler. obtainMessage takes a message from the pool with
 * that handler set as its target.
 */
package com.sydera.freewifi.utils;

import android.os.Handler;
import android.os.Message;

public class HandlerUtils {

	public static void send(Handler handler, int what, int arg1) {
		Message msg = handler.obtainMessage(what);
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	public static void send(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	public static void sendEmpty(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}
}
