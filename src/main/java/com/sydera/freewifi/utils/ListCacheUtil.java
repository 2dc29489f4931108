/*
 * Caches pages of app lists in SQLite through the VqsDBUtils singleton. Each list is tagged with
 * its type when written, read back one page of ten at a time, and cleared either by type or by
 * whole table.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.db.DatabaseHelper;
import com.sydera.freewifi.db.VqsDBUtils;
import com.sydera.freewifi.entity.VqsAppInfo;

import java.util.List;

/**
 * 列表缓存: 每种类型一张表, 每页 10 条. 类型小于 0 的列表依赖参数, 不缓存
 */
public class ListCacheUtil {
	/** 推荐列表 */
	public static final int RECOMMEND_TYPE = 1;
	/** 广告栏 */
	public static final int BANNER_TYPE = 4;
	private static final int PAGE_SIZE = 10;

	/** 启动时清缓存在 FreeWifiApplication.db 赋值之前, 所以直接取单例 */
	private static VqsDBUtils db() {
		return VqsDBUtils.getInstance(FreeWifiApplication.getInstance());
	}

	/**
	 * Only BANNER_TYPE goes to the banner table; every other non-negative type, including
	 * RECOMMEND_TYPE, shares the recommend table and is told apart by its json type.
	 */
	private static String getTableName(int type) {
		return type == BANNER_TYPE ? DatabaseHelper.BannerCache : DatabaseHelper.RecommendCacheData;
	}

	public static void setInfoToSqlite(List<VqsAppInfo> list, int type) throws Exception {
		if (type < 0 || list == null) {
			return;
		}
		for (VqsAppInfo info : list) {
			// The type stamped here is what getCacheData and deleteCacheData filter on later.
			info.setJsontype(type);
			db().addMessage(getTableName(type), info);
		}
	}

	public static <T> List<T> getInfoFromSqlite(int type, int page, Class<T> mClass) throws Exception {
		if (type < 0) {
			return null;
		}
		return db().getCacheData(getTableName(type), type, page, mClass, PAGE_SIZE);
	}

	public static void deleteFromBase(String tableName, Class<?> mClass) throws Exception {
		// mClass needs an accessible no-argument constructor, because newInstance is called on it.
		db().deleteMessageAll(tableName, mClass.newInstance());
	}

	public static void deleteJsonTypeTable(int type) throws Exception {
		if (type >= 0) {
			db().deleteCacheData(getTableName(type), VqsAppInfo.class, type);
		}
	}
}
