/*
 * Starts, pauses and removes app downloads, tying together per-app download threads, the shared
 * downloader, the stored app records and notifications. State is shared through static fields of
 * FreeWifiApplication. globalDownApp holds apps keyed by app ID, downloader is addressed by the
 * TaskID in each record, and vqsAppDao persists each VqsAppInfo. down checks space and network
 * before it creates and starts a DownLoadThread. The stop and remove methods act on the record's
 * TaskID and app ID.
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.holder.BaseViewHolder;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.DownLoadLayoutInterface;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.NetState;
import com.sydera.freewifi.utils.FileUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.NetWorkUtils;
import com.sydera.freewifi.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用下载管理类
 */
public class DownloadManager {

	private Context context;

	public DownloadManager(Context mContext) {
		this.context = mContext;
	}
	/**
	 * 获取应用数量
	 * @return
	 */
	public int getDownloadInfoListCount() {
		// A zero count here makes down send its broadcast before it adds the new app.
		return FreeWifiApplication.globalDownApp.size();
	}

	/**
	 * 获取应用信息
	 * @param i
	 * @return
	 */
	public VqsAppInfo getDownloadInfo(int i) {
		// i is a position from 0 to count - 1, read with valueAt, not an app ID key.
		return FreeWifiApplication.globalDownApp.valueAt(i);
	}

	/**
	 * 应用下载
	 * @param mApp
	 * @param vh
	 * @param d
	 * @throws Exception
	 */
	public void down(VqsAppInfo mApp, BaseViewHolder vh,
			DownLoadLayoutInterface d) throws Exception {
		try {
			// Stops before any thread is made when FileUtils.getSDFreeSize reports under 50. The
			// app is marked FAILURE and its layout is refreshed through DownStateUtils.
			if (FileUtils.getSDFreeSize() < 50) {
				Log.e("", "磁盘空间不足");
				ToastUtil.showInfo(context, R.string.vqs_jieya_error_no_space);
				mApp.setDownLoadState(DownState.FAILURE.value());
				DownStateUtils.initStateAndData(mApp, d);
				return;
			}
			// With no network only a toast is shown, and the download state is left as it was.
			if (NetWorkUtils.isConnected(context) == NetState.NET_NO) {
				ToastUtil.showInfo(context, R.string.vqs_state_open_network);
				return;
			}
			mApp.setDownLoadState(DownState.RUNNING.value());
			try {
				// The count is read before this app is put into globalDownApp, so the broadcast
				// fires only when the list was empty. A failure there is logged and the download
				// still goes ahead.
				if (getDownloadInfoListCount() == 0) {
					context.sendBroadcast(new Intent("vqs.iphoneassess.is_have_down_task"));
				}
			} catch (Exception e) {
				LogUtils.showErrorMessage(e);
			}
			// new Handler() binds to the calling thread's Looper, so down must run on a thread
			// that has one. Otherwise the RuntimeException is caught below and no download starts.
			DownLoadThread down = new DownLoadThread(mApp, context, new Handler());
			mApp.setDownThread(down);
			// A null holder puts the app straight into globalDownApp with jsontype 0. Otherwise
			// the thread gets the holder through a WeakReference so it does not keep the row
			// alive. A holder jsonType of 0 adds the app to the global list; any other value sets
			// -1 and keeps it out.
			if (vh == null) {
				mApp.setJsontype(0);
				// 向全局下载列表加入一个应用
				FreeWifiApplication.globalDownApp.put(mApp.getAppID(), mApp);
			} else {
				// 下载线程持有界面项的弱引用
				mApp.getDownThread().setUserTag(new WeakReference(vh));
				d.setPrepareDown(mApp, 0);
				d.mainRefresh();
				if (vh.getJsonType() == 0) {
					mApp.setJsontype(0);
					// 向全局下载列表加入一个应用
					FreeWifiApplication.globalDownApp.put(mApp.getAppID(), mApp);
				} else {
					// 不加入全局下载列表
					mApp.setJsontype(-1);
				}
			}
			// The thread is started before createOrUpdate persists the RUNNING state.
			mApp.getDownThread().start();
			FreeWifiApplication.vqsAppDao.createOrUpdate(mApp);
			// 设置次数加1

			mApp.setDownSize(mApp.getDownSize() + 1);

			// 友盟统计。
			Map<String, String> m = new HashMap<String, String>();
			// Reports an analytics event named appDownCountNum with the app title as its only
			// attribute.
			m.put("应用名称", mApp.getTitle());
			MobclickAgent.onEvent(context, "appDownCountNum", m);
		} catch (Exception e) {
			LogUtils.showErrorMessage(e);
		}
	}

	/**
	 * 应用移除下载队列
	 * @param index
	 * @throws Exception
	 */
	public void removeDownload(int index) throws Exception {
		// index goes to globalDownApp.get, a key lookup, whereas getDownloadInfo reads by position
		// with valueAt. The context must be the FreeWifiApplication instance, or the cast below
		// throws ClassCastException.
		VqsAppInfo appInfo = FreeWifiApplication.globalDownApp.get(index);
		FreeWifiApplication.downloader.DeleteTask(appInfo.TaskID, false);
		FreeWifiApplication.vqsAppDao.delete(appInfo);
		((FreeWifiApplication) context).getNotification().cancel(
				appInfo.getAppID());
	}

	/**
	 * 暂停下载
	 * @param index
	 * @throws Exception
	 */
	public void stopDownload(int index) throws Exception {
		VqsAppInfo appInfo = FreeWifiApplication.globalDownApp.get(index);
		stopDownload(appInfo);
	}

	/**
	 * 暂停下载
	 * @param appInfo
	 * @throws Exception
	 */
	public void stopDownload(VqsAppInfo appInfo) throws Exception {
		// Marks PAUSE, pauses the task by its TaskID, cancels the notification whose id is the app
		// ID, then saves the record. An exception at any step skips the later ones and reaches the
		// caller.
		appInfo.setDownLoadState(DownState.PAUSE.value());
		// 停止任务
		FreeWifiApplication.downloader.PauseTask(appInfo.TaskID);
		((FreeWifiApplication) context).getNotification().cancel(
				appInfo.getAppID());
		FreeWifiApplication.vqsAppDao.createOrUpdate(appInfo);
	}

	/**
	 * 停止所有应用下载
	 */
	public void stopAllDownload() {
		// A null ID list means there is nothing to pause. The count is taken once before the loop,
		// while each pass fetches the list again to read the i-th ID.
		if (FreeWifiApplication.downloader.GetUncompletedTaskIDs() == null) {
			return;
		}
		int taskCount = FreeWifiApplication.downloader
				.GetUncompletedTaskIDs().size();
		for (int i = 0; i < taskCount; i++) {
			// 停止任务
			FreeWifiApplication.downloader.PauseTask((Integer) FreeWifiApplication.downloader.GetUncompletedTaskIDs().get(i));
		}
	}

	/**
	 * 设置最大的下载线程数
	 * @param i
	 */
	public void setMaxDownloadThread(int i) {
		// Passes the limit straight to the shared downloader; no range is enforced here.
		FreeWifiApplication.downloader.SetMaxDownloadingTaskCount(i);
	}
}
