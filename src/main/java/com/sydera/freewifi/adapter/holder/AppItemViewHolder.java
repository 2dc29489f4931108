package com.sydera.freewifi.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.callback.DownLoadLayoutInterface;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.utils.ImageUtils;
import com.sydera.freewifi.utils.ViewUtils;
import com.sydera.freewifi.view.CustomProgresBar;

/**
 * Binds one app row and passes download progress to its progress bar, which calls back into this
 * holder through setOnClick(this).
 */
public class AppItemViewHolder implements BaseViewHolder {
	private TextView mTitleTv;
	private TextView mBriefContentTv;
	private ImageView mIconIv;
	private CustomProgresBar mCustomProgresBar;
	private TextView[] tagArraysTv;
	private VqsAppInfo mApp;
	boolean flag = false;
	private Context context;

	public AppItemViewHolder(Context context, View convertView) {
		mTitleTv = ViewUtils.find(convertView,
				R.id.vqs_manager_app_item_TitleTv);
		mBriefContentTv = ViewUtils.find(convertView,
				R.id.vqs_home_app_item_ContentTv);
		mIconIv = ViewUtils.find(convertView,
				R.id.vqs_home_app_item_IconIv);
		mCustomProgresBar = ViewUtils.find(convertView,
				R.id.vqs_home_app_item_customProgresBar);
		tagArraysTv = new TextView[] {
				ViewUtils.find(convertView,
						R.id.vqs_home_item_tag_one),
				ViewUtils.find(convertView,
						R.id.vqs_home_item_tag_two),
				ViewUtils.find(convertView,
						R.id.vqs_home_item_tag_three) };
		this.context = context;
	}

	/**
	 * Must run before changeProgress, which reads mApp.
	 */
	public void update(VqsAppInfo app) {
		// another app bound to a recycled row gets its own new-download broadcast
		if (mApp == null || mApp.getAppID() != app.getAppID()) {
			flag = false;
		}
		mApp = app;
		init();
	}

	private void init() {
		mTitleTv.setText(mApp.getTitle());
		// A null brief content clears the text a recycled row had from an earlier bind.
		if (mApp.getBriefContent() != null) {
			mBriefContentTv.setText(Html.fromHtml(mApp.getBriefContent()));
		} else {
			mBriefContentTv.setText("");
		}
		ImageUtils.setNetImage(R.drawable.def_app_item_icon, mApp.getIcon(),
				mIconIv);
		ViewUtils.setAppTagView(mApp.getTag(), tagArraysTv);
		mCustomProgresBar.initData(mApp);
		mCustomProgresBar.setOnClick(this);
	}

	@Override
	public void changeProgress(Object... obj) {
		// flag is set here and cleared when another app is bound, so the ADDNEWDOWNLOAD broadcast
		// goes out once per bound app, not on every progress tick, and not for an earlier app's
		// download that still reports to this row.
		if (!flag && ((VqsAppInfo) obj[1]).getAppID() == mApp.getAppID()) {
			Intent intent = new Intent();
			intent.setAction(RecevierState.ADDNEWDOWNLOAD.value());
			intent.putExtra("appID", mApp.getAppID());
			context.sendBroadcast(intent);
			flag = true;
		}
		// obj[0] must be the Integer progress and obj[1] the VqsAppInfo being downloaded; updates
		// for any other app ID are ignored.
		if(((VqsAppInfo) obj[1]).getAppID() == mApp.getAppID()){
			mCustomProgresBar.setProgresValue((Integer) obj[0]);
			Log.e("progress", "" + (Integer) obj[0]);
		}
		
	}

	@Override
	public void changeDownLoadUrlNull(int progress) {
	}

	@Override
	public int getJsonType() {
		return 0;
	}

	@Override
	public DownLoadLayoutInterface getCustomProgress() {
		return mCustomProgresBar;
	}
}
