/*
 * Wraps a native library named "security". The static block tries to load it once and records
 * success in a flag. encryptString sends non-empty input through the native init call only when
 * that load worked, and otherwise returns the input unchanged.
 */
package com.qihoo.freewifi.utils;

import android.content.Context;

public class SecurityUtils {

	private static boolean libraryLoaded = false;
	
	 static {
	        try {
	        	System.loadLibrary("security");
	        	libraryLoaded = true;
	        } catch (Throwable e) {
	        	e.printStackTrace();
	        }
	 }
	 
	 public static String encryptString(Context context, String s) {
		 // Null is treated as the empty string, which is returned as is without reaching native
		 // code.
		 if (s == null) {
			 s = "";
		 }
		 
		 if(!s.equals("") && libraryLoaded) {
			 s = init(context, s, "", false);
		 }
		 return s;
	 }
	 	
	 public static native String init(Context context, String host, String key, boolean disable);
	 public static native String initnew(Context context, String host, String key, boolean disable);
	 public static native String sign(Context context, String string, String key, boolean disable);
	 
}
