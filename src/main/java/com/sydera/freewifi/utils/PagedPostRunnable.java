/*
 * Sends one form POST on a pool thread. An optional page pair and the name/value parameters become
 * a UTF-8 encoded form body, which a fresh HttpUtils client sends. A PagedPost success, fail or
 * error runnable then carries the outcome to FreeWifiApplication.HttpHandler.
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

final class PagedPostRunnable implements Runnable {  
	  private final String url;  
	  private final String[] page;
	  private final String[] parameter; 
	  private final HttpCallBackInterface callBack;  
	  PagedPostRunnable(String url,String[] page , String[] parameter,
			  HttpCallBackInterface callBack) {  
	    this.url = url;  
	    this.page = page;
	    this.parameter = parameter;
	    this.callBack = callBack;
	  }  
	  public void run() {  
			try {
				HttpPost post = new HttpPost(url); 
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Any other page length, including null, adds no page pair; when one is added it
				// is the first field.
				if(page != null && page.length == 2){
					params.add(new BasicNameValuePair(page[0],page[1]));
				}
				if (parameter != null && parameter.length > 0) {
					// Reads the array as alternating names and values: ++i takes the value and the
					// loop step moves to the next name, so {"user","x","age","3"} gives user=x and
					// age=3; an odd length indexes past the end and ends in the error path.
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
						FreeWifiApplication.HttpHandler.post(new PagedPostSuccessRunnable(this,callBack, result));  
					}
				}else {
					 if (callBack != null) {
						 FreeWifiApplication.HttpHandler.post(new PagedPostFailRunnable(this,callBack));  
					 }
				 } 
				// the client is used once: its connection is closed here
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				LogUtils.showErrorMessage(e);
				if (callBack != null) {
					FreeWifiApplication.HttpHandler.post(new PagedPostErrorRunnable(this,callBack));  
				}
			} 
	  }  
	}
