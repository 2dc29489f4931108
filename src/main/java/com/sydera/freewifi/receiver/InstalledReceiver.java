/*
 * Turns system connectivity and package broadcasts into the app's own events. A connectivity
 * change is rebroadcast with the CONNECTIVITY_CHANGE code. A package being added or removed starts
 * InstallAndUninatallService with the package name and a type.
 */
package com.sydera.freewifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.service.InstallAndUninatallService;

public class InstalledReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			Intent it = new Intent();
			it.setAction(RecevierState.CONNECTIVITY_CHANGE.value());
			context.sendBroadcast(it);
		}else{
			// The data string has the form "package:name", so index 1 is the name.
			String packageName = intent.getDataString().split(":")[1];
			//开启服务来处理应用的安装和卸载
			Intent it = new Intent(context, InstallAndUninatallService.class);
			it.putExtra("packageName", packageName);
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// Type 1 means added; type 2 below means removed, and other actions start no
				// service.
				it.putExtra("type", 1);
				context.startService(it);
			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				"com.sydera.iphoneassess".equals(packageName);
				it.putExtra("type", 2);
				context.startService(it);
			}
		}
	}
}
