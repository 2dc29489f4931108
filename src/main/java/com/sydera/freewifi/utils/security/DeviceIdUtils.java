/*
 * Hashes the device's ANDROID_ID with MD5 into lowercase hex. The package-visible md5 helper is
 * also used by InitUtils.
 */
package com.sydera.freewifi.utils.security;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class DeviceIdUtils {

	/** 设备 ANDROID_ID 的 MD5 */
	public static String getDeviceHash(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID is hashed as an empty string instead of failing.
		return md5(androidId == null ? "" : androidId);
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte to two digits, so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The checked lookup and encoding exceptions are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
