/*
 * Entry points for asynchronous HTTP: get and post wrap their arguments in a GET or POST runnable
 * and run it on FreeWifiApplication's load thread pool, returning at once. Those runnables build
 * clients from the shared params here, read bodies with inStream2String and report back through
 * notifyCallBack.
 */
package com.sydera.freewifi.utils;

import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 使用 HttpClient 方式 请求网络
 * 
 */
public class HttpUtils {
	private static HttpParams params = null;
	static {
		params = new BasicHttpParams();
		// Waits up to 5 s for a connection from the manager, 15 s to connect and 5 s between
		// socket reads; the charset is only the default for content that sets none, and the post
		// runnables pass UTF-8 for their forms.
		ConnManagerParams.setTimeout(params, 5000);
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
	}

	public static HttpClient getDefaultHttpClient() {
		// Returns a new client on each call, so each request gets its own connection manager,
		// which the runnables shut down after use.
		return new DefaultHttpClient(params);
	}

	/**
	 * post 请求
	 * 
	 * @param url
	 *             地址
	 * @param callBack
	 *             回调
	 * @param parameter
	 *            参数
	 */
	public static void post(String url, HttpCallBackInterface callBack, String... parameter) {
		FreeWifiApplication.getLoadThreadPool().execute(
				new PostRunnable(url, parameter, callBack));
	}

	/**
	 * post 请求
	 * 
	 * @param url
	 * @param callBack
	 * @param page
	 *             分页参数
	 * @param parameter
	 *             参数
	 */
	public static void post(String url, HttpCallBackInterface callBack,String[] page ,String... parameter) {
		// page is sent as the first form pair, and only when it has exactly two elements.
		FreeWifiApplication.getLoadThreadPool().execute(
				new PagedPostRunnable(url, page ,parameter, callBack));
	}

	/**
	 * get 请求
	 * 
	 * @param url
	 * @param callBack
	 * @param parameter
	 */
	public static void get(String url, HttpCallBackInterface callBack,String... parameter) {
		FreeWifiApplication.getLoadThreadPool().execute(
				new GetRunnable(url, parameter,callBack));
	}
	
	/**
	 * get 请求
	 * 
	 * @param url
	 * @param callBack
	 * @param parameter
	 */
	public static void get(String url, String pager, HttpCallBackInterface callBack,String... parameter) {
		// pager comes before the callback here but after the segments in PagedGetRunnable's
		// constructor.
		FreeWifiApplication.getLoadThreadPool().execute(
				new PagedGetRunnable(url, parameter, pager, callBack));
	}
	

	static void notifyCallBack(HttpCallBackInterface callBack, boolean isSuccess,
			String result) {
		if (callBack != null) {
			if (isSuccess) {
				callBack.onSuccess(result);
			} else {
				callBack.onFailure(result);
			}
		}
	}

	public static String inStream2String(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024 * 4];
		int len = 0;
		// Copies in 4 KB chunks until read returns -1 and decodes with the platform default
		// charset; the stream is not closed here.
		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		return new String(baos.toByteArray());
	}

	/**
	 * Returns par1 unchanged when par2 is null, par2 itself when par1 is null, and otherwise a new
	 * array, e.g. {"k","v"} and {"p","1"} give {"k","v","p","1"}.
	 */
	public static String[] addArraysParameter(String[] par1, String... par2) {
		if (par2 != null) {
			if (par1 == null) {
				par1 = par2;
			} else {
				List<String> tmp = new ArrayList<String>();
				tmp.addAll(Arrays.asList(par1));
				tmp.addAll(Arrays.asList(par2));
				par1 = tmp.toArray(new String[tmp.size()]);
			}
		}
		return par1;
	}
}
