/*
 * Turns a download task's stored state into what its download button shows, and turns a click on
 * that button into the action that state calls for. initStateAndData only reads the task and
 * drives the DownLoadLayoutInterface callbacks, then ends with mainRefresh. setOnClickOnState may
 * first fill in the task's file name and save path. It then starts, stops, resumes, opens or shows
 * a notice through the application's download manager. Last, it calls initStateAndData so the
 * button is redrawn from whatever state the task holds after the action.
 */
package com.selrafen;

import android.content.Context;

import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.holder.BaseViewHolder;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.DownLoadLayoutInterface;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.AppUtils;
import com.sydera.freewifi.utils.FileUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.ToastUtil;

public class DownStateUtils {


    /**
     * 作用于 ViewHolder 上，轴转态下载按钮
     *
     * @param mApp
     * @param layoutInterface
     */
    public static void initStateAndData(DownloadTaskInfo mApp, DownLoadLayoutInterface layoutInterface) {
        // The stored int is mapped to a DownState once, so the switch below works on the task's
        // state as it stands at the time of the call.
        DownState downState = DownState.valueOf(mApp.getDownLoadState());
        switch (downState) {
            case INIT:
                //check apk if exists
                if (!OtherUtils.isEmpty(mApp.getFileSavePath()) && FileUtils.isFileExists(mApp.getFileSavePath(), mApp.getDownTotalSize())) {
                    mApp.setDownLoadState(DownState.SUCCESS.value());
                    mApp.setProgress(100);
                }
                //初始态
                if(mApp.getDownClassType()==1){
                    layoutInterface.updateText(R.string.vqs_manager_install);
                }else{
                    layoutInterface.updateText(R.string.vqs_downmanager_appdown_text);
                }
                break;
            case RUNNING:
            case WAITING:
                //下载中和等待 状态
                layoutInterface.setPrepareDown(0);
                break;

            case PAUSE:
                layoutInterface.setStopProgress(R.string.vqs_manager_resume, 1);
                break;
            case SUCCESS: //下载完成
                if(mApp.getDownClassType()==1){
                    layoutInterface.updateText(R.string.vqs_manager_install);
                }
                break;
            case FAILURE: //下载错误
                // The second argument of setStopProgress depends on progress: a failed task with
                // progress above 0 passes 0, and one still at 0 passes 1.
                if (mApp.getProgress() > 0) {
                    layoutInterface.setStopProgress(R.string.vqs_manager_retry, 0);
                } else {
                    layoutInterface.setStopProgress(R.string.vqs_manager_retry, 1);
                }
                break;
            case UPDATE:
                layoutInterface.updateText(R.string.home_app_update);
                break;
            case OPEN: //打开
                layoutInterface.updateText(R.string.vqs_manager_open);
                break;
            case INSTALL_RUNNING:
                //解压游戏文件中
                layoutInterface.updateText(R.string.vqs_manager_installing);
                break;
            case CHECK_FILE://校验文件中
                //校验文件
                layoutInterface.updateText(R.string.vqs_manager_down_check);
                break;
            default:
                break;
        }
        layoutInterface.mainRefresh();
    }

    public static void setOnClickOnState(Context context, DownloadTaskInfo appInfo, BaseViewHolder holder, DownLoadLayoutInterface mViewHolderInterface, String fileName) {
        // The state is read before any action, so a start or stop triggered below does not change
        // which case runs.
        DownState downState = DownState.valueOf(appInfo.getDownLoadState());
        //补充数据
        if (fileName != null && (appInfo.getFileName() == null || appInfo.getFileSavePath() == null)) {
            appInfo.setFileName(fileName + appInfo.getDownUrl().substring(appInfo.getDownUrl().lastIndexOf(".")));
            appInfo.setFileSavePath(GlobalURL.FILE_SAVE_PATH + appInfo.getFileName());
        }
        switch (downState) {
            case INIT: //初始状态
                try {
                    mViewHolderInterface.setProgresValueAndText(0, R.string.vqs_manager_stop);
                    FreeWifiApplication.getDownManager().downData(context, appInfo,  holder, mViewHolderInterface);
                } catch (Exception e) {
                    LogUtils.showErrorMessage(e);
                }
                break;

            case RUNNING:
            case WAITING:
                // A running or waiting task already at progress 100 is left alone; below that, the
                // download is stopped and the button switches to the vqs_manager_resume text.
                if (appInfo.getProgress() != 100) {
                    try{
                        FreeWifiApplication.getDownManager().stopDownload(appInfo);
                    }catch(Exception e){
                        LogUtils.showErrorMessage(e);
                    }
                    mViewHolderInterface.setStopProgress(R.string.vqs_manager_resume, 1);
                }
                break;

            case PAUSE:
                try {
                    FreeWifiApplication.getDownManager().downData(context, appInfo,  holder, mViewHolderInterface);
                } catch (Exception e) {
                    LogUtils.showErrorMessage(e);
                }
                break;

            case SUCCESS: //下载完成
                FreeWifiApplication.getDownManager().downSuccess(context, appInfo, mViewHolderInterface);
                break;

            case FAILURE:   //下载失败

                try {
                    mViewHolderInterface.setProgresValueAndText(0, R.string.vqs_manager_stop);
                    FreeWifiApplication.getDownManager().downData(context, appInfo,  holder, mViewHolderInterface);
                } catch (Exception e) {
                    LogUtils.showErrorMessage(e);
                }
                break;

            case UPDATE:
                try {
                    // Progress is reset to 0, with 0 as the text id, before the download manager
                    // starts the update download.
                    mViewHolderInterface.setProgresValueAndText(0, 0);
                    FreeWifiApplication.getDownManager().downData(context, appInfo,  holder, mViewHolderInterface);
                } catch (Exception e) {
                    LogUtils.showErrorMessage(e);
                }
                break;

            case OPEN:
                // In the OPEN state the task must be a VqsAppInfo, since its package name is read
                // through this cast.
                AppUtils.startAPP(((VqsAppInfo) appInfo).getPackName(), context);
                break;
            case INSTALL_RUNNING:
                //解压游戏文件中
                ToastUtil.showInfo(context, R.string.vqs_state_jieya_wait);
                break;
            case CHECK_FILE:
                //校验文件中
                ToastUtil.showInfo(context, R.string.vqs_state_check_down_app);
                break;
        }
        // Redraws the button from the task's current state, which the actions above may have
        // changed.
        if (mViewHolderInterface != null) {
            DownStateUtils.initStateAndData(appInfo, mViewHolderInterface);
        }
    }
}
