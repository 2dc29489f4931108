/*
 * Queries and deletes download records through the shared FreeWifiApplication.vqsAppDao. A lookup
 * returns the records of one jsontype keyed by appID. Both delete methods remove the rows that
 * match a package name and a jsontype.
 */
package com.sydera.freewifi.db;

import android.util.SparseArray;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.LogUtils;

import java.util.List;

/**
 * 下载记录(vqsappinfo 表)的查询与删除
 */
public class DBUtils {

	/** 指定 jsontype 的下载记录, 以 appID 为键 */
	public static SparseArray<VqsAppInfo> findAllListSpArray(Class<VqsAppInfo> mClass, int jsontype) {
		SparseArray<VqsAppInfo> array = new SparseArray<VqsAppInfo>();
		List<VqsAppInfo> list = FreeWifiApplication.vqsAppDao.queryForEq("jsontype", jsontype);
		for (VqsAppInfo info : list) {
			// If two records share an appID, the later one in query order replaces the earlier one
			// in the array.
			array.put(info.getAppID(), info);
		}
		return array;
	}

	public static void deletByPackageName(Class<VqsAppInfo> mClass, String packName, int jsontype) {
		delete(jsontype, packName);
	}

	public static void deleteChildDownByJsonTypeAndPackageName(Class<VqsAppInfo> mClass, int jsontype, String packName) {
		delete(jsontype, packName);
	}

	/**
	 * A row must match both packName and jsontype. Errors are logged and swallowed, so callers
	 * cannot tell whether anything was deleted.
	 */
	private static void delete(int jsontype, String packName) {
		try {
			DeleteBuilder<VqsAppInfo, Integer> builder = FreeWifiApplication.vqsAppDao.deleteBuilder();
			builder.where().eq("packName", packName).and().eq("jsontype", jsontype);
			builder.delete();
		} catch (Exception e) {
			LogUtils.showErrorMessage(e);
		}
	}
}
