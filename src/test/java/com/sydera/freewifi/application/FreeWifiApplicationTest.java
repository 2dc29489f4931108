/*
 * Checks, under Robolectric, what FreeWifiApplication sets up when it starts: the singleton and
 * static fields, the crash handler, the save folders, the database handles, the image loader, the
 * download manager and the service it starts. The other tests first seed the saved-download table,
 * or the two list caches and the "lastQiDongTime" preference. They then call startAgain from
 * AppTestSupport so that a start runs over that state, and read back globalDownApp or the caches.
 * The cache tests change one condition at a time (nine or seven hours since the last start, Wi-Fi
 * connected or no network), so each one shows which condition keeps the caches.
 */
package com.sydera.freewifi.application;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrafen.DownState;
import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.service.FreeWifiService;
import com.sydera.freewifi.utils.ListCacheUtil;
import com.sydera.freewifi.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeWifiApplicationTest extends AppTestSupport {
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000, so 9 * HOUR is 32,400,000.
	 */
	private static final long HOUR = 60L * 60 * 1000;

	/**
	 * Robolectric builds the manifest's application before each test, so this cast holds only
	 * while that application is FreeWifiApplication.
	 */
	private FreeWifiApplication app() {
		return (FreeWifiApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void startSetsUpTheApp() {
		FreeWifiApplication app = app();
		assertSame(app, FreeWifiApplication.getInstance());
		// Only the form of these values is checked (a positive number, 32-character strings,
		// non-null), never their contents.
		assertTrue(Long.parseLong(FreeWifiApplication.v0) > 0);
		assertEquals(32, FreeWifiApplication.m2.length());
		assertNotNull(FreeWifiApplication.nance);
		assertEquals(32, FreeWifiApplication.sign.length());
		// The crash handler must be the same singleton instance that the start installed as the
		// JVM-wide default.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// For FILE_SAVE_PATH only the parent folder must exist, while FILE_SAVE_PATH_2 must itself
		// be a folder.
		assertTrue(new File(GlobalURL.FILE_SAVE_PATH).getParentFile().isDirectory());
		assertTrue(new File(GlobalURL.FILE_SAVE_PATH_2).isDirectory());
		assertNotNull(FreeWifiApplication.db);
		assertNotNull(FreeWifiApplication.vqsAppDao);
		assertNotNull(FreeWifiApplication.freeWifiDao);
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(FreeWifiApplication.getDownManager());
		// No download rows were saved before this start, so nothing is loaded into globalDownApp.
		assertEquals(0, FreeWifiApplication.globalDownApp.size());
		// Takes the first intent passed to startService during the start that no earlier call has
		// consumed.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(FreeWifiService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void savedDownloadsComeBackPausedOrDone() throws Exception {
		// Five saved rows, one per case. A running download and a failed one both come back
		// paused, one that was installing comes back as success, and an open one stays open. Row 5
		// is running but has jsontype 1, so it is not loaded at all.
		saveDownload(1, DownState.RUNNING, 0);
		saveDownload(2, DownState.FAILURE, 0);
		saveDownload(3, DownState.INSTALL_RUNNING, 0);
		saveDownload(4, DownState.OPEN, 0);
		saveDownload(5, DownState.RUNNING, 1);

		// The start must run after the rows are written, because it is the start that reads them
		// into globalDownApp.
		startAgain();

		// globalDownApp is keyed by app ID: get(4) works with four entries and get(5) gives null,
		// so the lookups below are by key, not by index.
		assertEquals(4, FreeWifiApplication.globalDownApp.size());
		assertEquals(DownState.PAUSE.value(), FreeWifiApplication.globalDownApp.get(1).getDownLoadState());
		assertEquals(DownState.PAUSE.value(), FreeWifiApplication.globalDownApp.get(2).getDownLoadState());
		assertEquals(DownState.SUCCESS.value(), FreeWifiApplication.globalDownApp.get(3).getDownLoadState());
		assertEquals(DownState.OPEN.value(), FreeWifiApplication.globalDownApp.get(4).getDownLoadState());
		assertNull(FreeWifiApplication.globalDownApp.get(5));
	}

	@Test
	public void cachesAreClearedAfterEightHoursOnline() throws Exception {
		// Nine hours ago is past the eight-hour limit. The start time is read before startAgain,
		// so the clock moving during the test only widens the gap.
		long lastStart = System.currentTimeMillis() - 9 * HOUR;
		fillCaches(lastStart);
		// Wi-Fi is connected here, so elapsed time is the only thing that differs from
		// cachesStayWithinEightHours.
		setNetwork(ConnectivityManager.TYPE_WIFI, true);

		startAgain();

		assertTrue(cached(ListCacheUtil.RECOMMEND_TYPE).isEmpty());
		assertTrue(cached(ListCacheUtil.BANNER_TYPE).isEmpty());
		// When the caches are cleared, the stored start time is replaced by a newer one.
		assertTrue(SharedPreferencesUtils.getLongData("lastQiDongTime") > lastStart);
	}

	@Test
	public void cachesStayWithinEightHours() throws Exception {
		// Seven hours ago is inside the limit, so both the cache and the stored start time must
		// stay as they were.
		long lastStart = System.currentTimeMillis() - 7 * HOUR;
		fillCaches(lastStart);
		setNetwork(ConnectivityManager.TYPE_WIFI, true);

		startAgain();

		assertEquals(2, cached(ListCacheUtil.RECOMMEND_TYPE).size());
		assertEquals(lastStart, SharedPreferencesUtils.getLongData("lastQiDongTime"));
	}

	@Test
	public void cachesStayWithoutNetwork() throws Exception {
		long lastStart = System.currentTimeMillis() - 9 * HOUR;
		fillCaches(lastStart);
		// The -1 type and false mean no connection, so the caches stay even after nine hours: only
		// the network differs from cachesAreClearedAfterEightHoursOnline.
		setNetwork(-1, false);

		startAgain();

		assertEquals(2, cached(ListCacheUtil.RECOMMEND_TYPE).size());
		assertEquals(1, cached(ListCacheUtil.BANNER_TYPE).size());
		assertEquals(lastStart, SharedPreferencesUtils.getLongData("lastQiDongTime"));
	}

	/**
	 * Writes two recommend rows (IDs 11 and 12), one banner row (ID 13) and the last start time.
	 * The counts 2 and 1 asserted above come from these rows.
	 */
	private void fillCaches(long lastStart) throws Exception {
		List<VqsAppInfo> list = new ArrayList<VqsAppInfo>();
		list.add(appInfo(11, 0));
		list.add(appInfo(12, 0));
		ListCacheUtil.setInfoToSqlite(list, ListCacheUtil.RECOMMEND_TYPE);
		List<VqsAppInfo> banner = new ArrayList<VqsAppInfo>();
		banner.add(appInfo(13, 0));
		ListCacheUtil.setInfoToSqlite(banner, ListCacheUtil.BANNER_TYPE);
		SharedPreferencesUtils.setLongData("lastQiDongTime", lastStart);
	}

	/**
	 * Reads only page 1 of the given cache type.
	 */
	private List<VqsAppInfo> cached(int type) throws Exception {
		return ListCacheUtil.getInfoFromSqlite(type, 1, VqsAppInfo.class);
	}

	/**
	 * Writes the row directly through vqsAppDao before startAgain, so the state is stored as
	 * DownState's int value, not set through the download manager.
	 */
	private static void saveDownload(int appID, DownState state, int jsontype) {
		VqsAppInfo info = appInfo(appID, jsontype);
		info.setDownLoadState(state.value());
		FreeWifiApplication.vqsAppDao.create(info);
	}
}
