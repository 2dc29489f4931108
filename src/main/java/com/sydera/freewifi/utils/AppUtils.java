/*
 * Package helpers: opening the installer for a downloaded file, checking for and launching
 * installed packages, and reading a package name from an archive.
 */
package com.sydera.freewifi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sydera.freewifi.entity.VqsAppInfo;

import java.io.File;

public class AppUtils {

	/** 打开安装界面安装下载好的文件 */
	public static void installApp(Context context, VqsAppInfo app) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context passed in may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(app.getFileSavePath())), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean isAppInstall(PackageManager pm, String packageName) {
		return queryPackageInfo(pm, packageName) != null;
	}

	/**
	 * Returns null for a null name or for a package that is not installed, so isAppInstall gives
	 * false for both instead of throwing.
	 */
	public static PackageInfo queryPackageInfo(PackageManager pm, String packageName) {
		if (packageName == null) {
			return null;
		}
		try {
			return pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void startAPP(String packageName, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package without a launcher activity has no launch intent, and then nothing happens.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 从安装包读出包名 */
	public static VqsAppInfo getApkFileInfo(String path, Context context, VqsAppInfo app) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		// If the archive cannot be parsed, app comes back unchanged. It is always the same object
		// that was passed in.
		if (info != null) {
			app.setPackName(info.packageName);
		}
		return app;
	}
}
