/*
 * Process-wide handler for uncaught exceptions. init installs the singleton as the default handler
 * and remembers the previous one. Each crash is logged with the thread and package name and then
 * passed on to that previous handler. If none was installed, only the log entry is made.
 */
package com.sydera.freewifi.application;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获: 记录崩溃, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// The identity check stops a second init from recording this handler as its own
		// predecessor, which would make it call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "crash in " + thread.getName() + " of " + context.getPackageName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
