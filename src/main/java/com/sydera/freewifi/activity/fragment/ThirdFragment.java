/*
 * Builds the recommendation page: a search box that opens SearchResultListActivity, a
 * CustomListView handed to HttpBannerCallBack and HttpOtherCallBack, and a DownRecevier for
 * download and install events. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so each created view has one registration at a time. listItems is the same
 * LinkedList held by both the adapter and HttpOtherCallBack, which is how loaded items reach the
 * rows.
 */
package com.sydera.freewifi.activity.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.SearchResultListActivity;
import com.sydera.freewifi.adapter.AppItemAdapter;
import com.sydera.freewifi.callback.HttpBannerCallBack;
import com.sydera.freewifi.callback.HttpOtherCallBack;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.receiver.DownRecevier;
import com.sydera.freewifi.utils.ListCacheUtil;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.ReceiverUtils;
import com.sydera.freewifi.utils.ViewUtils;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.NoSelectInfo;
import com.sydera.freewifi.view.NoWifiView;

import java.util.LinkedList;

/**
 * 精彩推荐: 搜索框, 广告栏与推荐应用列表
 */
public class ThirdFragment extends Fragment {
	private AppItemAdapter mAdapter;
	private DownRecevier receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.third_fragment, container, false);
		final EditText searchEdit = ViewUtils.find(view, R.id.search_edittext);
		ViewUtils.find(view, R.id.confirm_search_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so a query made only of spaces counts as empty and
				// opens nothing.
				String searchContext = searchEdit.getText().toString().trim();
				if (!OtherUtils.isEmpty(searchContext)) {
					Intent intent = new Intent(getActivity(), SearchResultListActivity.class);
					intent.putExtra("searchContext", searchContext);
					startActivity(intent);
				}
			}
		});

		CustomListView listView = ViewUtils.find(view, R.id.pull_refresh_list);
		NoWifiView noWifiView = ViewUtils.find(view, R.id.vqs_nowifi_view);
		NoSelectInfo noSelectInfo = ViewUtils.find(view, R.id.no_search_info);
		LinkedList<VqsAppInfo> listItems = new LinkedList<VqsAppInfo>();
		// AppItemAdapter stores listItems itself rather than a copy, as its constructor shows.
		mAdapter = new AppItemAdapter(getActivity(), listItems, listView, R.string.vqs_recommend_app);
		new HttpBannerCallBack(getActivity(), listView, noWifiView, GlobalURL.BANNER_URL, ListCacheUtil.BANNER_TYPE);
		listView.setAdapter(mAdapter);
		HttpOtherCallBack httpOther = new HttpOtherCallBack(getActivity(), GlobalURL.RECOMMEND_LIST_URL, listItems,
				mAdapter, listView, noWifiView, noSelectInfo, ListCacheUtil.RECOMMEND_TYPE);
		// The receiver is kept in a field because onDestroyView must unregister this same
		// instance.
		receiver = new DownRecevier(mAdapter, httpOther);
		// All ten RecevierState actions are handed to ReceiverUtils together with an empty
		// IntentFilter.
		ReceiverUtils.registerReceiver(getActivity(), receiver, new IntentFilter(), RecevierState.CANCEL.value(),
				RecevierState.FAILURE.value(), RecevierState.DOWNSUCCESS.value(), RecevierState.CHANGEAPPSTATE.value(),
				RecevierState.ADDNEWDOWNLOAD.value(), RecevierState.INSTALLSUC.value(),
				RecevierState.UNINSTALLSUC.value(), RecevierState.REMOVEDOWNLOADTASK.value(),
				RecevierState.INSTALL_RUNNING_APP.value(), RecevierState.CONNECTIVITY_CHANGE.value());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rows are redrawn on each resume, so download or install changes made while the page was
		// hidden show up.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// Unregistering before super runs means getActivity still returns the activity when the
		// receiver is removed.
		ReceiverUtils.unregisterReceiver(getActivity(), receiver);
		super.onDestroyView();
	}
}
