/*
 * Creates one AppDownManager lazily on the first request. The method is synchronized, so
 * concurrent first calls still create only one.
 */
package com.sydera.freewifi.service;

import android.content.Context;

import com.selrafen.AppDownManager;

/**
 * 持有唯一的下载管理器
 */
public class DownloadService {
	private static AppDownManager downloadManager;

	public static synchronized AppDownManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new AppDownManager();
		}
		return downloadManager;
	}
}
