/*
 * Makes a random 16-character hex value from v0 and a SecureRandom long. It signs v0, that value
 * and m2 by hashing them with DeviceIdUtils.md5.
 */
package com.sydera.freewifi.utils.security;

import android.content.Context;

import java.security.SecureRandom;

public class InitUtils {

	/** 启动时间对应的随机数 */
	public static String nance(Context context, String v0) {
		return DeviceIdUtils.md5(v0 + ":" + new SecureRandom().nextLong()).substring(0, 16);
	}

	/** v0, nance 与 m2 的签名 */
	public static String getSign(Context context, String v0, String nance, String m2) {
		// The three parts are joined with no separator before hashing.
		return DeviceIdUtils.md5(v0 + nance + m2);
	}
}
