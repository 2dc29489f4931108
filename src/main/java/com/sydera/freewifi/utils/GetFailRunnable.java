/*
 * Reports a failure with an empty string to the callback; GetRunnable posts it when the status
 * code is not 200.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class GetFailRunnable implements Runnable {  
	  private final HttpCallBackInterface callBack;  
	  GetFailRunnable(GetRunnable getRunnable,HttpCallBackInterface callBack) {  
	    this.callBack = callBack;  
	  }  
	  public void run() {  
	    HttpUtils.notifyCallBack(callBack,false,"");  
	  }  
	}
