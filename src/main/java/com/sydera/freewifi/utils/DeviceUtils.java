/*
 * Reads the Wi-Fi adapter's MAC address from the current connection info. It returns an empty
 * string when either the info or the address is missing.
 */
package com.sydera.freewifi.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class DeviceUtils {

	/** 本机 WIFI 网卡的 MAC 地址 */
	public static String getDeviceMac(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}
}
