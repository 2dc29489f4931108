/*
 * Passes a failure with an empty result to the callback; PagedGetRunnable posts it when the
 * response status is anything but 200.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class PagedGetFailRunnable implements Runnable {  
	  private final HttpCallBackInterface callBack;  
	  PagedGetFailRunnable(PagedGetRunnable getRunnable,HttpCallBackInterface callBack) {  
	    this.callBack = callBack;  
	  }  
	  @Override
	  public void run() {  
	    HttpUtils.notifyCallBack(callBack,false,"");  
	  }  
	}
