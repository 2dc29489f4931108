/*
 * Loads an app's detail fields for a content fragment. On a response whose error field is 0 it
 * merges the response map into the stored app, shows the header view, hides the loading and error
 * views and passes the app to the fragment to build its tabs. The handler turns message codes 1 to
 * 5 into toasts on the fragment's activity.
 */
package com.sydera.freewifi.callback;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.fragment.ContentBaseFragment;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.ToastUtil;
import com.sydera.freewifi.view.NoWifiView;

import java.util.Map;

public class HttpContentCallBack extends HttpFailCallBack {
	private ContentBaseFragment fragment;
	private VqsAppInfo app;
	private View headView;
	/**
	 * The no-argument Handler runs on the looper of the thread that builds this callback, and
	 * codes outside 1 to 5 are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showInfo(fragment.getActivity(),
						R.string.vqs_gift_please_login);
				break;
			case 2:
				ToastUtil.showInfo(fragment.getActivity(),
						R.string.vqs_gift_please_login_from_phone);
				break;
			case 3:
				ToastUtil.showInfo(fragment.getActivity(),
						R.string.vqs_gift_has_no_gift);
				break;
			case 4:
				ToastUtil.showInfo(fragment.getActivity(),
						R.string.vqs_gift_is_get);
				break;
			case 5:
				ToastUtil.showInfo(fragment.getActivity(),
						R.string.vqs_gift_no_gift);
				break;
			default:
				break;
			}
		};
	};

	public HttpContentCallBack(ContentBaseFragment fragment, String url,
			int appid, NoWifiView netExceptionLayout, View headView,
			String... params) {
		this.fragment = fragment;
		this.url = url;
		this.params = params;
		this.loadingLayout = netExceptionLayout;
		pagerIdOrAppId = appid;
		this.headView = headView;
	}

	/**
	 * The app set here is what onSuccess passes to OtherUtils.getFields together with the response
	 * map.
	 */
	public void setApp(VqsAppInfo app) {
		this.app = app;
	}

	@Override
	public void onSuccess(String result) {
		try {
			// The whole response is read as a string map. A missing or non-numeric error value
			// throws, and that is only logged.
			Map<String, String> map = (Map<String, String>) JSON.parse(result);
			int code = Integer.valueOf(map.get("error"));
			if (code == 0) {
				app = OtherUtils.getFields(app, map);
				headView.setVisibility(View.VISIBLE);
				loadingLayout.setNetExceptionVisibility(View.GONE);
				loadingLayout.setLoadingVisibility(View.GONE);
				loadingLayout.stopAnimation(mPullRefreshListView);
				fragment.addTabs(app);
			}
		} catch (Exception e) {
			LogUtils.showErrorMessage(e);
		}
	}

	@Override
	public void onFailure(String errorID) {
		// Stops the loading animation before the shared failure handling runs.
		loadingLayout.stopAnimation(null);
		super.onFailure(errorID);
	}

}
