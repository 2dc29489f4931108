/*
 * One scanned Wi-Fi network. ORMLite can store it as a row, and because it is Serializable it can
 * travel in Intent extras.
 */
package com.sydera.freewifi.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 扫描到的 WIFI 信息
 */
@DatabaseTable(tableName = "wifiinfos")
public class WiFiInfos implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String name;// SSID
	@DatabaseField
	private String pwd;
	@DatabaseField
	private String capabilities;
	@DatabaseField
	private int level;// RSSI

	/**
	 * ORMLite needs this no-argument constructor to build objects when it reads rows.
	 */
	public WiFiInfos() {
	}

	/**
	 * pwd is left null, and id stays 0 until ORMLite assigns one on insert.
	 */
	public WiFiInfos(String name, String capabilities, int level) {
		this.name = name;
		this.capabilities = capabilities;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public String getPwd() {
		return pwd;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public int getLevel() {
		return level;
	}
}
