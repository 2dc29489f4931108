/*
 * Sends one form POST on a pool thread. Name/value parameters become a UTF-8 encoded form body,
 * which a fresh HttpUtils client sends. A Post success, fail or error runnable then carries the
 * outcome to FreeWifiApplication.HttpHandler.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

final class PostRunnable implements Runnable {  
	  private final String url;  
	  private final String[] parameter; 
	  private final HttpCallBackInterface callBack;  
	  PostRunnable(String url,String[] parameter,HttpCallBackInterface callBack) {  
	    this.url = url;  
	    this.parameter = parameter;
	    this.callBack = callBack;
	  }  
	  public void run() {  
	    try {
			HttpPost post = new HttpPost(url); 
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A null or empty array still sends a POST, with an empty form body.
			if (parameter != null && parameter.length > 0) {
				// Pairs alternate names and values: ++i reads the value and the loop step moves to
				// the next name, so {"id","7"} sends id=7; an odd length indexes past the end and
				// lands in the catch.
				for (int i = 0,len = parameter.length; i < len; i++) {
					params.add(new BasicNameValuePair(parameter[i],
							parameter[++i]));
				}
			}
			HttpEntity formEntity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			post.setEntity(formEntity);
			HttpClient client = HttpUtils.getDefaultHttpClient();
			HttpResponse response =client.execute(post);
			if(response.getStatusLine().getStatusCode() == 200){
				InputStream is = response.getEntity().getContent();
				String result = HttpUtils.inStream2String(is);
				if (callBack != null) {
					FreeWifiApplication.HttpHandler.post(new PostSuccessRunnable(this,callBack, result));  
				}
			}else {
				 if (callBack != null) {
					 FreeWifiApplication.HttpHandler.post(new PostFailRunnable(this,callBack));  
				 }
			 } 
			// the client is used once: its connection is closed here
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			// Posted even with a null callback, which notifyCallBack then ignores.
			FreeWifiApplication.HttpHandler.post(new PostErrorRunnable(this,callBack));  
			// Unlike the other runnables, this one only prints errors to standard error and does
			// not pass them to LogUtils.
			e.printStackTrace();
		} 
	  }  
	}
