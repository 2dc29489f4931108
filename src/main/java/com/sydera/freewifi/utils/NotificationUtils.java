/*
 * Shows an ongoing notification for one app that opens this app's launch activity when tapped.
 */
package com.sydera.freewifi.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sydera.freewifi.R;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.entity.VqsAppInfo;

public class NotificationUtils {

	/** 下载中的通知, id 为 appID */
	public static void showNotification(VqsAppInfo app, int titleRes, String text, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		// Using the app ID as the request code gives each app its own PendingIntent instead of one
		// shared by all.
		PendingIntent pending = PendingIntent.getActivity(context, app.getAppID(), intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.vqs_notity_licon)
				.setContentTitle(context.getString(titleRes, app.getTitle())).setContentText(text)
				.setContentIntent(pending).setOngoing(true).build();
		// Reusing the app ID means a later call for the same app replaces this notification
		// instead of adding another.
		FreeWifiApplication.getNotification().notify(app.getAppID(), notification);
	}
}
