/*
 * Runs one HTTP GET like GetRunnable, but can end the address with a page value. The segments and
 * pager form the URL, and a fresh HttpUtils client executes it. The outcome is posted to
 * FreeWifiApplication.HttpHandler as a PagedGet success, fail or error runnable.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class PagedGetRunnable implements Runnable {  
	  private final String url;  
	  private final String[] parameter; 
	  private final String pager;
	  private final HttpCallBackInterface callBack;  
	  PagedGetRunnable(String url,String[] parameter, String pager,HttpCallBackInterface callBack) {  
	    this.url = url;  
	    this.parameter = parameter;
	    this.pager = pager;
	    this.callBack = callBack;
	  }  
	  public void run() {  
		    try {
		  	 StringBuilder sb = new StringBuilder(url);
			 for(int i = 0,len = parameter == null ? 0 : parameter.length;i < len;i++){
				 sb.append(parameter[i]).append("_");
			 }
			 String tmp = null;
			 // A non-null pager keeps the last underscore and goes before .html, e.g. segments
			 // {"a"} and pager "2" give url+"a_2.html"; without segments it gives url+"2.html".
			 if(pager != null){
				 tmp = sb.append(pager).append(".html").toString();
			 }else if(parameter != null && parameter.length > 0){
				 tmp = sb.substring(0, sb.length() -1) + ".html";
			 }else{
				 tmp = sb.toString();
			 }
			 LogUtils.e("url", tmp);
			 HttpGet get = new HttpGet(tmp); 
			 HttpClient client = HttpUtils.getDefaultHttpClient();
			 HttpResponse response =client.execute(get);
			 if(response.getStatusLine().getStatusCode() == 200){
				 InputStream is = response.getEntity().getContent();
				 String result = HttpUtils.inStream2String(is);
				 if (callBack != null) {
					 FreeWifiApplication.HttpHandler.post(new PagedGetSuccessRunnable(this,callBack, result));  
				 }
			 }else {
			     if (callBack != null) {
					 FreeWifiApplication.HttpHandler.post(new PagedGetFailRunnable(this,callBack));  
				 }
			 } 
			 // the client is used once: its connection is closed here
			 client.getConnectionManager().shutdown();
		 } catch (Exception e) {
			 if (callBack != null) {
				 FreeWifiApplication.HttpHandler.post(new PagedGetErrorRunnable(this,callBack));  
			 }
			 LogUtils.showErrorMessage(e);
		 } 
		  
	  }  
	}
