/*
 * Classifies the active network as a NetState: none, wifi, a mobile generation, or unknown.
 */
package com.sydera.freewifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sydera.freewifi.enums.NetState;

public class NetWorkUtils {

	public static NetState isConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// A missing manager, no active network, or one not yet connected all count as NET_NO.
		if (info == null || !info.isConnected()) {
			return NetState.NET_NO;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetState.NET_WIFI;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NetState.NET_UNKNOWN;
		}
		// Only mobile networks reach here; GPRS, EDGE, CDMA and 1xRTT map to 2G, LTE to 4G, and
		// every other subtype, including unlisted ones, falls back to 3G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return NetState.NET_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetState.NET_4G;
		default:
			return NetState.NET_3G;
		}
	}

	public static boolean isWifi(Context context) {
		return isConnected(context) == NetState.NET_WIFI;
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
