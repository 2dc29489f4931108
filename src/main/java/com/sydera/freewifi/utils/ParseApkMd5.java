/*
 * Hashes a file's whole content with MD5, reading it in 8 KB chunks so large files need not fit in
 * memory.
 */
package com.sydera.freewifi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ParseApkMd5 {

	/** 文件的 MD5, 小写十六进制; 读取失败时为空串 */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// The mask turns each signed byte into the range 0 to 255, so -1 is written as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		} finally {
			// A failure to close is only logged, and the hash already computed is still returned.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				LogUtils.showErrorMessage(e);
			}
		}
	}
}
