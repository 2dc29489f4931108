/*
 * Passes a single string result back to the caller through success.
 */
package com.sydera.freewifi.callback;

public interface SendScanResultToVqsServerWantToGetSomeNumCallBack {

	public void success(String numString);

}
