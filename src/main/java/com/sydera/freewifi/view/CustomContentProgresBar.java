/*
 * Shows one app's download state on a content page in one of two looks: a single state label, or a
 * progress row made of a bar, a percentage text, a start or pause icon and a delete icon. initData
 * binds a VqsAppInfo and hands this view to DownStateUtils, which then drives it through the
 * DownLoadLayoutInterface callbacks. The methods and click listeners that read appInfo therefore
 * need initData to have run first. Label changes, stop changes and percentage text are posted to
 * the handler as what codes 2, 3 and 1, and handleMessage swaps which widgets are visible. The
 * isDownStop flag is set by setStopProgress and cleared by setPrepareDown; while it is set,
 * progress messages leave the stop text in place.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrafen.DownState;
import com.selrafen.DownStateUtils;
import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.holder.BaseViewHolder;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.DownLoadLayoutInterface;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.utils.FileUtils;
import com.sydera.freewifi.utils.HandlerUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.ToastUtil;
import com.sydera.freewifi.utils.ViewUtils;

/**
 * 内容页面自定义按钮
 *
 */
public class CustomContentProgresBar extends RelativeLayout implements DownLoadLayoutInterface {

    private Context context;
    private VqsAppInfo appInfo;
    private LayoutInflater mInflater;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private TextView mProgressTextTv;
    private ImageView mDownIV;
    private ImageView mDeleteDownIV;
    /**
     * Set by setStopProgress and cleared by setPrepareDown; while true, handler case 1 skips the
     * percentage text so the stop text from case 3 stays visible.
     */
    private boolean isDownStop;

    public CustomContentProgresBar(Context context) {
        super(context);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        initView();
    }

    public CustomContentProgresBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        this.mInflater.inflate(R.layout.vqs_content_progressbar_layout, this);
        this.mProgressBar = ViewUtils.find(this, R.id.horizontal_indeterminate);
        this.mTextView = ViewUtils.find(this, R.id.vqs_content_app_StateTextTv);
        this.mProgressTextTv = ViewUtils.find(this, R.id.vqs_content_ProgressTextTv);
        this.mDownIV = ViewUtils.find(this, R.id.content_down_app_imageview);
        this.mDeleteDownIV = ViewUtils.find(this, R.id.content_delete_down_app_imageview);
        // The delete icon removes the download and rebuilds the state through DownStateUtils;
        // appInfo is read at click time, so this needs initData to have run.
        this.mDeleteDownIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FreeWifiApplication.getDownManager().removeDownload(appInfo, v.getContext());
                    DownStateUtils.initStateAndData(appInfo, CustomContentProgresBar.this);
                } catch (Exception e) {
                    LogUtils.showErrorMessage(e);
                }
                // Runs even when the removal throws, so the progress row is hidden and the label
                // shown in any case.
                ViewUtils.setVisibility(View.VISIBLE, mTextView);
                ViewUtils.setVisibility(View.INVISIBLE, mProgressTextTv, mProgressBar, mDeleteDownIV, mDownIV);
            }
        });
    }

    public void setProgresValue(int progresValue) {
        // The bar is set directly on the calling thread, while the percentage text goes through
        // handler case 1 with the value as arg1.
        this.mProgressBar.setProgress(progresValue);
        HandlerUtils.send(this.handler, 1, progresValue);
    }

    @Override
    public void setProgresValueAndText(int value, int textRes) {
        // textRes is not read; only the value is applied.
        setProgresValue(value);
    }

    @Override
    public void updateText(int textRes) {
        // The passed textRes is replaced for the INIT, SUCCESS and OPEN states. It is shown
        // unchanged only for other states.
        DownState state = DownState.valueOf(this.appInfo.getDownLoadState());
        if (state == DownState.INIT) {
            textRes = R.string.vqs_content_down_text;
        } else if (state == DownState.SUCCESS) {
            // A finished download whose saved file is gone is turned back into a fresh one, with
            // state INIT and progress 0, so the label offers the download again.
            if (FileUtils.isFileExists(appInfo.getFileSavePath())) {
                textRes = R.string.vqs_content_install;
            } else {
                textRes = R.string.vqs_content_down_text;
                appInfo.setDownLoadState(DownState.INIT.value());
                appInfo.setProgress(0);
            }
        } else if (state == DownState.OPEN) {
            textRes = R.string.vqs_content_open;
        }
        // Case 2 shows the label with this text and hides the whole progress row.
        HandlerUtils.send(this.handler, 2, textRes);
    }

    /**
     * Handler case 3 shows textRes as the text, and visible is not read.
     */
    @Override
    public void setStopProgress(int textRes, int visible) {
        // Set before posting, so any case-1 message still in the queue is skipped from now on.
        this.isDownStop = true;
        HandlerUtils.send(this.handler, 3, textRes);
    }

    /**
     * 准备下载
     */
    @Override
    public void setPrepareDown(int textRes) {
        // Clearing the flag lets progress messages update the percentage text again.
        if (this.isDownStop) {
            this.isDownStop = false;
        }
        // For any state but FAILURE the progress row appears at once with the stored progress and
        // the start icon; a failed download takes the stop path with the retry text instead, which
        // sets isDownStop again.
        if (appInfo.getDownLoadState() != DownState.FAILURE.value()) {
            ViewUtils.setVisibility(View.INVISIBLE, this.mTextView);
            this.mProgressBar.setProgress(appInfo.getProgress());
            this.mProgressTextTv.setText(FreeWifiApplication.getInstance().getResources().getString(R.string.vqs_general_item_progresvalue, appInfo.getProgress() + ""));
            this.mDownIV.setImageResource(R.drawable.content_start_down_icon);
            ViewUtils.setVisibility(View.VISIBLE, this.mProgressBar, this.mProgressTextTv, this.mDeleteDownIV, this.mDownIV);
        } else {
            setStopProgress(R.string.vqs_manager_retry, 0);
        }
    }

    /**
     * 设置默认文本的显示
     */
    public void setShowDownText(int textid) {
        // Sets the label text only, without the visibility changes that handler case 2 makes.
        this.mTextView.setText(getResources().getString(textid));
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this view; every case takes its number from arg1.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                int textid = 0;
                switch (msg.what) {
                    case 1:
                        if (!isDownStop) {
                            mProgressTextTv.setText(getResources().getString(R.string.vqs_general_item_progresvalue, msg.arg1 + ""));
                        }
                        break;
                    case 2:
                        textid = msg.arg1;
                        mTextView.setText(getResources().getString(textid));
                        ViewUtils.setVisibility(View.VISIBLE, mTextView);
                        ViewUtils.setVisibility(View.INVISIBLE, mProgressTextTv, mProgressBar, mDeleteDownIV, mDownIV);
                        break;
                    case 3:
                        textid = msg.arg1;
                        // Redraws the bar from appInfo's stored progress, puts the stop text into
                        // the percentage field and switches to the pause icon.
                        mProgressBar.setProgress(appInfo.getProgress());
                        mProgressTextTv.setText(getResources().getString(textid));
                        try {
                            mDownIV.setImageResource(R.drawable.content_pasue_down_icon);
                        } catch (Throwable e) {
                            LogUtils.showErrorMessage(e);
                        }
                        ViewUtils.setVisibility(View.INVISIBLE, mTextView);
                        ViewUtils.setVisibility(View.VISIBLE, mProgressTextTv, mProgressBar, mDeleteDownIV, mDownIV);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions from any case are caught and only logged.
                LogUtils.showErrorMessage(e);
            }
        }
    };

    @Override
    public void refresh() {
    }


    @Override
    public void mainRefresh() {
        invalidate();
    }

    public void initData(VqsAppInfo app) {
        // Must come before DownStateUtils calls back, since updateText, setPrepareDown and the
        // click listeners read appInfo.
        this.appInfo = app;
        DownStateUtils.initStateAndData(app, this);
    }

    @Override
    public void setOnClick(BaseViewHolder holder) {
        // One listener serves both the icon and the label; the delete icon keeps its own listener
        // from initView.
        OnClickListener onClickListener = new CustomContentOnClickListener(holder);
        this.mDownIV.setOnClickListener(onClickListener);
        this.mTextView.setOnClickListener(onClickListener);
    }

    /**
     * 自定义内容页面这里的onclick监听事件
     *
     */
    class CustomContentOnClickListener implements View.OnClickListener {
        private BaseViewHolder holder;

        public CustomContentOnClickListener(BaseViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            String downUrl = appInfo.getDownUrl();
            // An empty download URL only shows an error toast. Otherwise, when globalDownApp has
            // no entry for this app ID, an ADDNEWDOWNLOAD broadcast carrying the ID is sent first,
            // and DownStateUtils acts on the current state either way.
            if (!OtherUtils.isEmpty(downUrl)) {
                if (FreeWifiApplication.globalDownApp.get(appInfo.getAppID()) == null) {
                    Intent intent = new Intent();
                    intent.setAction(RecevierState.ADDNEWDOWNLOAD.value());
                    intent.putExtra("appID", appInfo.getAppID());
                    getContext().sendBroadcast(intent);
                }
                DownStateUtils.setOnClickOnState(context, appInfo, holder,
                        CustomContentProgresBar.this, appInfo.getPackName());
            } else {
                ToastUtil.showInfo(v.getContext(),
                        R.string.vqs_download_error);
            }
        }
    }
}
