/*
 * Callback that receives one raw string result.
 */
package com.sydera.freewifi.callback;

public interface GetDhidResultCallBack {
	void getDhidInfoString(String result);
}
