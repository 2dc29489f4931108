package com.sydera.freewifi;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydera.freewifi.db.VqsDBUtils;
import com.sydera.freewifi.stub.BackendServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps one sandbox for the JVM: the backend stand-in starts once before GlobalURL is
 * read, and the database singletons that a real process would lose are dropped after each test.
 */
public abstract class AppTestSupport {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.startOnce();
	}

	@After
	public void dropDatabaseSingletons() throws Exception {
		OpenHelperManager.setHelper(null);
		Field instance = VqsDBUtils.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected static void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}
}
