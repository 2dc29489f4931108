/*
 * Its only result is printed text: nothing is asserted, and a tab that never lists rows is printed
 * as empty rather than failing the run. TABS and LISTS pair each tab button with the list it
 * fills, by index. text walks a view tree depth first so that each row prints as one line.
 */
package com.sydera.freewifi;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydera.freewifi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the backend stand-in, then the app as Android starts it under
 * Robolectric (FreeWifiApplication, then MainActivity). Only the host's part is supplied here: a
 * connected wifi network and a few scan results. It prints what each tab shows, and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {
	/**
	 * Index-paired with LISTS: clicking TABS[i] shows the list LISTS[i].
	 */
	private static final int[] TABS = {R.id.rl1, R.id.rl2, R.id.rl3};
	private static final int[] LISTS = {R.id.first_fragment_lv, R.id.listView, R.id.pull_refresh_list};

	@Test
	public void start() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		connectTo("Home", "0a:00:00:00:00:01", -52, 1);
		// Three scanned networks with three security kinds: WPA2, open and WPA.
		shadowOf(wifiManager()).setScanResults(Arrays.asList(scan("Home", "0a:00:00:00:00:01", "[WPA2-PSK-CCMP]", -52),
				scan("Cafe", "0a:00:00:00:00:02", "[ESS]", -70), scan("Library", "0a:00:00:00:00:03", "[WPA-PSK-TKIP]", -81)));
		System.out.println("backend stand-in at " + backend.getUrl());
		// setup takes the activity through create, start and resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the first answers from BackendServer arrive before any tab is clicked.
		settle();
		for (int tab = 0; tab < 3; tab++) {
			activity.findViewById(TABS[tab]).performClick();
			final ListView list = (ListView) activity.findViewById(LISTS[tab]);
			try {
				// Waits for rows beyond the headers and footers. The null check covers a tab whose
				// list is not there.
				waitFor(() -> list != null && list.getAdapter() != null
						&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
			} catch (AssertionError nothingListed) {
				// an empty tab is shown as it is
			}
			System.out.println("== " + ((TextView) activity.findViewById(R.id.main_fragment_header_tv)).getText());
			// The first tab also prints its head view, which sits above the list.
			if (tab == 0) {
				System.out.println("   " + text(activity.findViewById(R.id.first_fragment_rl_head)));
			}
			print(list);
		}
	}

	private static void print(ListView list) {
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// A missing list or adapter counts as zero rows.
		int rows = adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		if (rows == 0) {
			System.out.println("   (nothing listed)");
		}
		for (int i = 0; i < rows; i++) {
			// Each row gets a fresh view, then the looper idles so posted updates appear before
			// its text is read.
			View row = adapter.getView(list.getHeaderViewsCount() + i, null, list);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			System.out.println("   - " + text(row));
		}
	}

	/** The visible texts of a view, in order. */
	private static String text(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return String.join(" | ", texts);
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add nothing; buttons are TextViews, so their labels count too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
