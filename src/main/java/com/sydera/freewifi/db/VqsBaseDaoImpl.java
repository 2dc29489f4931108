/*
 * ORMLite DAO for VqsAppInfo with Integer ids. The table-config constructor lets the same entity
 * class be bound to a table other than the one its annotations name.
 */
package com.sydera.freewifi.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.sydera.freewifi.entity.VqsAppInfo;

import java.sql.SQLException;

public class VqsBaseDaoImpl extends BaseDaoImpl<VqsAppInfo, Integer> {

	public VqsBaseDaoImpl(ConnectionSource connectionSource, Class<VqsAppInfo> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public VqsBaseDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<VqsAppInfo> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
