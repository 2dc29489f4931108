/*
 * Gives the callback a failure with an empty string; PagedPostRunnable posts it when building or
 * sending its request throws.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class PagedPostErrorRunnable implements Runnable{  
	private final HttpCallBackInterface callBack;  
	  PagedPostErrorRunnable(PagedPostRunnable postRunnable,HttpCallBackInterface callBack) {  
	    this.callBack = callBack;  
	  }  
	  @Override
        public void run() { 
			  HttpUtils.notifyCallBack(callBack,false,"");  
	  }  
	}
