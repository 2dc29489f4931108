/*
 * Delivers the body PostRunnable read from a 200 response to the callback's onSuccess, after
 * PostRunnable posts it to FreeWifiApplication.HttpHandler.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class PostSuccessRunnable implements Runnable {  
	  private final HttpCallBackInterface callBack;  
	  private final String result;  
	  PostSuccessRunnable(PostRunnable postRunnable,HttpCallBackInterface callBack,String result) {  
	    this.callBack = callBack;  
	    this.result = result;
	  }  
	  public void run() {  
	    HttpUtils.notifyCallBack(callBack, true, result);
	  }  
	}
