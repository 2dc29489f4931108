/*
 * Reports a failure with an empty string to the callback; PostRunnable posts it for any status
 * other than 200.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class PostFailRunnable implements Runnable {  
	  private final HttpCallBackInterface callBack;  
	  PostFailRunnable(PostRunnable postRunnable,HttpCallBackInterface callBack) {  
	    this.callBack = callBack;  
	  }  
	  public void run() {  
	    HttpUtils.notifyCallBack(callBack,false,"");  
	  }  
	}
