/*
 * Shows one collection. onCreate reads a parcelled VqsAppInfo from the intent extras, fills a list
 * header with its icon and HTML brief, and binds an AppItemAdapter over a LinkedList.
 * HttpOtherCallBack gets that same list, the adapter, and the no-network and no-result views, and
 * downData starts loading for the app's id. A DownRecevier holding the adapter and callback is
 * registered for download, install and connectivity broadcasts, and it is unregistered in
 * onDestroy. When there are no extras, none of this is set up, and receiver and mAdapter stay
 * null.
 */
package com.sydera.freewifi.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.AppItemAdapter;
import com.sydera.freewifi.callback.HttpOtherCallBack;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.receiver.DownRecevier;
import com.sydera.freewifi.utils.ImageUtils;
import com.sydera.freewifi.utils.ReceiverUtils;
import com.sydera.freewifi.utils.ViewUtils;
import com.sydera.freewifi.view.CustomListView;
import com.sydera.freewifi.view.NoSelectInfo;
import com.sydera.freewifi.view.NoWifiView;

import java.util.LinkedList;

/**
 * 获取精选内容
 */
public class CompilationsContentActivity extends BannerBaseActivity {

	private VqsAppInfo app;

	private CustomListView actualListView;
	private LinkedList<VqsAppInfo> mListItems;
	private AppItemAdapter mAdapter;

	private DownRecevier receiver;
	private HttpOtherCallBack httpOther;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContextView(R.layout.listview_pager);
		defaultBannerIcon();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The "app" extra is read without a null check below, so any caller that passes extras
			// must include it.
			app = bundle.getParcelable("app");
			if (bundle.getString("ClassName") != null)
				setColumnText(bundle.getString("ClassName"));
			actualListView =  ViewUtils.find(this, R.id.pull_refresh_list);
			actualListView.setHeaderDividersEnabled(false);
			actualListView.setDivider(null);
			// 添加头部内容
			View headView = ViewUtils.getLayout(this,
					R.layout.compilations_content_head_layout);
			ImageView headImageView =  ViewUtils.find(headView, R.id.compilations_content_iv);
			TextView textInfoView = ViewUtils.find(headView, R.id.compilations_content_text);
			ImageUtils.setNetImage(R.drawable.vqs_compilations_def_icon, app.getIcon(),
					headImageView);
			textInfoView.setText(Html.fromHtml(app.getBriefContent()));
			actualListView.addHeaderView(headView);

			// 设置listview的显示view
			mListItems = new LinkedList<VqsAppInfo>();
			mAdapter = new AppItemAdapter(getActivity(), mListItems,
					actualListView, R.string.vqs_recommend_competitive_products);
			actualListView.setAdapter(mAdapter);

			// 设置无网络的View
			NoWifiView noWiFiView = (NoWifiView) findViewById(R.id.vqs_nowifi_view);
			NoSelectInfo mNoSelectInfo = (NoSelectInfo) findViewById(R.id.no_search_info);
			mNoSelectInfo.setVisibility(View.GONE);
			// The list and the no-result view both start hidden before any data arrives.
			actualListView.setVisibility(View.GONE);

			// 进行下载.
			httpOther = new HttpOtherCallBack(this,
					GlobalURL.Compilations_CONTENT_URL, mListItems, mAdapter,
					actualListView, noWiFiView, mNoSelectInfo, -10,
					app.getAppID() + "");
			// Loading starts only after the adapter is bound to the list; the app id was passed
			// above as text by concatenating it with an empty string.
			httpOther.downData();
			receiver = new DownRecevier(mAdapter, httpOther);
			// The filter starts empty and is handed to ReceiverUtils together with the state
			// values listed below.
			IntentFilter updateIntentFilter = new IntentFilter();
			// 注册广播更新
			ReceiverUtils
					.registerReceiver(
							getActivity(),
							receiver,
							updateIntentFilter,
							RecevierState.CANCEL.value(),
							RecevierState.FAILURE.value(),
							RecevierState.DOWNSUCCESS.value(),
							RecevierState.CHANGEAPPSTATE.value(),
							RecevierState.DOWNSUCCESS.value(),
							RecevierState.ADDNEWDOWNLOAD.value(),
							RecevierState.INSTALLSUC.value(),
							RecevierState.UNINSTALLSUC.value(),
							RecevierState.REMOVEDOWNLOADTASK.value(),
							RecevierState.INSTALL_RUNNING_APP.value(),
							RecevierState.CONNECTIVITY_CHANGE.value());
		}
	}

	@Override
	public String getTitleText() {
		// Empty title; onCreate later replaces the banner text with the ClassName extra when it is
		// present.
		return "";
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDestroy() {
		// receiver is still null here if onCreate found no extras.
		ReceiverUtils.unregisterReceiver(getActivity(), receiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check covers the no-extras case; otherwise the list is redrawn each time the
		// activity comes back to the foreground.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
