/*
 * Shows the download control for one app: a progress bar, a percentage text and a state text. The
 * whole view acts as the tap target. initData binds a VqsAppInfo and hands this view to
 * DownStateUtils as a DownLoadLayoutInterface. Several callbacks post a message to handler instead
 * of touching views directly, so the view updates run on the looper of the thread that built this
 * view. Message 1 sets the percentage, message 2 shows only the state text, and message 3 shows
 * the bar together with a stop text. A tap works out the file save path from the package name and
 * the URL extension, then hands the click to DownStateUtils.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrafen.DownState;
import com.selrafen.DownStateUtils;
import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.holder.BaseViewHolder;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.DownLoadLayoutInterface;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.FileUtils;
import com.sydera.freewifi.utils.HandlerUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.ToastUtil;
import com.sydera.freewifi.utils.VersionConvertUtil;

public class CustomProgresBar extends RelativeLayout implements
		DownLoadLayoutInterface {

	private Context context;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private TextView mProgressTextTv;
	private LayoutInflater mInflater;
	/**
	 * Set by initData. setProgresValue checks it for null; the other callbacks read it without a
	 * check, so initData must come first.
	 */
	private VqsAppInfo appInfo;

	public CustomProgresBar(Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		initView();
	}

	public CustomProgresBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		initView();
	}

	private void initView() {
		mInflater.inflate(R.layout.vqs_progressbar_layout, this);
		mProgressBar = (ProgressBar) findViewById(R.id.horizontal_indeterminate);
		mTextView = (TextView) findViewById(R.id.vqs_home_app_item_StateTextTv);
		mProgressTextTv = (TextView) findViewById(R.id.vqs_home_app_item_ProgressTextTv);
	}

	public void setProgresValue(int progress) {
		if (appInfo != null) {
			// The bar takes the stored progress from appInfo. The percentage text instead gets the
			// passed value, sent as arg1 of message 1.
			mProgressBar.setProgress(appInfo.getProgress());
		}
		HandlerUtils.send(handler, 1, progress);
	}

    @Override
	public void setProgresValueAndText(int value, int textRes) {
		// Only the value is forwarded; textRes is not used here.
		setProgresValue(value);
	}

	@Override
	public void setStopProgress(int textRes, int visible) {
		// The text resource travels as arg1 of message 3; visible is not used.
		HandlerUtils.send(handler, 3, textRes);
	}

	@Override
	public void updateText(int textRes) {
		// Only the SUCCESS state changes textRes. Every other state posts the caller's text
		// unchanged.
		DownState downState = DownState.valueOf(appInfo.getDownLoadState());
		switch (downState) {
			case SUCCESS:
				// If a finished download's file is missing, the app info is reset to INIT with
				// progress 0. The label becomes the update text when jsontype is -1 and the
				// install text otherwise.
				if (!FileUtils.isFileExists(appInfo.getFileSavePath())) {
					if (appInfo.getJsontype() == -1) {
						textRes = R.string.home_app_update;
					} else {
						textRes = R.string.vqs_manager_install;
					}
					appInfo.setDownLoadState(DownState.INIT.value());
					appInfo.setProgress(0);
				} else {
					textRes = R.string.vqs_manager_install;
				}
				break;
		}
		HandlerUtils.send(handler, 2, textRes);
	}

	/**
	 * 构建一个Hander
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 1:
						// arg1 is the percent number, which is turned into text and formatted into
						// the progress string resource.
						mProgressTextTv.setText(getResources().getString(
								R.string.vqs_general_item_progresvalue,
								msg.arg1 + ""));
						break;
					case 2:
						int updateText = msg.arg1;
						// Here arg1 holds a string resource ID, not a number to display.
						mTextView.setText(getResources().getString(updateText));
						mTextView.setVisibility(View.VISIBLE);
						mTextView
								.setBackgroundResource(R.drawable.vqs_circular_bead_rectangle_solid);
						mProgressTextTv.setVisibility(View.INVISIBLE);
						mProgressBar.setVisibility(View.INVISIBLE);
						break;
					case 3:
						int resID = msg.arg1;
						// Message 3 reads the progress from appInfo again rather than from the
						// message.
						mProgressBar.setProgress(appInfo.getProgress());
						VersionConvertUtil.setBackgroundFromDifferentVersion(mTextView, null);
						mTextView.setText(getResources()
								.getString(resID));
						mTextView.setVisibility(View.VISIBLE);
						mProgressTextTv.setText("");
						mProgressBar.setVisibility(View.VISIBLE);
						mProgressTextTv.setVisibility(View.INVISIBLE);
						break;
				}
			} catch (Exception e) {
				// Any error while updating the views is logged and swallowed, so one bad message
				// does not stop later ones.
				LogUtils.showErrorMessage(e);
			}
		}
	};

	/**
	 * 更新视图
	 */
    @Override
	public void mainRefresh() {
		invalidate();
	}

	@Override
	public void refresh() {
	}

	/**
	 * 初始化相关信息
	 *
	 * @param mApp
	 */
	public void initData(VqsAppInfo mApp) {
		this.appInfo = mApp;
		// appInfo is assigned before this view is passed on, so any callback DownStateUtils makes
		// on it can read the info.
		DownStateUtils.initStateAndData(mApp, CustomProgresBar.this);
	}

	/**
	 * 设置等待时的文字变化
	 */
	@Override
	public void setPrepareDown(int textRes) {
		// In any state but failure, this shows the bar and percentage from the stored progress and
		// hides the state text. A failure instead posts the retry text through message 3.
		if (appInfo.getDownLoadState() != DownState.FAILURE.value()) {
			VersionConvertUtil.setBackgroundFromDifferentVersion(mTextView, null);
			mTextView.setVisibility(View.INVISIBLE);
			mProgressBar.setProgress(appInfo.getProgress());
			mProgressTextTv.setText(FreeWifiApplication
					.getInstance()
					.getResources()
					.getString(R.string.vqs_general_item_progresvalue,
							appInfo.getProgress() + ""));
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressTextTv.setVisibility(View.VISIBLE);
		} else {
			setStopProgress(R.string.vqs_manager_retry, 0);
		}
	}

	/**
	 * 设置监听点击事件
	 *
	 * @param holder
	 */
	@Override
	public void setOnClick(final BaseViewHolder holder) {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String downUrl = appInfo.getDownUrl();
				if (!OtherUtils.isEmpty(downUrl)) {
					// The extension runs from the last dot in the URL. For example, a URL ending
					// in app.apk with package a.b gives FILE_SAVE_PATH + "a.b.apk". With no dot at
					// all, ".apk" is appended.
					int lastIndexof = downUrl.lastIndexOf(".");
					String resultPath = GlobalURL.FILE_SAVE_PATH
							+ appInfo.getPackName();
					if (lastIndexof != -1) {
						resultPath = resultPath
								+ downUrl.substring(lastIndexof);
					} else {
						resultPath = resultPath + ".apk";
					}
					appInfo.setFileSavePath(resultPath);
					DownStateUtils.setOnClickOnState(context, appInfo, holder,
							CustomProgresBar.this, appInfo.getPackName());
				} else {
					// An empty download URL only shows an error toast; no path is set.
					ToastUtil.showInfo(v.getContext(), R.string.vqs_download_error);
				}
			}
		});
	}
}
