/*
 * Drives the main screen through Robolectric against the backend field inherited from
 * AppTestSupport. It covers tab switching by the bottom buttons and by the pager, the update check
 * with its dialog and installer intent, and the forced update that ends the process. It also
 * covers configuration changes, the double back press that leaves, the exit dialog shown while a
 * download runs, and the nearby tab's list of shared hotspots. Most tests call open() first, so
 * the device counts as on wifi before the activity starts. The backend's update setting and the
 * static download map are put back after each test by reset().
 */
package com.sydera.freewifi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrafen.DownState;
import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.R;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.ParseApkMd5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {
	private MainActivity activity;
	/**
	 * Kept by open() so a test can later send configuration changes to the same activity.
	 */
	private ActivityController<MainActivity> controller;

	/** Turns System.exit into an exception, so that this JVM lives on. */
	static class ExitCalled extends SecurityException {
		/**
		 * The exit status that exitStatusOf reads back after catching this exception.
		 */
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	/**
	 * Puts the backend back on version 1 and empties the static download map, so a newer version
	 * or a running download set by one test does not show a dialog in the next.
	 */
	@After
	public void reset() {
		backend.setUpdate(1, "1.0", "0");
		FreeWifiApplication.globalDownApp.clear();
	}

	/**
	 * Marks the network as connected wifi and connects to a network with networkId 1. setup() then
	 * takes the activity through create, start and resume, so its start-up requests run before the
	 * test goes on.
	 */
	private MainActivity open() {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		connectTo("Home", "dd:00:00:00:00:01", -50, 1);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	private String header() {
		return ((TextView) activity.findViewById(R.id.main_fragment_header_tv)).getText().toString();
	}

	/**
	 * Gives the drawable resource id that the ImageView's picture was created from, so icons can
	 * be compared against R.drawable ids.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int color(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Checks the header text and icon and each of the three bottom icons. Only the label at index
	 * selected may be blue, while the others use main_text_color. The pager must show page
	 * selected.
	 */
	private void assertTab(String title, int headerIcon, int[] bottomIcons, int selected) {
		assertEquals(title, header());
		assertEquals(headerIcon, icon(R.id.main_fragment_header_iv));
		int[] ivs = {R.id.iv1, R.id.iv2, R.id.iv3};
		int[] tvs = {R.id.main_wifi_connect, R.id.main_round_wifi, R.id.main_more};
		int blue = activity.getResources().getColor(R.color.blue);
		int gray = activity.getResources().getColor(R.color.main_text_color);
		for (int i = 0; i < 3; i++) {
			assertEquals(bottomIcons[i], icon(ivs[i]));
			assertEquals(i == selected ? blue : gray, color(tvs[i]));
		}
		assertEquals(selected, ((ViewPager) activity.findViewById(R.id.main_viewpager)).getCurrentItem());
	}

	@Test
	public void bottomButtonsAndSwipesSwitchTheTabs() {
		// At start the first tab is chosen: bottom icons ending in 1 mark the chosen tab, those
		// ending in 2 the others, and the header shows the variant ending in 3.
		open();
		assertTab("骑士免费WIFI万通钥匙", R.drawable.linked3,
				new int[] {R.drawable.linked1, R.drawable.arround2, R.drawable.recommend2}, 0);

		// Clicking rl2 selects page 1; setting the pager's item directly stands for a swipe to
		// page 2.
		activity.findViewById(R.id.rl2).performClick();
		assertTab("附近热点", R.drawable.arround3,
				new int[] {R.drawable.linked2, R.drawable.arround1, R.drawable.recommend2}, 1);

		((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		assertTab("精彩推荐", R.drawable.recommend3,
				new int[] {R.drawable.linked2, R.drawable.arround2, R.drawable.recommend1}, 2);
	}

	/**
	 * Waits until a dialog is showing and returns the latest one Robolectric recorded, which is
	 * the one most recently shown.
	 */
	private Dialog waitForDialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static File updateFile() {
		return new File(GlobalURL.FILE_SAVE_PATH, "vqsFreeWifiKEy.apk");
	}

	@Test
	public void newerVersionIsFetchedCheckedAndOffered() throws Exception {
		// With version 2 on the server an update is found, while version 1 from reset() finds
		// none; the nickname is stored first so start-up can read it back.
		backend.setUpdate(2, "2.0", "0");
		post("nickname", "mac", DEVICE_MAC, "nickname", "Keeper");
		open();

		Dialog dialog = waitForDialog();
		assertEquals("发现新版本 2.0", ((TextView) dialog.findViewById(R.id.install_vqs_data_dialog_title)).getText().toString());
		assertEquals("修复了已知问题, 连接更快", ((TextView) dialog.findViewById(R.id.update_vqs_dialog_content)).getText().toString());
		// Asks checkupdate directly, as version 1, to read the md5 the server announces, and
		// compares it with the md5 of the file the app saved.
		String served = com.alibaba.fastjson.JSON.parseObject(post("checkupdate", "mac", DEVICE_MAC, "version", "1")).getString("md5");
		assertEquals(served, ParseApkMd5.getFileMD5(updateFile()));
		assertEquals("Keeper", FreeWifiApplication.globalNickName);

		// Cancel closes the dialog without starting the installer.
		dialog.findViewById(R.id.install_vqs_data_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The hasNewDownLoad broadcast brings the dialog back; its close button then starts the
		// package installer on the saved file.
		activity.sendBroadcast(new Intent("hasNewDownLoad"));
		Dialog again = waitForDialog();
		again.findViewById(R.id.install_vqs_data_dialog_close).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(updateFile()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aNewVersionThatNeverMatchesItsHashIsFetchedThreeTimesAtMost() throws Exception {
		// Counts are taken before the activity exists and compared as differences, so requests
		// made earlier do not matter.
		backend.setUpdate(4, "4.0", "0");
		final int checks = backend.getRequestCount("/checkupdate");
		final int before = backend.getRequestCount("/files/update.apk");
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		// Only create() runs, without connectTo; the update check still goes out once the network
		// is marked as wifi.
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// Polls without running the main looper, so the answer carrying the first md5 is handled
		// only after the served file has changed.
		waitForBackend(() -> backend.getRequestCount("/checkupdate") > checks);
		// the server now serves another file than the one whose md5 it answered with
		backend.setUpdate(4, "4.1", "0");

		// After three downloads whose md5 does not match, the 2.5 second wait and settle() give a
		// fourth try time to appear before the count is checked again. No file stays on disk and
		// no dialog appears.
		waitFor(() -> backend.getRequestCount("/files/update.apk") == before + 3);
		Thread.sleep(2500);
		settle();
		assertEquals(before + 3, backend.getRequestCount("/files/update.apk"));
		assertFalse(updateFile().exists());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Waits for the backend without running the main looper, so that no answer is handled yet. */
	private static void waitForBackend(Callable<Boolean> condition) throws Exception {
		// Gives the condition ten seconds, polling every 20 ms, and fails the test by assertion
		// when time runs out.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void forcedUpdateHasNoLaterAndClosingEndsTheApp() throws Exception {
		// With "1" as the third argument the dialog has no cancel view, and its close button calls
		// System.exit with status 0.
		backend.setUpdate(3, "3.0", "1");
		open();

		Dialog dialog = waitForDialog();
		assertNull(dialog.findViewById(R.id.install_vqs_data_dialog_cancel));
		assertEquals("发现新版本 3.0", ((TextView) dialog.findViewById(R.id.install_vqs_data_dialog_title)).getText().toString());
		assertEquals(Integer.valueOf(0), exitStatusOf(() -> dialog.findViewById(R.id.close).performClick()));
	}

	/** The status that the action passes to System.exit, or null when it does not end the app. */
	private static Integer exitStatusOf(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		// The empty checkPermission allows every other check while this manager is installed, so
		// only exit is intercepted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		});
		try {
			// Returns null when the action ends normally; an ExitCalled thrown from checkExit
			// gives its status instead.
			action.run();
			return null;
		} catch (ExitCalled exit) {
			return exit.status;
		} finally {
			// Restored in finally, so later tests run under the previous manager even when the
			// action throws something else.
			System.setSecurityManager(previous);
		}
	}

	@Test
	public void turningTheDeviceOrChangingTheFontKeepsTheAppRunning() {
		open();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

		// An exit during the change would make this non-null. assertSame shows the activity
		// instance is kept rather than recreated, and the pager still has its three pages.
		assertNull(exitStatusOf(() -> controller.configurationChange(landscape)));
		assertSame(activity, controller.get());
		assertFalse(activity.isFinishing());
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.main_viewpager)).getAdapter().getCount());

		// The font scale change is made on top of the landscape configuration, so both differ from
		// the starting one.
		Configuration larger = new Configuration(landscape);
		larger.fontScale = 1.3f;
		assertNull(exitStatusOf(() -> controller.configurationChange(larger)));
		assertFalse(controller.get().isFinishing());
		assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.main_viewpager)).getAdapter().getCount());
	}

	@Test
	public void noNewerVersionNoDialogButTheNicknameIsKept() throws Exception {
		// The nickname is stored on the server and the local copy emptied. With the backend on
		// version 1, start-up restores the nickname but shows no update dialog.
		post("nickname", "mac", DEVICE_MAC, "nickname", "Regular");
		FreeWifiApplication.globalNickName = "";
		open();

		waitFor(() -> "Regular".equals(FreeWifiApplication.globalNickName));
		settle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() throws Exception {
		open();
		// The first press only shows the toast; a second one within three seconds finishes the
		// activity.
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAgainAfterThreeSecondsStays() throws Exception {
		open();
		activity.onBackPressed();
		// Sleeping past three seconds makes the second press count as a first one again.
		Thread.sleep(3100);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withADownloadRunningTheDialogAsksFirst() throws Exception {
		// A download marked RUNNING in the static map turns the second back press into a
		// confirmation dialog instead of finishing.
		VqsAppInfo running = new VqsAppInfo();
		running.setAppID(77);
		running.setDownLoadState(DownState.RUNNING.value());
		FreeWifiApplication.globalDownApp.put(77, running);
		open();

		activity.onBackPressed();
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// cancel_exit sends the user to the home screen and leaves the activity running.
		dialog.findViewById(R.id.cancel_exit).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		activity.onBackPressed();
		activity.onBackPressed();
		// continue_exit pauses the download and finishes the activity; the state is read from the
		// same object put in the map, which is changed in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.continue_exit).performClick();
		assertEquals(DownState.PAUSE.value(), running.getDownLoadState());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nearbyTabListsTheSharedHotspots() throws Exception {
		// Shares a hotspot first so the nearby list has a known row with title, nickname and
		// opening words.
		post("share", "title", "Library", "sharemac", "02:00:00:00:00:09", "password", "p", "nickname", "Librarian",
				"openword", "quiet please", "mac", "dd:00:00:00:00:09");
		open();
		activity.findViewById(R.id.rl2).performClick();
		// Idling the main looper lets the tab switch and the fragment's request start.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		final ListView list = (ListView) activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() > 0);
		boolean found = false;
		// Every row is built with a null convertView and searched, since other shares on the
		// backend may be in the list too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if ("Library".equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) {
				assertEquals("Librarian", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
				assertEquals("quiet please", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
				found = true;
			}
		}
		assertTrue(found);
	}
}
