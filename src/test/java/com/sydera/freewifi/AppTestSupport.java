/*
 * Shared base for the Robolectric tests. It has helpers to set the network and wifi state, show a
 * fragment in a bare host activity, and read list rows past their headers. It also waits on
 * results that pool threads post back and talks to BackendServer directly. dropProcessState runs
 * after every test, and startAgain reuses it before calling onCreate again, so tests start with
 * fresh database singletons while the server keeps running.
 */
package com.sydera.freewifi;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.VqsOnScrollCallBack;
import com.sydera.freewifi.db.VqsDBUtils;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.stub.BackendServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps one sandbox for the JVM: the backend stand-in starts once before GlobalURL is
 * read, and the database singletons that a real process would lose are dropped after each test.
 */
public abstract class AppTestSupport {

	/**
	 * The MAC address that connectTo reports for the device. Tests use it as this device's id in
	 * direct posts.
	 */
	protected static final String DEVICE_MAC = "02:00:00:aa:bb:cc";
	protected static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Runs before each test class, so backend is set before any test reads it.
		backend = BackendServer.startOnce();
	}

	/** Runs the main looper until the condition holds (answers arrive from pool threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds by default.
		waitFor(10000, condition);
	}

	protected static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idles before each check so that callbacks the pool threads posted to the main looper
			// have already run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is looked at only after a failed check, so a condition met at the last
			// moment still passes. fail throws an AssertionError.
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			// The sleep gives pool threads time to progress between idles.
			Thread.sleep(20);
		}
	}

	/** Lets answers that may still come in arrive. */
	protected static void settle() throws Exception {
		// Fifteen rounds of 20 ms, at least 300 ms in all, idling each time; no condition is
		// checked.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A form POST straight to the backend stand-in, as another device would send it. */
	protected static String post(String path, String... form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(backend.getUrl() + path).openConnection();
		conn.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// Takes name and value pairs, and an odd last element is ignored. Only values are
		// URL-encoded: ("page", "1", "nickname", "n 1") gives page=1&nickname=n+1.
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// Writing the body with doOutput set makes the request a POST.
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// getInputStream throws an IOException for error statuses, so a refused request fails the
		// calling test.
		InputStream in = conn.getInputStream();
		// The \A delimiter makes the whole body one token; an empty body makes next throw.
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}

	/** The device's wifi connection as Robolectric's WifiManager reports it. */
	protected static WifiInfo connectTo(String ssid, String bssid, int rssi, int networkId) {
		// Link speed is fixed at 72 and the MAC at DEVICE_MAC. The info is returned so tests can
		// pass it on in an intent.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setLinkSpeed(72);
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setMacAddress(DEVICE_MAC);
		shadowOf(wifiManager()).setConnectionInfo(info);
		return info;
	}

	/** A network that Robolectric's WifiManager reports in its scan. */
	protected static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
		// Only these four fields are set; the rest keep their defaults.
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}

	protected static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
	}

	/**
	 * Set by each show call; code that builds views on it needs show to have run first.
	 */
	protected FragmentActivity host;

	/** Shows a tab's fragment in a host activity; without idling, no answer has arrived yet. */
	protected View show(Fragment fragment, boolean idle) {
		// Each call makes a new host activity, replacing the previous one in host.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the transaction now, so the fragment's view exists on return.
		host.getSupportFragmentManager().executePendingTransactions();
		// Without idling, the tasks posted during creation, and the server's answers, are still
		// pending.
		if (idle) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return fragment.getView();
	}

	protected static CustomListView list(View view) {
		return (CustomListView) view.findViewById(R.id.pull_refresh_list);
	}

	/** Rows of the adapter, headers aside. */
	protected static VqsAppInfo row(CustomListView list, int index) {
		// The index counts from the first row after the headers.
		return (VqsAppInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
	}

	protected static int rows(CustomListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet counts as zero rows.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A row's view as the list's adapter binds it. */
	protected static View rowView(CustomListView list, int index) {
		// Passing no convertView gives a freshly bound view on every call.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	protected static VqsOnScrollCallBack scrollCallBack(CustomListView list) throws Exception {
		// The callback is a private field of CustomListView; tests call its onLoadMore as the list
		// would on reaching its end.
		Field field = CustomListView.class.getDeclaredField("mVqsOnScrollCallBack");
		field.setAccessible(true);
		return (VqsOnScrollCallBack) field.get(list);
	}

	/** An app entry as the lists and downloads keep it. */
	protected static VqsAppInfo appInfo(int appID, int jsontype) {
		VqsAppInfo info = new VqsAppInfo();
		info.setAppID(appID);
		info.setJsontype(jsontype);
		// Example: id 995 gives the title app995 and the package com.example.app995.
		info.setTitle("app" + appID);
		info.setPackName("com.example.app" + appID);
		return info;
	}

	/** As a new process: no database singletons yet when onCreate runs. */
	protected void startAgain() throws Exception {
		// db is cleared along with the other singletons before onCreate, so onCreate builds them
		// anew.
		FreeWifiApplication.db = null;
		dropProcessState();
		((FreeWifiApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	@After
	public void dropProcessState() throws Exception {
		// Resets the statics that a new process would start without: the notification manager, the
		// isWiFiDown flag, the OrmLite helper and the VqsDBUtils instance.
		FreeWifiApplication.mNotificationManager = null;
		FreeWifiApplication.isWiFiDown = false;
		OpenHelperManager.setHelper(null);
		Field instance = VqsDBUtils.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// instance is static, so set takes null as the target object.
		instance.set(null, null);
	}

	protected static void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all. Otherwise it is an available network of
		// that type, either connected or disconnected.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}
}
