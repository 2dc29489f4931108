/*
 * Exposes methods that page JavaScript can call. Most of them turn the request into a Message on
 * the Handler given at construction, so the real work runs on that Handler's thread instead of the
 * JavaScript bridge thread. The request argument travels in the Message's obj field; the button
 * position uses arg1 instead. openApp, downloadApp, pauseDownload, resumeDownload, openPage and
 * getAppInfosCallback do nothing when their argument is null or empty or the handler is null.
 * getSystemInfo and getAppStatus answer directly without using the Handler.
 */
package cn.u360.lightapp.ui.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.u360.lightapp.bean.SystemInfo;
import cn.u360.lightapp.util.Util;

/**
 * WebView调用客户端接口
 * 
 * 该类所有方法是运行在WebView的子线程，不可以直接操作主线程
 */
public class WebViewCallClientInterface {
	private Context context;// 上下文对象
	/**
	 * Receives every message built here; when it is null, all senders except
	 * callClientAppStatusChange become no-ops.
	 */
	private Handler handler;

	/**
	 * The what codes from 201 to 211 that the Handler's owner switches on; they must stay distinct
	 * from any other codes that Handler uses.
	 */
	public static final int MSG_WEB_OPEN_APP = 201;// 客户端启用web传上来的包名
	public static final int MSG_WEB_START_DOWNLOAD_APP = 202;// web传上来的应用ID，客户端执行启动下载
	public static final int MSG_WEB_PAUSE_DOWNLOAD_APP = 203;// web传上来的应用ID，客户端执行暂停下载
	public static final int MSG_WEB_RESUME_DOWNLOAD_APP = 204;// web传上来的应用ID，客户端执行恢复下载操作
	public static final int MSG_WEB_DOWNLOAD_APP_ARRAY = 205;// web传上来的应用ID数组json数据，客户端获取这些数据的最新状态并返回给web

	public static final int MSG_WEB_OPEN_URL = 206; // web传上来的URL，客户端打开指定的URL访问

	public static final int MSG_WEB_SHOW_DOWNLOAD_BTN = 207;// 网页提交的下载按钮数量,客户端收到后显示缓存的应用安装包下载进度信息

	public static final int MSG_WEB_CHANGE_APP_STATUS = 208;// web应用状态改变触发

	public static final int MSG_WEB_CALL_CHANGE_APP_STATUS = 209;// 网页调用客户端应用状态改变通知，客户端执行web方法通知web

	public static final int MSG_AD_TOUCH_START = 210;// 当广告滚动时通知，停止轮播
	public static final int MSG_WEB_AD_TOUCH_END = 211;// 当广告不滚动时通知，启动轮播

	public WebViewCallClientInterface(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 获取系统信息，返回经过转换的设备ID，获取失败时为空字符串
	 */
	@JavascriptInterface
	public SystemInfo getSystemInfo() {
		// Any failure leaves deviceId as an empty string instead of reaching the page. Examples
		// are a SecurityException when the phone-state permission is missing, or a null service.
		SystemInfo systemInfo = new SystemInfo();
		try {
			systemInfo.deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			// The raw ID is replaced by the Util.stringToMD5 result before returning, so the page
			// only sees the converted value.
			systemInfo.deviceId = Util.stringToMD5(systemInfo.deviceId);
		} catch (Exception e) {
			systemInfo.deviceId = "";
		}
		return systemInfo;
	}

	/**
	 * 获取应用信息（异步），返回应用安装状态
	 * 
	 * @param pkgs
	 */
	@JavascriptInterface
	public void getAppInfosCallback(String pkgs) {
		// obtainMessage takes a pooled Message already aimed at this handler, and sendMessage
		// queues it and returns at once, so this method returns before the package list is
		// handled.
		if (!TextUtils.isEmpty(pkgs) && handler != null) {
			// 发送消息到Handler
			Message msg = handler.obtainMessage(MSG_WEB_DOWNLOAD_APP_ARRAY);
			msg.obj = pkgs;
			handler.sendMessage(msg);

		}
	}

	/**
	 * 打开应用
	 * 
	 * @param pkg
	 */
	@JavascriptInterface
	public void openApp(String pkg) {
		if (!TextUtils.isEmpty(pkg) && handler != null) {
			// 发送消息到Handler

			Message msg = handler.obtainMessage(MSG_WEB_OPEN_APP);
			msg.obj = pkg;
			handler.sendMessage(msg);

		}
	}

	/**
	 * 执行下载app id
	 * 
	 * @param json
	 *            app 信息
	 */
	@JavascriptInterface
	public void downloadApp(String json) {
		// The JSON is forwarded unparsed; nothing here checks its shape.
		if (!TextUtils.isEmpty(json) && handler != null) {
			// app数据捕获发送到handler
			Message body = handler.obtainMessage(MSG_WEB_START_DOWNLOAD_APP);
			body.obj = json;
			handler.sendMessage(body);

		}
	}

	/**
	 * 暂停下载文件
	 * 
	 * @param appId
	 */
	@JavascriptInterface
	public void pauseDownload(String appId) {
		if (!TextUtils.isEmpty(appId) && handler != null) {
			Message body = handler.obtainMessage(MSG_WEB_PAUSE_DOWNLOAD_APP);
			body.obj = appId;
			handler.sendMessage(body);

		}
	}

	/**
	 * 恢复下载
	 * 
	 * @param appId
	 */
	@JavascriptInterface
	public void resumeDownload(String appId) {
		if (!TextUtils.isEmpty(appId) && handler != null) {
			// 恢复下载数据到handler
			Message msg = handler.obtainMessage(MSG_WEB_RESUME_DOWNLOAD_APP);
			msg.obj = appId;
			handler.sendMessage(msg);

		}
	}

	/**
	 * 打开一个页面链接
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void openPage(String url) {
		if (!TextUtils.isEmpty(url) && handler != null) {
			Message msg = handler.obtainMessage(MSG_WEB_OPEN_URL);
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取应用当前下载状态，始终返回空字符串
	 * 
	 * @param downloadUrl
	 */
	@JavascriptInterface
	public String getAppStatus(String downloadUrl) {
		downloadUrl = "";
		return downloadUrl;
	}

	/**
	 * 网页提交的下载按钮数量，客户端收到后请显示缓存的应用安装包下载进度信息
	 */
	@JavascriptInterface
	public void showDownloadBtn(String position, String downloadUrl) {
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_WEB_SHOW_DOWNLOAD_BTN);
			// Integer.valueOf throws NumberFormatException for a null or non-numeric position. For
			// example, "2" becomes arg1 = 2, but "two" throws before any message is sent.
			msg.arg1 = Integer.valueOf(position);
			msg.obj = downloadUrl;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 当广告滚动时通知，停止轮播
	 */
	@JavascriptInterface
	public void onAdPagerTouchStart() {
		if (handler != null) {
			// Only the what code is sent; no argument is attached.
			Message body = handler.obtainMessage(MSG_AD_TOUCH_START);
			handler.sendMessage(body);

		}
	}
	
	/**
	 * 当广告不滚动时通知，启动轮播
	 */
	@JavascriptInterface
	public void onAdPagerTouchEnd() {
		if (handler != null) {
			Message body = handler.obtainMessage(MSG_WEB_AD_TOUCH_END);
			handler.sendMessage(body);

		}
	}
	/**
	 * 网页调用客户端，应用状态改变通知，客户端在触发该事件时，请执行网页方法“clientAppStatusChange”通知网页
	 */
	@JavascriptInterface
	public void callClientAppStatusChange() {
		// Unlike the other senders, this one requires handler to be non-null. The message carries
		// no payload.
		Message body = handler.obtainMessage(MSG_WEB_CALL_CHANGE_APP_STATUS);
		handler.sendMessage(body);
	}

}
