package com.sydera.freewifi.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.CompilationsContentActivity;
import com.sydera.freewifi.activity.SearchResultListActivity;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpSearchCallBack;
import com.sydera.freewifi.db.DatabaseHelper;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.ListCacheUtil;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.CustomListViewHeader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recommended tab, its search and compilation pages. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedTabTest extends AppTestSupport {
	@After
	public void backendUp() {
		backend.setDown(false);
	}

	@Test
	public void recommendedListPagesCachesAndShowsTheBanner() throws Exception {
		final CustomListView list = list(show(new ThirdFragment(), true));
		waitFor(() -> rows(list) == 10);
		assertEquals("天气助手", row(list, 0).getTitle());
		assertEquals(1, row(list, 3).getItemType());
		View appRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("天气助手", ((TextView) appRow.findViewById(R.id.vqs_manager_app_item_TitleTv)).getText().toString());
		assertEquals("免费", ((TextView) appRow.findViewById(R.id.vqs_home_item_tag_one)).getText().toString());
		ShadowLooper.idleMainLooper();
		assertEquals("安装", ((TextView) appRow.findViewById(R.id.vqs_home_app_item_StateTextTv)).getText().toString());
		waitFor(() -> list.getHeaderViewsCount() == 2);

		scrollCallBack(list).onLoadMore();
		settle();
		if (rows(list) < 13) {
			scrollCallBack(list).onLoadMore();
		}
		waitFor(() -> rows(list) == 13);
		assertEquals(10, ListCacheUtil.getInfoFromSqlite(ListCacheUtil.RECOMMEND_TYPE, 1, VqsAppInfo.class).size());

		int pages = backend.getRequestCount("/recommend/");
		CustomListView again = list(show(new ThirdFragment(), false));
		assertEquals(10, rows(again));
		assertEquals(pages, backend.getRequestCount("/recommend/"));
	}

	/** The colour that the banner's image shows. */
	private static int bannerColour(CustomListView list) {
		ImageView image = (ImageView) list.findViewById(R.id.gallery_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void bannerShowsEachItemsImageInTurn() throws Exception {
		final CustomListView list = list(show(new ThirdFragment(), true));
		waitFor(() -> list.getHeaderViewsCount() == 2);
		// the colours of stubs/images/banner_101.png and banner_102.png
		waitFor(() -> bannerColour(list) == 0xffe5731e);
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
		scrollCallBack(list).onRefresh();
		settle();

		assertEquals(before + 1, backend.getRequestCount("/recommend/"));
		assertEquals(10, rows(list));
	}

	/** The results screen as the tab's search button starts it. */
	private SearchResultListActivity search(String words) {
		View view = show(new ThirdFragment(), true);
		view.findViewById(R.id.confirm_search_textview).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());

		((EditText) view.findViewById(R.id.search_edittext)).setText(words);
		view.findViewById(R.id.confirm_search_textview).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SearchResultListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchResultListActivity.class, intent).setup().get();
	}

	private static void assertWeatherApps(CustomListView list) throws Exception {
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
		backend.setDown(true);
		SearchResultListActivity results = search("天气");
		final View noNetwork = results.findViewById(R.id.vqs_no_network);
		waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
		backend.setDown(false);
		noNetwork.performClick();
		final CustomListView list = (CustomListView) results.findViewById(R.id.pull_refresh_list);
		assertWeatherApps(list);
		final int listed = backend.getRequestCount("/search");
		scrollCallBack(list).onLoadMore();
		waitFor(() -> backend.getRequestCount("/search") == listed + 1);
		settle();

		int before = backend.getRequestCount("/search");
		list.getHeadLayout().setState(CustomListViewHeader.STATE_REFRESHING);
		scrollCallBack(list).onRefresh();
		final TextView hint = (TextView) list.findViewById(R.id.vqs_listview_header_title);
		waitFor(() -> "刷新成功".equals(hint.getText().toString()));
		assertEquals(View.GONE, list.findViewById(R.id.vqs_header_progressbar).getVisibility());
		assertEquals(before + 1, backend.getRequestCount("/search"));
		assertWeatherApps(list);
		assertEquals(2, ((HttpSearchCallBack) scrollCallBack(list)).getPageId());
		scrollCallBack(list).onLoadMore();
		waitFor(() -> backend.getRequestCount("/search") == before + 2);
	}

	@Test
	public void aFailedPullOnTheResultsSaysSoAndKeepsThem() throws Exception {
		final CustomListView list = (CustomListView) search("天气").findViewById(R.id.pull_refresh_list);
		assertWeatherApps(list);
		backend.setDown(true);
		list.getHeadLayout().setState(CustomListViewHeader.STATE_REFRESHING);
		scrollCallBack(list).onRefresh();
		final TextView hint = (TextView) list.findViewById(R.id.vqs_listview_header_title);
		waitFor(() -> "刷新失败".equals(hint.getText().toString()));
		assertWeatherApps(list);
	}

	@Test
	public void searchWithoutMatchShowsTheEmptyView() throws Exception {
		Intent intent = new Intent().putExtra("searchContext", "nothing like it");
		intent.setClassName("com.sydera.freewifi", SearchResultListActivity.class.getName());
		final SearchResultListActivity results = Robolectric.buildActivity(SearchResultListActivity.class, intent).setup().get();
		waitFor(() -> results.findViewById(R.id.vqs_nocomment).getVisibility() == View.VISIBLE);
	}

	@Test
	public void compilationOpensItsPageWithItsApps() throws Exception {
		final CustomListView list = list(show(new ThirdFragment(), true));
		waitFor(() -> rows(list) == 10);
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
		assertEquals(10, FreeWifiApplication.db.getAllMessages(DatabaseHelper.RecommendCacheData, VqsAppInfo.class).size());
	}

	@Test
	public void unknownCompilationShowsTheEmptyView() throws Exception {
		VqsAppInfo missing = new VqsAppInfo();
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
		assertEquals("加载失败, 点击重试", ((TextView) noNetwork).getText().toString());

		backend.setDown(false);
		noNetwork.performClick();
		final CustomListView list = list(view);
		waitFor(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
