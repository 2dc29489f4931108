/*
 * Callback that receives one raw string result.
 */
package com.sydera.freewifi.callback;

public interface GetNearByResultCallBack {
	void getNearByInfoString(String result);

}
