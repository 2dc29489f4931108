/*
 * Base for request callbacks that shows a retry screen when a request fails and the list has
 * nothing to show. Subclasses set the loading view, URL, parameters, page or app id and list view.
 * On failure the loading view is set up with an open-network or reconnect message, depending on
 * connectivity. refresh and refreshNoNet set it up again with the stored page and parameters.
 */
package com.sydera.freewifi.callback;

import android.view.View;

import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.VqsBaseAdapter;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.NetState;
import com.sydera.freewifi.utils.NetWorkUtils;
import com.sydera.freewifi.utils.StringUtils;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.CustomListViewHeader;
import com.sydera.freewifi.view.NoWifiView;

/**
 * 服务器没有响应后所做的逻辑处理
 * 
 */
public abstract class HttpFailCallBack implements HttpCallBackInterface,
		NetChangeCallBack {
	protected int pagerIdOrAppId;
	protected NoWifiView loadingLayout;
	protected String url;
	/** refresh 使用的参数 */
	protected String[] params;
	protected VqsBaseAdapter<VqsAppInfo> mAdapter;
	protected int type;

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/** 请求从第几条开始 */
	protected int idOrPage;
	protected CustomListView mPullRefreshListView;

	@Override
	public void onFailure(String errorID) {
		// A failure while the adapter already holds rows is ignored, so loaded content stays
		// visible. A null adapter counts as empty.
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			// The retry asks again for the page that failed.
			idOrPage = pagerIdOrAppId;
			NetState isConnect = NetWorkUtils.isConnected(FreeWifiApplication
					.getInstance());
			// With no network the retry view gets mode 1 and no callback; otherwise it gets mode 2
			// with this object as the callback.
			if (NetState.NET_NO == isConnect) {
				loadingLayout.init(R.string.vqs_open_network, 1,
						mPullRefreshListView, null,
						String.valueOf(idOrPage), params);
			} else {
				loadingLayout.init(R.string.vqs_reconnect_network, 2,
						mPullRefreshListView, this,
						String.valueOf(idOrPage), params);
			}
			loadingLayout.setNetExceptionVisibility(View.VISIBLE);
			loadingLayout.setLoadingVisibility(View.GONE);
		}
	}

	/**
	 * 设置请求结束后view状态变化
	 * @param res 显示文字
	 */
	protected void setUpdateView(int res){
		// Needs mPullRefreshListView to be set. It finishes the header with the resource text and
		// resets the header's visible height.
		CustomListViewHeader view = mPullRefreshListView.getHeadLayout();
		view.finishView(StringUtils.valueOf(view.getContext(), res));
		view.invalidate();
		mPullRefreshListView.resetVisibleHeaderHeight();
	}

	@Override
	public void refresh() {
		loadingLayout.init(R.string.vqs_reconnect_network, 2, null, this,
				String.valueOf(idOrPage), params);
	}

	@Override
	public void refreshNoNet() {
		loadingLayout.init(R.string.vqs_open_network, 1, null, this,
				String.valueOf(idOrPage), params);
	}
}
