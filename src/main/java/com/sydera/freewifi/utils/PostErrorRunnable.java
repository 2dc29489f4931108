/*
 * Reports a failure with an empty string to the callback; PostRunnable posts it whenever its
 * request throws.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.callback.HttpCallBackInterface;

final class PostErrorRunnable implements Runnable{  
	private final HttpCallBackInterface callBack;  
	  PostErrorRunnable(PostRunnable postRunnable,HttpCallBackInterface callBack) {  
	    this.callBack = callBack;  
	  }  
	  @Override
       public void run() { 
			 HttpUtils.notifyCallBack(callBack,false,"");  
	  }  
	}
