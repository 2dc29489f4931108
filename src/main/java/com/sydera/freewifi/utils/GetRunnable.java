/*
 * Runs one HTTP GET on a pool thread. It turns the base URL and path segments into a page address
 * and executes it with a fresh client from HttpUtils. It then posts a success, fail or error
 * runnable to FreeWifiApplication.HttpHandler, so the callback is not called from this thread.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class GetRunnable implements Runnable {  
	  private final String url;  
	  private final String[] parameter; 
	  private final HttpCallBackInterface callBack;  
	  GetRunnable(String url,String[] parameter,HttpCallBackInterface callBack) {  
	    this.url = url;  
	    this.parameter = parameter;
	    this.callBack = callBack;
	  }  
	  public void run() {  
			 try {
				 StringBuilder sb = new StringBuilder(url);
				 // Each segment gets a trailing underscore; a null array counts as empty.
				 for(int i = 0,len = parameter == null ? 0 : parameter.length;i < len;i++){
					 sb.append(parameter[i]).append("_");
				 }
				 String tmp = null;
				 if(parameter != null && parameter.length > 0){
					 tmp = sb.substring(0, sb.length() -1) + ".html";
				 }else{
					 tmp = sb.toString();
				 }
				 HttpGet get = new HttpGet(tmp); 
				 LogUtils.e("url", tmp);
				 HttpClient client = HttpUtils.getDefaultHttpClient();
				 HttpResponse response =client.execute(get);
				 // Only 200 counts as success; every other status, including other 2xx codes,
				 // takes the fail path.
				 if(response.getStatusLine().getStatusCode() == 200){
					 InputStream is = response.getEntity().getContent();
					 String result = HttpUtils.inStream2String(is);
					 if (callBack != null) {
						 FreeWifiApplication.HttpHandler.post(new GetSuccessRunnable(this,callBack, result));  
					 }
				 }else {
					 if (callBack != null) {
						 FreeWifiApplication.HttpHandler.post(new GetFailRunnable(this,callBack));  
					 }
				 } 
				 // the client is used once: its connection is closed here
				 client.getConnectionManager().shutdown();
			 } catch (Exception e) {
				 if (callBack != null) {
				     FreeWifiApplication.HttpHandler.post(new GetErrorRunnable(this,callBack));  
				 }
				 LogUtils.showErrorMessage(e);
			 } 
	  }  
	}
