/*
 * Opens the local SQLite database through ORMLite and creates the VqsAppInfo and WiFiInfos tables
 * the first time the database is created. The cache table names are plain string constants and are
 * not created here.
 */
package com.sydera.freewifi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.entity.WiFiInfos;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "freewifi.db";
	/**
	 * Raising this number makes the platform call onUpgrade on existing databases instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	/** 列表缓存表名 */
	public static final String RecommendCacheData = "RecommendCacheData";
	public static final String NewCacheData = "NewCacheData";
	public static final String RankListCacheData = "RankListCacheData";
	public static final String BannerCache = "BannerCache";
	public static final String ClassCacheData = "ClassCacheData";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// onCreate cannot throw SQLException, so a failed table creation is rethrown unchecked and
		// opening the database fails.
		try {
			TableUtils.createTable(connectionSource, VqsAppInfo.class);
			TableUtils.createTable(connectionSource, WiFiInfos.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
