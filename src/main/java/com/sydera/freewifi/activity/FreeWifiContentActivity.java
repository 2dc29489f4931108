/*
 * Shows the details of one Wi-Fi network in one of two layouts, chosen by the "loadView" extra.
 * The connected view is fed by a platform WifiInfo and offers close, share and disconnect. The
 * not-connected view is fed by a serializable WiFiInfos and takes a password, which it passes to
 * ConfigurationSecurities to join the network. Both views fill the same titled rows through
 * initSmallView, and the signal row shows a random percentage within a band picked from
 * WifiUtils.getSignalLevel. Every action button ends the activity with finish.
 */
package com.sydera.freewifi.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.entity.WiFiInfos;
import com.sydera.freewifi.utils.IntentUtils;
import com.sydera.freewifi.utils.ViewUtils;
import com.sydera.freewifi.utils.WifiUtils;
import com.sydera.freewifi.utils.freewifi.ConfigurationSecurities;

import java.util.Random;

public class FreeWifiContentActivity extends BannerBaseActivity {
    /**
     * Set in onCreate before any click listener exists; the password confirm handler uses it to
     * disconnect and then to connect.
     */
    private WifiManager wifiManager;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the exact value "connected" picks the connected layout; any other value, or a
        // missing extra, falls to the not-connected branch, which then expects a WiFiInfos under
        // "wifiInfo".
        String isConnected = intent.getStringExtra("loadView");
        wifiManager = (WifiManager) getActivity().getSystemService(Service.WIFI_SERVICE);
        if ("connected".equals(isConnected)) {
            // The "wifiInfo" extra has a different type per branch (a Parcelable WifiInfo here, a
            // Serializable WiFiInfos below), so the sender must match it to the "loadView" value.
            final WifiInfo wifiInfo = intent.getParcelableExtra("wifiInfo");
            // The layout has to be set before the ViewUtils.find lookups, since they search the
            // content view.
            setBaseContextView(R.layout.free_wifi_connect_ok_layout);
            TextView isConnectHead = ViewUtils.find(this, R.id.free_wifi_state_tv);
            ImageView closeActivityIV = ViewUtils.find(this, R.id.free_wifi_connect_ok_close_iv);
            TextView shareWifiTV = ViewUtils.find(this, R.id.vqs_wifi_share);
            TextView disConnectWifi = ViewUtils.find(this, R.id.vqs_wifi_disconnect);
            isConnectHead.setText(getString(R.string.vqs_free_wifi,wifiInfo.getSSID()));
            closeActivityIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            shareWifiTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // This new Intent shadows the activity's own and carries the same WifiInfo to
                    // ShareWifiActivity; this screen closes right after starting it.
                    intent.putExtra("wifiInfo",wifiInfo);
                    IntentUtils.goTo(v.getContext(),intent,ShareWifiActivity.class,null);
                    finish();
                }
            });
            disConnectWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WifiManager wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
                    // Uses the network id captured when the screen was created, so it disables the
                    // network shown here, not whatever is current at click time.
                    wifiManager.disableNetwork(wifiInfo.getNetworkId());
                    finish();
                }
            });
            initViewConnectView(wifiInfo);
        } else {
            final WiFiInfos wifiInfo = (WiFiInfos) intent.getSerializableExtra("wifiInfo");
            setBaseContextView(R.layout.free_wifi_no_connect_layout);
            initViewNotConnectView(wifiInfo);
            final EditText userInputPassword = ViewUtils.find(this,R.id.free_wifi_password_input);
            TextView userconfirm = ViewUtils.find(this,R.id.seletor_buttom_linnearLayout);
            userconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops the current connection first, then ConfigurationSecurities builds and
                    // joins a network from the WiFiInfos and the typed text; an empty field passes
                    // an empty string.
                    wifiManager.disconnect();
                    String userInputPasswordStr = userInputPassword.getText().toString();
                    ConfigurationSecurities.newInstance().connectToNewNetwork(FreeWifiContentActivity.this, wifiManager, wifiInfo, userInputPasswordStr);
                    finish();
                }
            });
        }
    }

    private WifiConfiguration setWifiParams(WiFiInfos wifi,int wifiType) {
        WifiConfiguration apConfig = new WifiConfiguration();
        if(wifiType == 0){
            apConfig.SSID = "\"" + wifi.getName() + "\"";//WIFI名称
            apConfig.hiddenSSID = true;//是否为隐藏网络
            //加密类型的定义
            apConfig.status = WifiConfiguration.Status.ENABLED;
            apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);//不需要接入密码的类型配置
            apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            apConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            int wcgID = wifiManager.addNetwork(apConfig);
            wifiManager.enableNetwork(wcgID, true);
        }else{
           apConfig.SSID = "\"" + wifi.getName() + "\"";
            apConfig.preSharedKey = "\""+ wifi.getPwd() +"\"";
            apConfig.hiddenSSID = true;
            apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            apConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            apConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return apConfig;
    }

    @Override
    public String getTitleText() {
        return "骑士免费WIFI";
    }

    private void initViewNotConnectView(WiFiInfos wifiInfo) {
        // In this view the security row shows the capabilities string, and the speed row is left
        // as the layout defines it.
        initSmallView(R.id.vqs_free_wifi_state, "连接状态", "未连接");
        initSmallView(R.id.vqs_free_wifi_save, "安全性", wifiInfo.getCapabilities());
        int level = WifiUtils.getSignalLevel(wifiInfo.getLevel());
        initWifiLevel(level);
    }

    private void initViewConnectView(WifiInfo wifiInfo) {
        initSmallView(R.id.vqs_free_wifi_state, "连接状态", "已连接");
        // The same security row is reused here with a MAC address title to show the BSSID.
        initSmallView(R.id.vqs_free_wifi_save, "MAC地址", wifiInfo.getBSSID());
        int level = WifiUtils.getSignalLevel(wifiInfo.getRssi());
        initWifiLevel(level);
        // The link speed is shown as a bare number with no unit appended.
        initSmallView(R.id.vqs_free_wifi_speed,"连接速度",wifiInfo.getLinkSpeed()+"");
    }

    private void initWifiLevel(int level) {
        // Level 1 gives the highest band (75–100%) and each higher level a lower band. Level 5
        // shows 0%, and any other value leaves the signal row untouched.
        switch (level){
            case 1:
                initSmallView(R.id.vqs_free_wifi_singal,"信号强度",getRandom(75,100)+"%");
                break;
            case 2:
                initSmallView(R.id.vqs_free_wifi_singal,"信号强度",getRandom(55,74)+"%");
                break;
            case 3:
                initSmallView(R.id.vqs_free_wifi_singal,"信号强度",getRandom(35,54)+"%");
                break;
            case 4:
                initSmallView(R.id.vqs_free_wifi_singal,"信号强度",getRandom(15,34)+"%");
                break;
            case 5:
                initSmallView(R.id.vqs_free_wifi_singal,"信号强度","0%");
            default:
                break;
        }
    }

    private int getRandom(int min,int max){
        Random random = new Random();
        // nextInt(max) yields 0..max-1, and the modulo by the band width folds this into
        // 0..max-min before min is added. For example, with 75 and 100, a draw of 90 gives 90 % 26
        // = 12, and 12 + 75 = 87.
        return random.nextInt(max)%(max-min+1) + min;
    }

    private void initSmallView(int parentId,String title,String value){
        // parentId names a row layout, and both text views are looked up inside that row, so every
        // row used must contain free_wifi_connect_ok_titel and free_wifi_state_tv.
        View freeWifiSave = ViewUtils.find(this,parentId);
        TextView freeWifiSaveTitle = ViewUtils.find(freeWifiSave, R.id.free_wifi_connect_ok_titel);
        TextView freeWifiSaveValueTV = ViewUtils.find(freeWifiSave, R.id.free_wifi_state_tv);
        freeWifiSaveTitle.setText(title);
        freeWifiSaveValueTV.setText(value);
    }

    /**
     * Returns this activity itself; onCreate calls it to reach the Wi-Fi system service.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
