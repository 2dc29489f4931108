/*
 * Drives app downloads through the download button of the rows in ThirdFragment's list. The
 * results are checked against BackendServer: the saved file's bytes, the install intent,
 * notifications, broadcasts, stored states and row labels. Downloads run on pool threads, so the
 * tests tap and then poll with waitFor, which idles the main looper between checks. Rows of the
 * recommended list map to app ids from 101 on in list order, so row 0 is app 101, and
 * globalDownApp holds the running entries keyed by app id.
 */
package com.selrafen;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.fragment.ThirdFragment;
import com.sydera.freewifi.adapter.AppItemAdapter;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.receiver.DownRecevier;
import com.sydera.freewifi.receiver.InstalledReceiver;
import com.sydera.freewifi.service.InstallAndUninatallService;
import com.sydera.freewifi.stub.BackendServer;
import com.sydera.freewifi.view.CustomListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App downloads through the app rows' buttons, against the backend stand-in's files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {
	/**
	 * The recommended list that showRecommended fills; rowView and label read from it.
	 */
	private CustomListView list;

	/**
	 * Without this, a download still running from one test would keep writing files and sending
	 * broadcasts into the next. Entries that never started have no thread. JUnit runs this before
	 * the base class's dropProcessState.
	 */
	@After
	public void stopDownloads() {
		for (int i = 0; i < FreeWifiApplication.globalDownApp.size(); i++) {
			DownLoadThread thread = FreeWifiApplication.globalDownApp.valueAt(i).getDownThread();
			if (thread != null) {
				thread.stopDown();
			}
		}
	}

	private void showRecommended() throws Exception {
		list = list(show(new ThirdFragment(), true));
		// The first page holds ten app rows; headers and footers are not counted.
		waitFor(() -> rows(list) == 10);
	}

	private static String label(View row) {
		return ((TextView) row.findViewById(R.id.vqs_home_app_item_StateTextTv)).getText().toString();
	}

	private static void tap(View row) {
		// The progress bar is the row's download button. In these tests its clicks start, pause
		// and resume downloads.
		row.findViewById(R.id.vqs_home_app_item_customProgresBar).performClick();
	}

	private static File saved(String packName) {
		// Where a finished download of the package lands, for example FILE_SAVE_PATH followed by
		// com.example.weather.apk.
		return new File(GlobalURL.FILE_SAVE_PATH + packName + ".apk");
	}

	private static byte[] served(int appID, String packName) {
		// The bytes BackendServer serves for the app. They are made from the package name and
		// 100000 + (appID - 100) * 4096, which is 104096 for app 101.
		return BackendServer.fileOf(packName, 100000 + (appID - 100) * 4096);
	}

	private static NotificationManager notifications() {
		// Robolectric's shadow of this manager counts the notifications that are showing.
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void downloadOnWifiSavesTheServedFileAndAsksToInstallIt() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		showRecommended();
		View row = rowView(list, 0);

		tap(row);
		// The tap registers the app in globalDownApp under its id and marks it running at once,
		// before any byte arrives.
		final VqsAppInfo app = FreeWifiApplication.globalDownApp.get(101);
		assertEquals(DownState.RUNNING.value(), app.getDownLoadState());
		assertEquals(1, shadowOf(notifications()).size());
		final TextView progress = (TextView) row.findViewById(R.id.vqs_home_app_item_ProgressTextTv);
		// Matches 1% to 99%, so it needs a progress update from the middle of the download, not
		// just its start or end.
		waitFor(() -> progress.getText().toString().matches("[1-9][0-9]?%"));

		// Peeking waits for the install activity without taking it off the queue; the next call
		// takes it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(saved("com.example.weather")), install.getData());
		// The APK MIME type, which the package installer expects.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(DownState.SUCCESS.value(), app.getDownLoadState());
		assertArrayEquals(served(101, "com.example.weather"), Files.readAllBytes(saved("com.example.weather").toPath()));
		// The notification is cancelled after success, which can come slightly after the install
		// activity starts.
		waitFor(() -> shadowOf(notifications()).size() == 0);
		boolean downSuccess = false;
		// Every broadcast is scanned, so the DOWNSUCCESS action is found wherever it falls among
		// the others.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			downSuccess |= RecevierState.DOWNSUCCESS.value().equals(sent.getAction());
		}
		assertTrue(downSuccess);
	}

	@Test
	public void secondTapPausesAndThirdGoesOnFromTheBytesOnDisk() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		showRecommended();
		final View row = rowView(list, 1);
		tap(row);
		final VqsAppInfo app = FreeWifiApplication.globalDownApp.get(102);
		// Waiting for counted bytes makes sure the pause comes in the middle of the download.
		waitFor(() -> app.getHaveDownSize() > 0);

		tap(row);
		// The pause state is set by the click itself; the label follows once the main looper runs.
		assertEquals(DownState.PAUSE.value(), app.getDownLoadState());
		waitFor(() -> "继续".equals(label(row)));
		// The pause is written to the database record as well.
		assertEquals(DownState.PAUSE.value(), FreeWifiApplication.vqsAppDao.queryForEq("appID", 102).get(0).getDownLoadState());
		// Gives the download thread time to stop writing, so the length read next is the final
		// partial size.
		settle();
		long onDisk = saved("com.example.notes").length();
		assertTrue(onDisk > 0);

		tap(row);
		waitFor(() -> app.getDownLoadState() == DownState.SUCCESS.value());
		// The resumed request asks for a Range that starts at exactly the bytes on disk, in the
		// "bytes=N-" form. Nothing is fetched twice, and the full file must still match.
		assertTrue(backend.getLastRange("com.example.notes.apk").startsWith("bytes=" + onDisk + "-"));
		assertArrayEquals(served(102, "com.example.notes"), Files.readAllBytes(saved("com.example.notes").toPath()));
	}

	private static boolean announced(int appID) {
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// getIntExtra defaults to 0, so a broadcast without appID never matches a real id.
			if (RecevierState.ADDNEWDOWNLOAD.value().equals(sent.getAction()) && sent.getIntExtra("appID", 0) == appID) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aRowBoundToAnotherAppAnnouncesThatAppsDownload() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		showRecommended();
		View row = rowView(list, 7);
		tap(row);
		waitFor(() -> announced(107));
		// The second tap pauses app 107 before the row view is reused.
		tap(row);

		// Rebinds the same view to app 108 as a recycled convertView. The tap below must follow
		// the new binding, not the app the view was first bound to.
		list.getAdapter().getView(list.getHeaderViewsCount() + 8, row, list);
		tap(row);
		waitFor(() -> announced(108));
	}

	@Test
	public void onMobileDataTheQuestionComesFirst() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		showRecommended();
		View row = rowView(list, 2);

		tap(row);
		// On mobile data the tap only asks, so nothing is registered yet.
		assertNull(FreeWifiApplication.globalDownApp.get(103));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(question.isShowing());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted before checking.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// Confirming sets FreeWifiApplication.isWiFiDown and starts app 103.
		assertTrue(FreeWifiApplication.isWiFiDown);
		assertEquals(DownState.RUNNING.value(), FreeWifiApplication.globalDownApp.get(103).getDownLoadState());
	}

	@Test
	public void withoutNetworkNothingStarts() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		// The list is loaded while connected, so its rows exist; the network is dropped only
		// afterwards.
		showRecommended();
		// A negative type leaves no active network at all.
		setNetwork(-1, false);

		tap(rowView(list, 4));

		assertEquals("请打开网络", ShadowToast.getTextOfLatestToast());
		assertNull(FreeWifiApplication.globalDownApp.get(104));
	}

	/** A row of its own for an app that the lists do not hold. */
	private View rowFor(VqsAppInfo app) {
		CustomListView own = new CustomListView(host);
		return new AppItemAdapter(host, new LinkedList<VqsAppInfo>(Arrays.asList(app)), own, R.string.vqs_recommend_app).getView(0, null, own);
	}

	@Test
	public void aFileTheServerLacksEndsInFailure() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		show(new ThirdFragment(), true);
		final VqsAppInfo missing = new VqsAppInfo();
		missing.setAppID(999);
		missing.setTitle("missing");
		missing.setPackName("com.example.missing");
		// BackendServer has no file under this name.
		missing.setDownUrl(backend.getUrl() + "files/com.example.missing.apk");
		final View row = rowFor(missing);

		tap(row);
		waitFor(() -> missing.getDownLoadState() == DownState.FAILURE.value() && "重试".equals(label(row)));
		// A failed download leaves no file under the save name.
		assertFalse(saved("com.example.missing").exists());
	}

	private static VqsAppInfo sized(int appID, String downUrl) {
		VqsAppInfo app = appInfo(appID, 0);
		app.setDownUrl(downUrl);
		// Both failing apps in the next test get this same recorded total of 5000 bytes.
		app.setDownTotalSize(5000);
		return app;
	}

	@Test
	public void aServerThatKeepsAnsweringWronglyEndsTheDownloadAsFailed() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		show(new ThirdFragment(), true);
		// the served file is longer than the 5000 bytes on record, so each range comes back a byte long
		final VqsAppInfo longer = sized(996, backend.getUrl() + "files/com.example.weather.apk");
		// Binding port 0 takes a free port. Closing it at once leaves a port that nobody listens
		// on, so connections to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		final VqsAppInfo unreachable = sized(997, "http://127.0.0.1:" + closed.getLocalPort() + "/files/app997.apk");
		final View longerRow = rowFor(longer);
		final View unreachableRow = rowFor(unreachable);

		tap(longerRow);
		tap(unreachableRow);
		// A 60-second limit instead of the default ten, since both downloads have to end in
		// failure first.
		waitFor(60000, () -> "重试".equals(label(longerRow)) && "重试".equals(label(unreachableRow)));
		assertEquals(DownState.FAILURE.value(), longer.getDownLoadState());
		assertEquals(DownState.FAILURE.value(), unreachable.getDownLoadState());
	}

	@Test
	public void removingATaskTheListDoesNotHoldResetsIt() throws Exception {
		// This entry is in neither globalDownApp nor any list, and no network or screen is set up.
		VqsAppInfo forced = appInfo(995, 0);
		forced.setIsforce(1);
		forced.setDownClassType(1);
		forced.setDownLoadState(DownState.PAUSE.value());

		// Removal must reset the passed object even though the download list does not hold it.
		FreeWifiApplication.getDownManager().removeDownload(forced, RuntimeEnvironment.getApplication());

		assertEquals(DownState.INIT.value(), forced.getDownLoadState());
		assertNull(FreeWifiApplication.globalDownApp.get(995));
	}

	@Test
	public void installAndRemovalBroadcastsChangeTheRows() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		// A finished download of app 106 as the database keeps it, with a three-byte file at its
		// save path.
		VqsAppInfo done = new VqsAppInfo();
		done.setAppID(106);
		done.setTitle("视频播放器");
		done.setPackName("com.example.video");
		done.setFileSavePath(saved("com.example.video").getPath());
		done.setDownLoadState(DownState.SUCCESS.value());
		FreeWifiApplication.vqsAppDao.create(done);
		saved("com.example.video").getParentFile().mkdirs();
		Files.write(saved("com.example.video").toPath(), new byte[] {1, 2, 3});
		// The preference (key as spelled) that has the saved package deleted once the app is
		// installed.
		RuntimeEnvironment.getApplication().getSharedPreferences("freewifi", Context.MODE_PRIVATE).edit()
				.putBoolean("install_auto_delect_install_package", true).commit();
		// Restarting the application makes it load the stored record, as a new process would.
		startAgain();
		showRecommended();

		deliver("android.intent.action.PACKAGE_ADDED", "com.example.video");
		// Row 6 is app 106; the install broadcast turns it to OPEN.
		assertEquals(DownState.OPEN.value(), row(list, 6).getDownLoadState());
		View opened = rowView(list, 6);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("打开", label(opened));
		// With the preference on, the install removes both the saved file and the database record.
		assertFalse(saved("com.example.video").exists());
		assertTrue(FreeWifiApplication.vqsAppDao.queryForEq("appID", 106).isEmpty());

		deliver("android.intent.action.PACKAGE_REMOVED", "com.example.video");
		// Uninstalling puts the row back to its initial state.
		assertEquals(DownState.INIT.value(), row(list, 6).getDownLoadState());

		// After a connectivity broadcast, the screen's vqs_no_network view shows the load-failure
		// text.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView noNetwork = (TextView) list.getRootView().findViewById(R.id.vqs_no_network);
		assertEquals("加载失败, 点击重试", noNetwork.getText().toString());
	}

	@Test
	public void anAppInstalledFromElsewhereOpensBelowTheCompilationRow() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		showRecommended();
		// Row 3 is an item of type 1; the package installed from elsewhere shows on row 5, below
		// it.
		assertEquals(1, row(list, 3).getItemType());

		deliver("android.intent.action.PACKAGE_ADDED", "com.example.maps");
		View row = rowView(list, 5);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("打开", label(row));
	}

	/**
	 * The system's package broadcast, and the service that InstalledReceiver starts for it
	 * (Robolectric drops the manifest filter's data scheme, so the system's part is done here).
	 */
	private static void deliver(String action, String packName) {
		// The receiver is called directly with a package: URI, as the system would deliver it.
		new InstalledReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action, Uri.parse("package:" + packName)));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other started services are skipped until the one for InstallAndUninatallService. The
		// loop relies on the receiver having started that service.
		while (!InstallAndUninatallService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Runs the service as the system would, with flags 0 and start id 1.
		Robolectric.buildService(InstallAndUninatallService.class, started).create().startCommand(0, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void afterARestartARunningDownloadIsPausedAndResumes() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		showRecommended();
		tap(rowView(list, 4));
		final VqsAppInfo before = FreeWifiApplication.globalDownApp.get(104);
		// Waiting on the stored size makes sure the database holds progress to restore.
		waitFor(() -> FreeWifiApplication.vqsAppDao.queryForEq("appID", 104).get(0).getHaveDownSize() > 0);
		// The thread is stopped directly, without a pause tap, as when the process dies
		// mid-download.
		before.getDownThread().stopDown();
		settle();

		// The restart reloads the download list from the database into new objects.
		startAgain();
		final VqsAppInfo restored = FreeWifiApplication.globalDownApp.get(104);
		// A download that was running before the restart comes back paused.
		assertEquals(DownState.PAUSE.value(), restored.getDownLoadState());
		showRecommended();
		View row = rowView(list, 4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("继续", label(row));

		tap(row);
		waitFor(() -> restored.getDownLoadState() == DownState.SUCCESS.value());
		// The resumed download completes the same file byte for byte.
		assertArrayEquals(served(104, "com.example.camera"), Files.readAllBytes(saved("com.example.camera").toPath()));
	}

	@Test
	public void unknownStatesAndActions() {
		// An unknown state number maps to FAILURE.
		assertEquals(DownState.FAILURE, DownState.valueOf(99));
		final int[] refreshed = {0};
		// An empty adapter with no list; the observer counts data-set refreshes.
		AppItemAdapter adapter = new AppItemAdapter(RuntimeEnvironment.getApplication(), new LinkedList<VqsAppInfo>(), null, R.string.vqs_recommend_app);
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0]++;
			}
		});
		DownRecevier receiver = new DownRecevier(adapter);

		// An action that is a number but matches no state leaves the adapter alone, while a
		// non-numeric action still refreshes it once.
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("4242"));
		assertEquals(0, refreshed[0]);
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("not a number"));
		assertEquals(1, refreshed[0]);
	}
}
