package com.sydera.freewifi.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * 按表配置创建 Dao: 同一个类可以对应多张表, 所以不走 DaoManager 的按类缓存
 */
public class VqsManagerDao {

	/**
	 * BaseDaoImpl is abstract, hence the empty anonymous subclass. Every call builds a new DAO for
	 * the given table config.
	 */
	public static <T> Dao<T, Integer> createDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig)
			throws SQLException {
		return new BaseDaoImpl<T, Integer>(connectionSource, tableConfig) {
		};
	}
}
