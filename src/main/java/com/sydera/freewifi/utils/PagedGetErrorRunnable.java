/*
 * Passes a failure with an empty result to the callback; PagedGetRunnable posts it when building
 * or executing its request throws.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class PagedGetErrorRunnable implements Runnable{  
	private final HttpCallBackInterface callBack;  
	  PagedGetErrorRunnable(PagedGetRunnable getRunnable,HttpCallBackInterface callBack) {  
	    this.callBack = callBack;  
	  }  
	  @Override
      public void run() { 
		  HttpUtils.notifyCallBack(callBack,false,"");  
	  }  
	}
