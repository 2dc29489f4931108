/*
 * Opens the wifi screens with intents built as the app builds them, then checks what they show and
 * do. The cases are a connected network's details with share and disconnect, a password turned
 * into a saved network configuration, a share posted to the backend with its nickname kept, and a
 * like posted for a BSSID. Network state is set through the wifiManager and connectTo helpers of
 * AppTestSupport. Results are read back from the shadow wifi manager and the backend.
 */
package com.sydera.freewifi.activity;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.fragment.FirstFragment;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.entity.WiFiInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wifi screens: details, connect, share and like. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest extends AppTestSupport {

	/**
	 * Each details row has its own free_wifi_state_tv, so the value is looked up inside the row
	 * given by rowId.
	 */
	private static String text(android.app.Activity activity, int rowId) {
		return ((TextView) activity.findViewById(rowId).findViewById(R.id.free_wifi_state_tv)).getText().toString();
	}

	@Test
	public void connectedDetailsShareAndDisconnect() {
		// The network is added and enabled first so the disconnect button has a network id to
		// disable.
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"Home\"";
		int networkId = wifiManager().addNetwork(config);
		wifiManager().enableNetwork(networkId, true);
		WifiInfo info = connectTo("Home", "aa:aa:aa:aa:aa:01", -60, networkId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeWifiContentActivity.class);
		intent.putExtra("loadView", "connected").putExtra("wifiInfo", info);
		FreeWifiContentActivity activity = Robolectric.buildActivity(FreeWifiContentActivity.class, intent).setup().get();

		assertEquals("已连接", text(activity, R.id.vqs_free_wifi_state));
		assertEquals("aa:aa:aa:aa:aa:01", text(activity, R.id.vqs_free_wifi_save));
		// The signal row shows a percentage; for a level of -60 it must fall between 55 and 74.
		int signal = Integer.parseInt(text(activity, R.id.vqs_free_wifi_singal).replace("%", ""));
		assertTrue(signal >= 55 && signal <= 74);
		assertEquals("72", text(activity, R.id.vqs_free_wifi_speed));

		activity.findViewById(R.id.vqs_wifi_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareWifiActivity.class.getName(), share.getComponent().getClassName());
		// The share screen gets the same WifiInfo, checked through its BSSID.
		assertEquals("aa:aa:aa:aa:aa:01", ((WifiInfo) share.getParcelableExtra("wifiInfo")).getBSSID());

		activity.findViewById(R.id.vqs_wifi_disconnect).performClick();
		assertTrue(!shadowOf(wifiManager()).isNetworkEnabled(networkId));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void passwordGoesIntoTheNetworksConfiguration() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeWifiContentActivity.class);
		// Without loadView the screen shows the network as not connected, and the second row holds
		// the capabilities string.
		intent.putExtra("wifiInfo", new WiFiInfos("Cafe", "[WPA2-PSK-CCMP][ESS]", -80));
		FreeWifiContentActivity activity = Robolectric.buildActivity(FreeWifiContentActivity.class, intent).setup().get();
		assertEquals("未连接", text(activity, R.id.vqs_free_wifi_state));
		assertEquals("[WPA2-PSK-CCMP][ESS]", text(activity, R.id.vqs_free_wifi_save));

		((EditText) activity.findViewById(R.id.free_wifi_password_input)).setText("secret88");
		// Confirming saves a configuration with the SSID and password in quotes and WPA-PSK key
		// management, enables it and finishes the screen.
		activity.findViewById(R.id.seletor_buttom_linnearLayout).performClick();

		WifiConfiguration config = wifiManager().getConfiguredNetworks().get(0);
		assertEquals("\"Cafe\"", config.SSID);
		assertEquals("\"secret88\"", config.preSharedKey);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(config.networkId, (int) shadowOf(wifiManager()).getLastEnabledNetwork().first);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Starts the share screen for the given network through create, start and resume.
	 */
	private ShareWifiActivity openShare(WifiInfo info) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWifiActivity.class).putExtra("wifiInfo", info);
		return Robolectric.buildActivity(ShareWifiActivity.class, intent).setup().get();
	}

	@Test
	public void shareReachesTheServerAndKeepsTheNickname() throws Exception {
		WifiInfo info = connectTo("Home", "aa:aa:aa:aa:aa:11", -50, 1);
		// A share only goes out when the connected BSSID is in FirstFragment's static map. The
		// nickname is emptied so the typed name is what gets kept.
		FirstFragment.globalWiFiInfo.put("aa:aa:aa:aa:aa:11", new WiFiInfos("Home", "[WPA2-PSK-CCMP]", -50));
		FreeWifiApplication.globalNickName = "";
		final ShareWifiActivity activity = openShare(info);
		((EditText) activity.findViewById(R.id.input_share_password)).setText("pass1234");
		((EditText) activity.findViewById(R.id.input_host_name)).setText("Neighbour");

		activity.findViewById(R.id.banner_text_iv).performClick();
		waitFor(() -> activity.isFinishing());

		// The backend keeps the share under the BSSID: sharemac holds the device's own mac, and
		// openword holds the default text, since none was typed.
		Map<String, String> share = backend.getShare("aa:aa:aa:aa:aa:11");
		assertEquals("Home", share.get("title"));
		assertEquals("pass1234", share.get("password"));
		assertEquals("Neighbour", share.get("nickname"));
		assertEquals("支持骑士免费WiFi 做中国好邻居", share.get("openword"));
		assertEquals(DEVICE_MAC, share.get("sharemac"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Neighbour", FreeWifiApplication.globalNickName);
		// A second share screen fills the host field from the nickname now kept in
		// FreeWifiApplication.
		assertEquals("Neighbour", ((EditText) openShare(info).findViewById(R.id.input_host_name)).getText().toString());
	}

	@Test
	public void networkMissingFromTheListSendsNothing() throws Exception {
		WifiInfo info = connectTo("Elsewhere", "aa:aa:aa:aa:aa:12", -50, 1);
		// With the map empty the connected network is not found, so nothing is posted and the
		// screen stays open.
		FirstFragment.globalWiFiInfo.clear();
		ShareWifiActivity activity = openShare(info);

		activity.findViewById(R.id.banner_text_iv).performClick();
		settle();

		assertNull(backend.getShare("aa:aa:aa:aa:aa:12"));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void likeReachesTheServer() throws Exception {
		WifiInfo info = connectTo("Home", "aa:aa:aa:aa:aa:13", -50, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DianZanWifiActivity.class).putExtra("wifiInfo", info);
		DianZanWifiActivity activity = Robolectric.buildActivity(DianZanWifiActivity.class, intent).setup().get();

		// The like is recorded under the BSSID, with the device's mac as the first entry.
		activity.findViewById(R.id.free_wifi_dianzan).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(DEVICE_MAC, backend.getLikes("aa:aa:aa:aa:aa:13").get(0));
	}
}
