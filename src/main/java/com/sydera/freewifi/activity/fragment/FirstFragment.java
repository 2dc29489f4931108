/*
 * Shows the device's current Wi-Fi connection in a header and the latest scan results in a list,
 * and rebuilds both on every onResume. The scan results are also stored in the static
 * globalWiFiInfo map, keyed by BSSID, where other code can read them. onCreateView must run before
 * onResume, because onResume writes to the header views and the adapter created there. Tapping a
 * list row or the header opens FreeWifiContentActivity. The two icon views open
 * DianZanWifiActivity and FreeWifiCommentActivity for the connected network.
 */
package com.sydera.freewifi.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.DianZanWifiActivity;
import com.sydera.freewifi.activity.FreeWifiCommentActivity;
import com.sydera.freewifi.activity.FreeWifiContentActivity;
import com.sydera.freewifi.adapter.VqsBaseAdapter;
import com.sydera.freewifi.entity.WiFiInfos;
import com.sydera.freewifi.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * WIFI 钥匙: 当前连接的网络与扫描到的网络
 */
public class FirstFragment extends Fragment {
	/** 扫描到的网络, 以 BSSID 为键 */
	public static Map<String, WiFiInfos> globalWiFiInfo = new HashMap<String, WiFiInfos>();

	private WifiListAdapter adapter;
	private TextView nameTv;
	private TextView stateTv;
	private View headLayout;
	private View dianZanTv;
	private View pingLunTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.first_fragment, container, false);
		headLayout = ViewUtils.find(view, R.id.first_fragment_rl_head);
		nameTv = ViewUtils.find(view, R.id.first_fragment_name);
		stateTv = ViewUtils.find(view, R.id.first_fragment_state);
		dianZanTv = ViewUtils.find(view, R.id.iv_dianzan);
		pingLunTv = ViewUtils.find(view, R.id.iv_pinglun);
		ListView listView = ViewUtils.find(view, R.id.first_fragment_lv);
		adapter = new WifiListAdapter();
		listView.setAdapter(adapter);
		// Each row passes its WiFiInfos object, which is Serializable, under the "wifiInfo" extra.
		// The header passes the platform WifiInfo under the same key, so the target activity
		// receives one of two types depending on the path.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), FreeWifiContentActivity.class);
				intent.putExtra("wifiInfo", adapter.getItem(position));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		showConnected(wifiManager.getConnectionInfo());
		// The map is cleared before it is refilled, so it only holds the latest results. Two
		// results with the same BSSID leave the later one in the map, while the list below still
		// gets both.
		globalWiFiInfo.clear();
		List<WiFiInfos> wifiList = new ArrayList<WiFiInfos>();
		// getScanResults returns what the system's last scan found, and nothing here starts a new
		// scan. A null result leaves the list empty.
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				WiFiInfos wifi = new WiFiInfos(result.SSID, result.capabilities, result.level);
				globalWiFiInfo.put(result.BSSID, wifi);
				wifiList.add(wifi);
			}
		}
		adapter.getList().clear();
		adapter.setList(wifiList);
	}

	private void showConnected(final WifiInfo wifiInfo) {
		// A null WifiInfo or a network id of -1 means no network is connected. The header then
		// loses its click listener and both icons are hidden, while their earlier listeners stay
		// on the hidden views.
		if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {
			nameTv.setText("未连接WIFI");
			stateTv.setText("请选择下面的网络连接");
			headLayout.setOnClickListener(null);
			dianZanTv.setVisibility(View.GONE);
			pingLunTv.setVisibility(View.GONE);
			return;
		}
		nameTv.setText(wifiInfo.getSSID());
		stateTv.setText("已连接");
		dianZanTv.setVisibility(View.VISIBLE);
		pingLunTv.setVisibility(View.VISIBLE);
		// The listeners are rebuilt on every resume, so each one captures the WifiInfo snapshot
		// taken in that onResume.
		headLayout.setOnClickListener(openWith(FreeWifiContentActivity.class, wifiInfo));
		dianZanTv.setOnClickListener(openWith(DianZanWifiActivity.class, wifiInfo));
		pingLunTv.setOnClickListener(openWith(FreeWifiCommentActivity.class, wifiInfo));
	}

	/**
	 * Builds a listener that opens target with the given connection info. Only
	 * FreeWifiContentActivity also gets the "loadView" extra set to "connected", and the list-row
	 * path never sets it.
	 */
	private View.OnClickListener openWith(final Class<?> target, final WifiInfo wifiInfo) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), target);
				if (target == FreeWifiContentActivity.class) {
					intent.putExtra("loadView", "connected");
				}
				intent.putExtra("wifiInfo", wifiInfo);
				startActivity(intent);
			}
		};
	}

	private static class WifiListAdapter extends VqsBaseAdapter<WiFiInfos> {

		WifiListAdapter() {
			list = new LinkedList<WiFiInfos>();
		}

		/**
		 * No view holder is kept: both text views are looked up again on every bind, and a
		 * recycled row is simply overwritten with the new item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_wifi_info_item, parent, false);
			}
			WiFiInfos wifi = getItem(position);
			((TextView) ViewUtils.find(convertView, R.id.textView1)).setText(wifi.getName());
			((TextView) ViewUtils.find(convertView, R.id.free_wifi_state_describle)).setText(wifi.getCapabilities());
			return convertView;
		}
	}
}
