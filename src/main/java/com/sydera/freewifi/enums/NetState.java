/*
 * Kinds of network connection; the receivers compare them by identity, not by number.
 */
package com.sydera.freewifi.enums;

import java.io.Serializable;

public enum NetState implements Serializable{
	NET_NO(-1), NET_2G(2), NET_3G(3), NET_4G(4), NET_WIFI(1), NET_UNKNOWN(0);

	private NetState(int state) {
	}
}
