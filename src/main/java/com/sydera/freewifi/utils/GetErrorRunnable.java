/*
 * Delivers a failure with an empty result to the callback; GetRunnable posts it when its request
 * throws an exception.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class GetErrorRunnable implements Runnable{  
	private final HttpCallBackInterface callBack;  
	  GetErrorRunnable(GetRunnable getRunnable,HttpCallBackInterface callBack) {  
	    this.callBack = callBack;  
	  }  
	  @Override
      public void run() { 
		  HttpUtils.notifyCallBack(callBack,false,"");  
	  }  
	}
