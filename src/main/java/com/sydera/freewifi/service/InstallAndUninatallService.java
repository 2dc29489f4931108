/*
 * Turns a start request into a broadcast. Type 1 sends the INSTALLSUC action and type 2 the
 * UNINSTALLSUC action, each carrying the "packageName" extra as "package". The service then stops.
 */
package com.sydera.freewifi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sydera.freewifi.enums.RecevierState;

/**
 * 应用安装(type 1)与卸载(type 2)后通知列表
 */
public class InstallAndUninatallService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as type 0 and sends nothing.
		int type = intent == null ? 0 : intent.getIntExtra("type", 0);
		if (type == 1 || type == 2) {
			Intent broadcast = new Intent(type == 1 ? RecevierState.INSTALLSUC.value() : RecevierState.UNINSTALLSUC.value());
			broadcast.putExtra("package", intent.getStringExtra("packageName"));
			sendBroadcast(broadcast);
		}
		stopSelf(startId);
		// START_NOT_STICKY keeps the system from restarting the service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
