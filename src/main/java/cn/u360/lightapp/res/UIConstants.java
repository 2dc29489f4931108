/*
 * Holds the fixed version code and version name as compile-time constants.
 */
package cn.u360.lightapp.res;

public class UIConstants {
	public static class Version {
		public static final long versionCode = 2010;
		public static final String versionName = "2.0.1.0";
	}
}
