/*
 * Drives the recommended tab (ThirdFragment) and the screens it opens against the test backend. It
 * covers paging, caching and the banner of the recommended list, refresh limits, search results
 * with retry and pull, and compilation pages. Two tests use a bare CustomListView filled with
 * plain rows and fed synthetic touch drags, counting the onRefresh and onLoadMore calls it makes
 * on its callback. Lists are read through the list, rows, row and scrollCallBack helpers of
 * AppTestSupport, and the backend is brought back up after each test.
 */
package com.sydera.freewifi.activity.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.CompilationsContentActivity;
import com.sydera.freewifi.activity.SearchResultListActivity;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;
import com.sydera.freewifi.callback.HttpSearchCallBack;
import com.sydera.freewifi.callback.VqsOnScrollCallBack;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.db.DatabaseHelper;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.ListCacheUtil;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.CustomListViewHeader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recommended tab, its search and compilation pages. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedTabTest extends AppTestSupport {
	/**
	 * Tests that take the backend down would otherwise leave it down for the next one.
	 */
	@After
	public void backendUp() {
		backend.setDown(false);
	}

	@Test
	public void recommendedListPagesCachesAndShowsTheBanner() throws Exception {
		final CustomListView list = list(show(new ThirdFragment(), true));
		// The first page holds ten entries; the fourth is a compilation with item type 1.
		waitFor(() -> rows(list) == 10);
		assertEquals("天气助手", row(list, 0).getTitle());
		assertEquals(1, row(list, 3).getItemType());
		// Adapter positions start with the header views, so the first app row sits at
		// getHeaderViewsCount().
		View appRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("天气助手", ((TextView) appRow.findViewById(R.id.vqs_manager_app_item_TitleTv)).getText().toString());
		assertEquals("免费", ((TextView) appRow.findViewById(R.id.vqs_home_item_tag_one)).getText().toString());
		// The install state label is set only once posted work on the main looper has run.
		ShadowLooper.idleMainLooper();
		assertEquals("安装", ((TextView) appRow.findViewById(R.id.vqs_home_app_item_StateTextTv)).getText().toString());
		// A second header view appears once the banner has loaded.
		waitFor(() -> list.getHeaderViewsCount() == 2);

		scrollCallBack(list).onLoadMore();
		settle();
		// The second page adds three rows to make 13; the load is asked for again when the first
		// call did not bring them in.
		if (rows(list) < 13) {
			scrollCallBack(list).onLoadMore();
		}
		waitFor(() -> rows(list) == 13);
		// Page one is cached in sqlite with its ten entries.
		assertEquals(10, ListCacheUtil.getInfoFromSqlite(ListCacheUtil.RECOMMEND_TYPE, 1, VqsAppInfo.class).size());
		// past the last page the server answers an error, and each later scroll asks again
		settle();
		final int asked = backend.getRequestCount("/recommend/");
		scrollCallBack(list).onLoadMore();
		waitFor(() -> backend.getRequestCount("/recommend/") == asked + 1);
		settle();
		scrollCallBack(list).onLoadMore();
		waitFor(() -> backend.getRequestCount("/recommend/") == asked + 2);
		assertEquals(13, rows(list));

		int pages = backend.getRequestCount("/recommend/");
		// A new fragment shown with false fills its ten rows from the cache without another
		// request.
		CustomListView again = list(show(new ThirdFragment(), false));
		assertEquals(10, rows(again));
		assertEquals(pages, backend.getRequestCount("/recommend/"));
	}

	@Test
	public void aPagedGetWithoutParametersAsksForThePage() throws Exception {
		final String[] answer = {null};
		// Passing (String[]) null gives the varargs parameter a null array, not an array holding
		// one null, so the call has no extra parameters.
		HttpUtils.get(GlobalURL.RECOMMEND_LIST_URL, "1", new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				answer[0] = result;
			}

			@Override
			public void onFailure(String errorID) {
				answer[0] = "failed";
			}
		}, (String[]) null);
		waitFor(() -> answer[0] != null);
		assertTrue(answer[0].contains("天气助手"));
	}

	/** Counts what a list asks of its callback. */
	private static class Asked implements VqsOnScrollCallBack {
		int refreshes;
		int loads;

		@Override
		public void onRefresh() {
			refreshes++;
		}

		@Override
		public void onLoadMore() {
			loads++;
		}

		@Override
		public void downData() {
		}
	}

	/** A list of thirty plain rows on a screen of its own. */
	private static CustomListView plainList(Asked asked) {
		// Builds the list on its own FragmentActivity with thirty rows and the counting callback,
		// then lays it out so touch events land on real rows.
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CustomListView list = new CustomListView(screen);
		String[] rows = new String[30];
		Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, rows));
		list.setVqsOnScrollCallBack(asked);
		screen.setContentView(list);
		layOut(list);
		return list;
	}

	private static void layOut(CustomListView list) {
		// Exact specs of 320 by 470 pixels fix the list's size, so the heights in drag() are
		// positions inside it.
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
	}

	/** A finger that goes down at the first height, moves through the others and lifts at the last. */
	private static void drag(CustomListView list, int... ys) {
		// All events share one down time and are 100 ms apart; two heights give a down and an up
		// with no move between them.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 100, action, 100, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
			// Layout runs after each event so header height changes apply before the next one.
			layOut(list);
		}
	}

	@Test
	public void onlyAPullPastTheHeaderRefreshesAndOnlyOnceAtATime() {
		Asked asked = new Asked();
		CustomListView list = plainList(asked);

		// A tap and a 30 pixel pull do not reach past the header, so nothing refreshes.
		drag(list, 100, 100);
		drag(list, 100, 130, 130);
		assertEquals(0, asked.refreshes);

		// A 300 pixel pull refreshes once; the same pull during that refresh is ignored.
		drag(list, 100, 200, 300, 400, 400);
		assertEquals(1, asked.refreshes);
		drag(list, 100, 200, 300, 400, 400);
		assertEquals(1, asked.refreshes);

		// Resetting the header and running one second of posted work ends the refresh, so the next
		// pull counts again.
		list.resetVisibleHeaderHeight();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		layOut(list);
		drag(list, 100, 200, 300, 400, 400);
		assertEquals(2, asked.refreshes);
	}

	@Test
	public void aDragAtTheEndLoadsMoreOnce() {
		Asked asked = new Asked();
		CustomListView list = plainList(asked);
		// With the last row selected the list is at its end, so an upward drag of 300 pixels asks
		// for more once.
		list.setSelection(list.getCount() - 1);
		layOut(list);

		drag(list, 400, 300, 200, 100, 100);
		assertEquals(1, asked.loads);
	}

	/** The colour that the banner's image shows. */
	private static int bannerColour(CustomListView list) {
		// Reads the pixel at 0,0 of the banner image's bitmap.
		ImageView image = (ImageView) list.findViewById(R.id.gallery_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void bannerShowsEachItemsImageInTurn() throws Exception {
		final CustomListView list = list(show(new ThirdFragment(), true));
		waitFor(() -> list.getHeaderViewsCount() == 2);
		// the colours of stubs/images/banner_101.png and banner_102.png
		waitFor(() -> bannerColour(list) == 0xffe5731e);
		// Advancing the main looper five seconds moves the banner on to its next item.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> bannerColour(list) == 0xff2e9d4b);
	}

	@Test
	public void refreshAsksForPageOneAtMostOnceInFiveMinutes() throws Exception {
		final CustomListView list = list(show(new ThirdFragment(), true));
		waitFor(() -> rows(list) == 10);
		int before = backend.getRequestCount("/recommend/");

		scrollCallBack(list).onRefresh();
		waitFor(() -> backend.getRequestCount("/recommend/") == before + 1);
		settle();
		// A second refresh soon after the first sends no request, and the list keeps ten rows
		// rather than adding them twice.
		scrollCallBack(list).onRefresh();
		settle();

		assertEquals(before + 1, backend.getRequestCount("/recommend/"));
		assertEquals(10, rows(list));
	}

	/** The results screen as the tab's search button starts it. */
	private SearchResultListActivity search(String words) {
		View view = show(new ThirdFragment(), true);
		// An empty search field starts nothing.
		view.findViewById(R.id.confirm_search_textview).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());

		((EditText) view.findViewById(R.id.search_edittext)).setText(words);
		view.findViewById(R.id.confirm_search_textview).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SearchResultListActivity.class.getName(), intent.getComponent().getClassName());
		// The results screen is built from the intent the tab started.
		return Robolectric.buildActivity(SearchResultListActivity.class, intent).setup().get();
	}

	private static void assertWeatherApps(CustomListView list) throws Exception {
		// Both weather apps match, in this order, and the list is visible.
		waitFor(() -> rows(list) == 2);
		assertEquals("天气助手", row(list, 0).getTitle());
		assertEquals("天气日历", row(list, 1).getTitle());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void searchOpensTheResultsWithMatchingApps() throws Exception {
		assertWeatherApps((CustomListView) search("天气").findViewById(R.id.pull_refresh_list));
	}

	@Test
	public void searchResultsComeBackOnRetryAndAPullRelistsPageOne() throws Exception {
		// With the backend down the results screen shows its no-network view; tapping it after the
		// backend returns loads the results.
		backend.setDown(true);
		SearchResultListActivity results = search("天气");
		final View noNetwork = results.findViewById(R.id.vqs_no_network);
		waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
		backend.setDown(false);
		noNetwork.performClick();
		final CustomListView list = (CustomListView) results.findViewById(R.id.pull_refresh_list);
		assertWeatherApps(list);
		// a first page of fewer than ten is the last one
		final int before = backend.getRequestCount("/search");
		scrollCallBack(list).onLoadMore();
		settle();
		assertEquals(before, backend.getRequestCount("/search"));

		// Setting the header to refreshing stands in for a pull before onRefresh. The hint then
		// reports success, the progress bar hides and exactly one request is added.
		list.getHeadLayout().setState(CustomListViewHeader.STATE_REFRESHING);
		scrollCallBack(list).onRefresh();
		final TextView hint = (TextView) list.findViewById(R.id.vqs_listview_header_title);
		waitFor(() -> "刷新成功".equals(hint.getText().toString()));
		assertEquals(View.GONE, list.findViewById(R.id.vqs_header_progressbar).getVisibility());
		assertEquals(before + 1, backend.getRequestCount("/search"));
		assertWeatherApps(list);
		// After page one is listed again the next page is 2, and a load now sends a request.
		assertEquals(2, ((HttpSearchCallBack) scrollCallBack(list)).getPageId());
		scrollCallBack(list).onLoadMore();
		waitFor(() -> backend.getRequestCount("/search") == before + 2);
	}

	@Test
	public void aFailedPullOnTheResultsSaysSoAndKeepsThem() throws Exception {
		final CustomListView list = (CustomListView) search("天气").findViewById(R.id.pull_refresh_list);
		assertWeatherApps(list);
		// A refresh that fails shows the failure hint and leaves both rows in place.
		backend.setDown(true);
		list.getHeadLayout().setState(CustomListViewHeader.STATE_REFRESHING);
		scrollCallBack(list).onRefresh();
		final TextView hint = (TextView) list.findViewById(R.id.vqs_listview_header_title);
		waitFor(() -> "刷新失败".equals(hint.getText().toString()));
		assertWeatherApps(list);
	}

	@Test
	public void searchWithoutMatchShowsTheEmptyView() throws Exception {
		// The screen is started directly with the searchContext extra; no app matches these words.
		Intent intent = new Intent().putExtra("searchContext", "nothing like it");
		intent.setClassName("com.sydera.freewifi", SearchResultListActivity.class.getName());
		final SearchResultListActivity results = Robolectric.buildActivity(SearchResultListActivity.class, intent).setup().get();
		waitFor(() -> results.findViewById(R.id.vqs_nocomment).getVisibility() == View.VISIBLE);
	}

	@Test
	public void compilationOpensItsPageWithItsApps() throws Exception {
		final CustomListView list = list(show(new ThirdFragment(), true));
		waitFor(() -> rows(list) == 10);
		// The row after three app rows is the compilation; tapping it passes the compilation's
		// name as ClassName.
		list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(CompilationsContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("装机必备", intent.getStringExtra("ClassName"));

		CompilationsContentActivity page = Robolectric.buildActivity(CompilationsContentActivity.class, intent).setup().get();
		final CustomListView apps = (CustomListView) page.findViewById(R.id.pull_refresh_list);
		waitFor(() -> rows(apps) == 4);
		assertEquals("装机必备的应用合集", ((TextView) page.findViewById(R.id.compilations_content_text)).getText().toString());
		assertEquals("装机必备", ((TextView) page.findViewById(R.id.banner_imageview_return)).getText().toString());
		assertEquals("天气助手", row(apps, 0).getTitle());
		// The recommend cache still holds the tab's first ten entries after the compilation page
		// loads.
		assertEquals(10, FreeWifiApplication.db.getAllMessages(DatabaseHelper.RecommendCacheData, VqsAppInfo.class).size());
	}

	@Test
	public void unknownCompilationShowsTheEmptyView() throws Exception {
		VqsAppInfo missing = new VqsAppInfo();
		// The backend has no compilation for this app id, so the page shows its empty view and
		// hides the list.
		missing.setAppID(12345);
		missing.setBriefContent("gone");
		Intent intent = new Intent().putExtra("app", missing);
		intent.setClassName("com.sydera.freewifi", CompilationsContentActivity.class.getName());
		final CompilationsContentActivity page = Robolectric.buildActivity(CompilationsContentActivity.class, intent).setup().get();
		waitFor(() -> page.findViewById(R.id.vqs_nocomment).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.pull_refresh_list).getVisibility());
	}

	@Test
	public void backendDownShowsTheNoNetworkViewAndTappingRetries() throws Exception {
		backend.setDown(true);
		View view = show(new ThirdFragment(), true);
		final View noNetwork = view.findViewById(R.id.vqs_no_network);
		waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
		// The no-network view is itself the TextView with the retry text; tapping it once the
		// backend is up loads page one into the now visible list.
		assertEquals("加载失败, 点击重试", ((TextView) noNetwork).getText().toString());

		backend.setDown(false);
		noNetwork.performClick();
		final CustomListView list = list(view);
		waitFor(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
