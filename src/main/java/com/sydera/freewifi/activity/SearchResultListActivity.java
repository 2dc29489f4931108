/*
 * Shows the apps found for a search text. onCreate reads that text from the intent extras and
 * leaves the screen at once when there are none. Otherwise it builds an empty list and adapter and
 * passes them, with the loading and no-result views, to an HttpSearchCallBack whose downData is
 * called straight away. It then registers a DownRecevier built on the same adapter and callback.
 * onRestart redraws the rows, and onDestroy unregisters the receiver.
 */
package com.sydera.freewifi.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.AppItemAdapter;
import com.sydera.freewifi.callback.HttpSearchCallBack;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.receiver.DownRecevier;
import com.sydera.freewifi.utils.ReceiverUtils;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.NoSelectInfo;
import com.sydera.freewifi.view.NoWifiView;

import java.util.LinkedList;

/**
 * 
 * 搜索结果列表<BR>
 */
public class SearchResultListActivity extends BannerBaseActivity {

	private CustomListView actualListView;

	private AppItemAdapter mAdapter;

	private LinkedList<VqsAppInfo> mListItems;

	private DownRecevier receiver;

	private String searchContext;

	private HttpSearchCallBack httpSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContextView(R.layout.listview_pager);

		Bundle bundle = getIntent().getExtras();
		// Without extras the screen goes back and none of the fields below are set.
		if (bundle == null) {
			onBackPressed();
		} else {
			searchContext = bundle.getString("searchContext");

			actualListView = (CustomListView) findViewById(R.id.pull_refresh_list);
			actualListView.setDivider(null);
			mListItems = new LinkedList<VqsAppInfo>();
			mAdapter = new AppItemAdapter(getActivity(), mListItems, actualListView,
					R.string.vqs_recommend_screch);
			actualListView.setAdapter(mAdapter);
			NoWifiView loadingLayout = (NoWifiView) findViewById(R.id.vqs_nowifi_view);
			NoSelectInfo noSelectLayout = (NoSelectInfo) findViewById(R.id.no_search_info);
			// The list starts hidden. The list, the loading view and the no-result view are all
			// handed to the search callback.
			actualListView.setVisibility(View.GONE);
			// The callback shares the same mListItems and mAdapter the list view shows, and it
			// sends searchContext under the "keywords" parameter to the search-by-text URL.
			httpSearch = new HttpSearchCallBack(this, GlobalURL.APP_SEARCH_TEXT_URL,
					mListItems, mAdapter, actualListView, loadingLayout, noSelectLayout,
					-10, "keywords", searchContext);
			httpSearch.downData();
			receiver = new DownRecevier(mAdapter, httpSearch);

			IntentFilter filter = new IntentFilter();
			// The receiver is registered for the download, install, uninstall, app-state and
			// connectivity-change states listed, and onDestroy must undo this.
			ReceiverUtils.registerReceiver(getActivity(), receiver, filter,
					RecevierState.CANCEL.value(), RecevierState.FAILURE.value(),
					RecevierState.DOWNSUCCESS.value(), RecevierState.CHANGEAPPSTATE.value(),
					RecevierState.DOWNSUCCESS.value(), RecevierState.ADDNEWDOWNLOAD.value(),
					RecevierState.INSTALLSUC.value(), RecevierState.UNINSTALLSUC.value(),
					RecevierState.CHANGEAPPSTATE.value(),RecevierState.CONNECTIVITY_CHANGE.value());
		}

	}

	@Override
	public String getTitleText() {
		Bundle extras = getIntent().getExtras();
		// Uses the same "searchContext" extra as onCreate, or an empty title when the intent has
		// no extras.
		return extras == null ? "" : extras.getString("searchContext");
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDestroy() {
		ReceiverUtils.unregisterReceiver(getActivity(), receiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// When the screen comes back, the rows are redrawn so download or install states that
		// changed while it was stopped are shown.
		mAdapter.notifyDataSetChanged();
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
