/*
 * Takes a pull-to-refresh HTTP result, parses its "data" array into VqsAppInfo items and, on the
 * handler's thread, prepends the ones not already shown to the adapter's list. Result codes then
 * reach the handler: 0 after the list is updated, 1 on a parse error or request failure. The
 * handler sets the header's finish text, resets the header height and refreshes the adapter.
 */
package com.sydera.freewifi.callback;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrafen.DownState;
import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.VqsBaseAdapter;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.HandlerUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.StringUtils;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.CustomListViewHeader;

import java.util.List;

public class HttpUpdateCallBack implements HttpCallBackInterface {

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomListViewHeader view = mPullRefreshListView.getHeadLayout();
			String title = "";

			if (view != null) {
				int stringID = 0;
				switch (msg.what) {
				case 0:
					stringID = R.string.vqs_refreash_ok;
					mAdapter.notifyDataSetChanged();
					break;
				case 1:
					stringID = R.string.vqs_refreash_failure;
					break;

				}
				title = StringUtils.valueOf(view.getContext(), stringID);
			}

			view.finishView(title);
			view.invalidate();
			mPullRefreshListView.resetVisibleHeaderHeight();
			mAdapter.notifyDataSetChanged();
		}
	};
	private VqsBaseAdapter<VqsAppInfo> mAdapter;
	private CustomListView mPullRefreshListView;

	public HttpUpdateCallBack(VqsBaseAdapter<VqsAppInfo> adapter, CustomListView pullRefreshListView) {
		mAdapter = adapter;
		mPullRefreshListView = pullRefreshListView;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject jo = JSON.parseObject(result);
			final List<VqsAppInfo> list = JSONArray.parseArray(jo.get("data").toString(), VqsAppInfo.class);
			// the adapter's list is changed on the main thread only
			handler.post(new Runnable() {
				@Override
				public void run() {
					int size = list.size();

					for (int i = 0; i < size; i++) {
						VqsAppInfo info = list.get(i);
						
						// skip entries already present among the first items of the list
						boolean flag = true;
						// The window is sized by the incoming list, capped at 10, not by the
						// adapter list. With 3 new items, each is checked against adapter
						// positions 0 to 2. A position past the adapter list's end throws, and
						// that error is logged and skipped.
						int len = size>=10 ? 10 : size;
						for (int j = 0; j < len; j++) {
							try {
								VqsAppInfo vqs = mAdapter.getList().get(j);
								if (vqs != null) {
									if (info.getAppID() == vqs.getAppID()) {
										flag = false;
									}
								}
							} catch (Exception e) {
								LogUtils.showErrorMessage(e);
							}
						}

						if (flag) {
							// Apps whose package is already installed are marked OPEN instead of
							// keeping their parsed download state.
							if (FreeWifiApplication.installedAppList.contains(info.getPackName())) {
								info.setDownLoadState(DownState.OPEN.value());
							}
							// Prepending in loop order reverses the batch: A, B, C end up at the
							// front as C, B, A.
							mAdapter.getList().addFirst(info);
						}
					}
					// Sent only after every insert, so the refresh in the handler sees the new
					// items.
					HandlerUtils.sendEmpty(handler, 0);
				}
			});

		} catch (Exception e) {
			// A malformed body or a missing "data" key ends up here and reports failure.
			HandlerUtils.sendEmpty(handler, 1);
		}
	}

	@Override
	public void onFailure(String errorID) {
		HandlerUtils.sendEmpty(handler, 1);
	}
}
