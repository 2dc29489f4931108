/*
 * Stand-in for the map SDK's initializer (the SDK is not served by any registry). The app only
 * calls initialize; there is no map to set up here.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
