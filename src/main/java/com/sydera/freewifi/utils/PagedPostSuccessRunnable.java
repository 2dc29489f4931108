/*
 * Passes the body PagedPostRunnable read from a 200 response to the callback's onSuccess, after
 * PagedPostRunnable posts it to FreeWifiApplication.HttpHandler.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class PagedPostSuccessRunnable implements Runnable {  
	  private final HttpCallBackInterface callBack;  
	  private final String result;  
	  PagedPostSuccessRunnable(PagedPostRunnable postRunnable,HttpCallBackInterface callBack,String result) {  
	    this.callBack = callBack;  
	    this.result = result; 
	  }  
	  public void run() {  
	    HttpUtils.notifyCallBack(callBack, true, result);
	  }  
	}
