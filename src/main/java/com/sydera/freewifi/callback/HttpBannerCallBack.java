/*
 * Fills a banner gallery for a list page. The constructor first reads the list cache stored under
 * the given type. Only when that is empty or fails to load does it send a GET request, with itself
 * as the callback. A response with error 0 is cached under that type and shown, while a failed
 * request falls back to whatever the cache holds. Showing builds a gallery that switches every
 * 5000 ms and attaches it to the host view.
 */
package com.sydera.freewifi.callback;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.ListCacheUtil;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.view.AdGalleryHelper;
import com.sydera.freewifi.view.NoWifiView;

import java.util.List;

/**
 * 获取网络中图片数据，并初始化View中图片参数
 * 
 */
public class HttpBannerCallBack extends HttpFailCallBack {
	private Context context;
	private View adGalleryLayout;
	private AdGalleryHelper mGalleryHelper;

	public HttpBannerCallBack(Context context, View adGalleryLayout,
			NoWifiView noWifiView, String url, int type) {
		this.context = context;
		this.adGalleryLayout = adGalleryLayout;
		loadingLayout = noWifiView;
		this.url = url;
		this.type = type;
		downData();
	}

	private void downData() {
		List<VqsAppInfo> selectList = null;
		try {
			selectList = ListCacheUtil.getInfoFromSqlite(type, 1,
					VqsAppInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (selectList != null && selectList.size() > 0) {
			showData(selectList);
		} else {
			HttpUtils.get(url, this);
		}
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject json = JSON.parseObject(result);
			if (json.getIntValue("error") == 0) {
				// The data field is parsed as an array of app entries and written to the cache
				// before it is shown, so a later construction can show it without a request.
				List<VqsAppInfo> list = JSONArray.parseArray(
						json.get("data").toString(), VqsAppInfo.class);
				ListCacheUtil.setInfoToSqlite(list, type);
				showData(list);
			}
		} catch (Exception e) {
			LogUtils.showErrorMessage(e);
		}
	}

	private void showData(List<VqsAppInfo> list) {
		mGalleryHelper = new AdGalleryHelper(context, list, 5000);
		// A RelativeLayout gets the gallery as a child and a ListView gets it as a header. Any
		// other view gets nothing attached, but the gallery still starts switching.
		if (adGalleryLayout instanceof RelativeLayout) {
			((RelativeLayout) adGalleryLayout).addView(mGalleryHelper
					.getLayout());
		} else if (adGalleryLayout instanceof ListView) {
			((ListView) adGalleryLayout).addHeaderView(mGalleryHelper
					.getLayout());
		}
		mGalleryHelper.startAutoSwitch();
	}

	@Override
	public void onFailure(String errorID) {
		try {
			List<VqsAppInfo> selectList = ListCacheUtil.getInfoFromSqlite(type,
					1, VqsAppInfo.class);
			// Unlike downData, an empty cached list still builds a gallery here. Any host that is
			// not a RelativeLayout is cast to ListView.
			if (selectList != null) {
				mGalleryHelper = new AdGalleryHelper(context, selectList, 5000);
			}
			if (mGalleryHelper != null) {
				if (adGalleryLayout instanceof RelativeLayout) {
					((RelativeLayout) adGalleryLayout).addView(mGalleryHelper
							.getLayout());
				} else {
					((ListView) adGalleryLayout).addHeaderView(mGalleryHelper
							.getLayout());
				}
				mGalleryHelper.startAutoSwitch();
			}
		} catch (Exception e) {
			LogUtils.showErrorMessage(e);
		}
	}
}
