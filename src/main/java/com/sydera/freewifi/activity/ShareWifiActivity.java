/*
 * Form for sharing the Wi-Fi network passed in the intent as "wifiInfo". The nickname field starts
 * with FreeWifiApplication.globalNickName when that is not empty. Tapping the "确定" text in the
 * title bar looks up the network by its BSSID in FirstFragment.globalWiFiInfo and posts the share
 * to GlobalURL.shareWifiLink. A success toast saves the typed nickname globally and closes the
 * screen.
 */
package com.sydera.freewifi.activity;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.fragment.FirstFragment;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.WiFiInfos;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.ToastUtil;
import com.sydera.freewifi.utils.ViewUtils;

/**
 * 
 * 描述：分享WIFI界面<BR>
 */
public class ShareWifiActivity extends BannerBaseActivity {

	private EditText sharePassword;

	private EditText shareHostName;

	private EditText shareInfo;

	private TextView confirmShareBT;

	@Override
	public String getTitleText() {
		return "分享WIFI";
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContextView(R.layout.free_wifi_share);
		// This extra must be present, because the click handler reads its BSSID and MAC address.
		final WifiInfo wifiInfo = getIntent().getParcelableExtra("wifiInfo");
		sharePassword = ViewUtils.find(this, R.id.input_share_password);
		shareHostName = ViewUtils.find(this, R.id.input_host_name);
		if (!OtherUtils.isEmpty(FreeWifiApplication.globalNickName)) {
			shareHostName.setText(FreeWifiApplication.globalNickName);
		}
		shareInfo = ViewUtils.find(this, R.id.shareInfo);
		confirmShareBT = ViewUtils.find(this, R.id.confirm_share_bt);
		setRightTV(View.VISIBLE, "确定", R.color.blue, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no known network has this BSSID, the tap does nothing and no request is sent.
				final WiFiInfos selectWifi = FirstFragment.globalWiFiInfo.get(wifiInfo
						.getBSSID());
				if (selectWifi != null) {
					String titleString = selectWifi.getName();
					// After the callback come alternating parameter names and values: the network
					// name, MAC address, password, nickname, message and BSSID. An empty message
					// is sent as the fixed default text.
					HttpUtils.post(GlobalURL.shareWifiLink, new HttpCallBackInterface() {
						@Override
						public void onSuccess(String result) {
							ToastUtil.showInfo(ShareWifiActivity.this, "分享成功");
							// The nickname is stored only after a successful share, so the next
							// share form starts with it filled in.
							FreeWifiApplication.globalNickName = shareHostName.getText()
									.toString();
							finish();
						}

						// A failure is told, and the screen stays open.
						@Override
						public void onFailure(String errorID) {
							ToastUtil.showInfo(ShareWifiActivity.this, "分享失败请稍候再试");
						}
					},
							"title",
							titleString,
							"sharemac",
							wifiInfo.getMacAddress(),
							"password",
							sharePassword.getText().toString(),
							"nickname",
							shareHostName.getText().toString(),
							"openword",
							(OtherUtils.isEmpty(shareInfo.getText().toString())) ? "支持骑士免费WiFi 做中国好邻居"
									: shareInfo.getText().toString(), "mac", wifiInfo.getBSSID());
				}
			}
		});
	}
}
