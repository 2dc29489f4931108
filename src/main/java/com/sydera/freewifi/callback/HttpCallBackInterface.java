/*
 * Callback for a request: it gets the response body on success or an error identifier on failure.
 */
package com.sydera.freewifi.callback;

public interface HttpCallBackInterface {
	public void onSuccess(String result);
	public void onFailure(String errorID);
}
