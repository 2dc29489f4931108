/*
 * Shows FirstFragment in a host activity with a connected network and two scan results. It checks
 * the header, the static map of scanned networks keyed by BSSID, the list, and which screen each
 * tap starts with which extras. A second test covers the header when no network is connected.
 */
package com.sydera.freewifi.activity.fragment;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.DianZanWifiActivity;
import com.sydera.freewifi.activity.FreeWifiCommentActivity;
import com.sydera.freewifi.activity.FreeWifiContentActivity;
import com.sydera.freewifi.entity.WiFiInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest extends AppTestSupport {

	@Test
	public void listsTheNetworksAndOpensTheRightScreens() {
		// The connection and the scan results are set before the fragment is shown, so they are in
		// place when it builds its view.
		WifiInfo connected = connectTo("Home", "aa:aa:aa:aa:aa:01", -50, 3);
		shadowOf(wifiManager()).setScanResults(Arrays.asList(
				scan("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP]", -50),
				scan("Cafe", "aa:aa:aa:aa:aa:02", "[ESS]", -80)));
		FirstFragment fragment = new FirstFragment();
		View view = show(fragment, true);
		FragmentActivity activity = host;

		// The header shows the SSID with the quotes WifiInfo gives it.
		assertEquals("\"Home\"", ((TextView) view.findViewById(R.id.first_fragment_name)).getText().toString());
		assertEquals(2, FirstFragment.globalWiFiInfo.size());
		assertEquals("Cafe", FirstFragment.globalWiFiInfo.get("aa:aa:aa:aa:aa:02").getName());
		ListView list = (ListView) view.findViewById(R.id.first_fragment_lv);
		assertEquals(2, list.getAdapter().getCount());

		ShadowActivity shadow = shadowOf(activity);
		// The header passes the live WifiInfo with loadView "connected", while a list row passes a
		// WiFiInfos as a Serializable without loadView.
		view.findViewById(R.id.first_fragment_rl_head).performClick();
		Intent header = shadow.getNextStartedActivity();
		assertEquals(FreeWifiContentActivity.class.getName(), header.getComponent().getClassName());
		assertEquals("connected", header.getStringExtra("loadView"));
		assertEquals(connected.getBSSID(), ((WifiInfo) header.getParcelableExtra("wifiInfo")).getBSSID());

		view.findViewById(R.id.iv_dianzan).performClick();
		assertEquals(DianZanWifiActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.iv_pinglun).performClick();
		Intent comment = shadow.getNextStartedActivity();
		assertEquals(FreeWifiCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertTrue(comment.getParcelableExtra("wifiInfo") instanceof WifiInfo);

		// Position 1 is the second scan result, Cafe.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent row = shadow.getNextStartedActivity();
		assertEquals(FreeWifiContentActivity.class.getName(), row.getComponent().getClassName());
		assertNull(row.getStringExtra("loadView"));
		assertEquals("Cafe", ((WiFiInfos) row.getSerializableExtra("wifiInfo")).getName());
	}

	@Test
	public void headerSaysSoWhenNotConnected() {
		// These are the values of a disconnected WifiInfo: unknown SSID, no BSSID, the lowest
		// level and network id -1. The header then reads as not connected, and tapping it starts
		// nothing.
		connectTo("<unknown ssid>", null, -127, -1);
		FirstFragment fragment = new FirstFragment();
		show(fragment, true);
		FragmentActivity activity = host;

		assertEquals("未连接WIFI", ((TextView) fragment.getView().findViewById(R.id.first_fragment_name)).getText().toString());
		fragment.getView().findViewById(R.id.first_fragment_rl_head).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
