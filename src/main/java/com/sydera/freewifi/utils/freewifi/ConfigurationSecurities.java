/*
 * Builds a WifiConfiguration for a scanned network and has WifiManager add it and connect to it.
 * The key setup is chosen from the network's capabilities text: a WPA pre-shared key, a WEP key in
 * slot 0, or no key. The id of the added network is returned to the caller.
 */
package com.sydera.freewifi.utils.freewifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.sydera.freewifi.entity.WiFiInfos;

/**
 * 按网络的加密方式(WPA/WPA2、WEP 或开放)生成配置并连接
 */
public class ConfigurationSecurities {

	public static ConfigurationSecurities newInstance() {
		return new ConfigurationSecurities();
	}

	public int connectToNewNetwork(Context context, WifiManager wifiManager, WiFiInfos wifi, String password) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiManager expects ASCII SSIDs and keys in double quotes, hence the wrapping here and
		// on the keys below.
		config.SSID = "\"" + wifi.getName() + "\"";
		// A null capabilities string is treated as empty, which falls through to the open-network
		// branch.
		String capabilities = wifi.getCapabilities() == null ? "" : wifi.getCapabilities();
		// WPA is tested first, so a text naming both WPA and WEP gets the pre-shared key setup.
		// WPA2 entries also contain "WPA".
		if (capabilities.contains("WPA")) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (capabilities.contains("WEP")) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// Both open and shared authentication are allowed for WEP.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		// addNetwork returns the new network id, or -1 when the system refuses the configuration.
		// enableNetwork with true also disables the other networks, so this one is tried.
		int networkId = wifiManager.addNetwork(config);
		wifiManager.enableNetwork(networkId, true);
		return networkId;
	}
}
