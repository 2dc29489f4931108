/*
 * Queues work for the web page by posting runnable objects onto the WebView, so they run on its UI
 * thread rather than the caller's. The status-change request is skipped when the callback name is
 * null or empty.
 */
package cn.u360.lightapp.ui.webview;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 客户端调用Web接口
 */
public class ClientCallWebViewInterface {
	private final String TAG = "ClientCallWebViewInterface";
	WebView webView;

	public ClientCallWebViewInterface(WebView webView) {
		super();
		this.webView = webView;

	}

	/**
	 * web通知客户端APP状态改变， 客户端调用该接口获取最新应用信息（异步）
	 */
	public void clientAppStatusChange(String callBackMothod) {
		if (!TextUtils.isEmpty(callBackMothod)) {
			webView.post(new ClientAppStatusChangeRunnable(this, callBackMothod));
		}
	}

	/**
	 * 获取应用信息（异步），返回应用安装状态
	 */
	public void getAppInfos() {
		webView.post(new AppInfosRunnable(this));
	}

}
