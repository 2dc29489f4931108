/*
 * Lists the hotspots returned by the nearby endpoint. onCreateView sets up an adapter over raw
 * JSON objects and at once posts the device's Wi-Fi MAC address as the "mac" parameter. The
 * success callback hands the response body to getNearByInfoString, which parses it and replaces
 * the adapter's list. The request is sent again each time the view is created.
 */
package com.sydera.freewifi.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.VqsBaseAdapter;
import com.sydera.freewifi.callback.GetNearByResultCallBack;
import com.sydera.freewifi.callback.HttpCallBackInterface;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.utils.DeviceUtils;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.ViewUtils;

import java.util.LinkedList;

/**
 * 附近热点: 服务器上分享的 WIFI
 */
public class SecondFragment extends Fragment implements GetNearByResultCallBack {
	private VqsBaseAdapter<JSONObject> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.second_fragment, container, false);
		ListView listView = ViewUtils.find(view, R.id.listView);
		// Each item is read as a JSON object with "title", "nickname" and "openword" fields. A
		// missing field gives null from getString, which the TextView shows as empty text.
		adapter = new VqsBaseAdapter<JSONObject>() {
			{
				list = new LinkedList<JSONObject>();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_wifi_item_info_item, parent, false);
				}
				JSONObject hotspot = getItem(position);
				((TextView) ViewUtils.find(convertView, R.id.textView1)).setText(hotspot.getString("title"));
				((TextView) ViewUtils.find(convertView, R.id.textView2)).setText(hotspot.getString("nickname"));
				((TextView) ViewUtils.find(convertView, R.id.textView3)).setText(hotspot.getString("openword"));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		HttpUtils.post(GlobalURL.NEARBY_URL, new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				getNearByInfoString(result);
			}

			@Override
			public void onFailure(String errorID) {
			}
		}, "mac", DeviceUtils.getDeviceMac(getActivity()));
		return view;
	}

	@Override
	public void getNearByInfoString(String result) {
		try {
			JSONObject json = JSON.parseObject(result);
			// Only a response whose "error" field is 0 replaces the list. getIntValue gives 0 for
			// a missing field, so a body without "error" is also accepted. Any other code leaves
			// the previous rows in place.
			if (json.getIntValue("error") == 0) {
				adapter.getList().clear();
				adapter.setList(json.getJSONArray("data").toJavaList(JSONObject.class));
			}
		} catch (Exception e) {
			// A null or malformed body fails before the clear, so the old rows stay. A missing
			// "data" array throws after the clear, so the list is left empty.
			LogUtils.showErrorMessage(e);
		}
	}
}
