/*
 * Small helpers for deleting, checking and preparing file paths. They all return quietly on null
 * input or on a failed delete.
 */
package com.sydera.freewifi.utils;

import java.io.File;

public class FileUtils {

	/** 删除目录下以包名开头的安装包 */
	public static void deleteApkFiles(String dir, String packName) {
		File[] files = new File(dir).listFiles();
		if (files == null || packName == null) {
			return;
		}
		for (File file : files) {
			// This is a prefix match, so packName "com.a" also deletes the files of "com.ab".
			if (file.getName().startsWith(packName)) {
				file.delete();
			}
		}
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/** 扩展名, 带点; 没有时为空串 */
	public static String getLastName(String fileName) {
		if (fileName == null || fileName.lastIndexOf(".") == -1) {
			return "";
		}
		// Uses the last dot, so "a.tar.gz" gives ".gz".
		return fileName.substring(fileName.lastIndexOf("."));
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isFileExists(String path, long size) {
		// True only when the length equals size exactly, so a partly written file fails the check.
		return isFileExists(path) && new File(path).length() == size;
	}

	public static void isParentFileExists(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
