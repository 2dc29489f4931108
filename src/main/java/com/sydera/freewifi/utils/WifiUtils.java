/*
 * Maps an RSSI in dBm to a level from 1 (strongest) to 5 by fixed thresholds.
 */
package com.sydera.freewifi.utils;

public class WifiUtils {

	/** 信号强度分档: 1 最强, 5 最弱 */
	public static int getSignalLevel(int rssi) {
		// The bounds are inclusive: -55 gives 1, and -70 passes only the -75 test, giving 3.
		// Anything below -85 gives 5.
		if (rssi >= -55) {
			return 1;
		} else if (rssi >= -65) {
			return 2;
		} else if (rssi >= -75) {
			return 3;
		} else if (rssi >= -85) {
			return 4;
		}
		return 5;
	}
}
