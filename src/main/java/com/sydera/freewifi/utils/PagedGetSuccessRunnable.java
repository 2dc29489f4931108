/*
 * Delivers the body PagedGetRunnable read from a 200 response to the callback's onSuccess, once
 * PagedGetRunnable has posted it to FreeWifiApplication.HttpHandler.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class PagedGetSuccessRunnable implements Runnable {  
	  private final HttpCallBackInterface callBack;  
	  private final String result;  
	  PagedGetSuccessRunnable(PagedGetRunnable getRunnable,HttpCallBackInterface callBack,String result) {  
	    this.callBack = callBack;  
	    this.result = result; 
	  }  
	  @Override
	  public void run() {  
	    HttpUtils.notifyCallBack(callBack, true, result);
	  }  
	}
