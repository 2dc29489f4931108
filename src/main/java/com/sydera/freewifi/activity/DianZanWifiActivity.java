/*
 * Screen for liking the Wi-Fi network the phone is connected to, which arrives as the WifiInfo in
 * the "wifiInfo" intent extra. Tapping the like image posts the device MAC and the network's BSSID
 * to GlobalURL.dianZanLink and shows a toast on success; failures are ignored. Each tap sends a
 * new request. The thanks input is looked up and its confirm button hidden.
 */
package com.sydera.freewifi.activity;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.callback.HttpCallBackInterface;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.utils.DeviceUtils;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.ToastUtil;
import com.sydera.freewifi.utils.ViewUtils;

public class DianZanWifiActivity extends BannerBaseActivity{

    private ImageView freeWifiDianzan;
    private EditText freeWifiDianzanNickName;
    private TextView dianzanNumTV;
    private EditText inputThanks;
    private TextView thanksOk;

    @Override
    public String getTitleText() {
        // A missing "wifiInfo" extra makes getParcelableExtra return null and this line throw
        // NullPointerException. getSSID usually wraps the name in double quotes, and those show in
        // the title as they are.
        WifiInfo wifiInfo = this.getIntent().getParcelableExtra("wifiInfo");
        return "手机连接WIFI" + wifiInfo.getSSID();
    }

    @Override
    public Activity getActivity() {
        return DianZanWifiActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContextView(R.layout.free_wifi_dianzan);

        // Declared final so the click listener below can capture it; it is the same extra that
        // getTitleText reads.
        final WifiInfo wifiInfo = this.getIntent().getParcelableExtra("wifiInfo");
        freeWifiDianzan = ViewUtils.find(this, R.id.free_wifi_dianzan);
        freeWifiDianzanNickName = ViewUtils.find(this, R.id.input_nickname);
        dianzanNumTV = ViewUtils.find(this, R.id.dianzan_num);


        freeWifiDianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trailing strings are passed in name, value order: "mac" with this device's
                // MAC, then "openmac" with the network's BSSID.
                HttpUtils.post(GlobalURL.dianZanLink, new HttpCallBackInterface() {
                    @Override
                    public void onSuccess(String result) {
                        ToastUtil.showInfo(DianZanWifiActivity.this, "点赞成功");
                    }

                    @Override
                    public void onFailure(String errorID) {

                    }
                }, "mac", DeviceUtils.getDeviceMac(DianZanWifiActivity.this), "openmac", wifiInfo.getBSSID());
            }
        });
        inputThanks = ViewUtils.find(this, R.id.input_thanks);
        thanksOk = ViewUtils.find(this, R.id.thanks_ok);
        // The confirm button starts hidden, and nothing in this class shows it again.
        thanksOk.setVisibility(View.GONE);

        freeWifiDianzanNickName.getText().toString();

    }
}
