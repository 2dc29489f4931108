/*
 * Coordinates app downloads. down checks free space and the network, then realDown registers the
 * VqsAppInfo in FreeWifiApplication.globalDownApp, saves it through vqsAppDao and starts a
 * DownLoadThread. The stop, remove and success methods undo that state again. globalDownApp is
 * keyed by app ID and is the shared registry that the count, index and stopAllDownload methods
 * read. DownLoadThread reports back through the handler field, which runs on the Looper of the
 * thread that created this manager and either refreshes an item's progress view or shows a
 * low-space toast.
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.holder.BaseViewHolder;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.DownLoadLayoutInterface;
import com.sydera.freewifi.db.DBUtils;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.NetState;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.utils.AppUtils;
import com.sydera.freewifi.utils.ConvertUtils;
import com.sydera.freewifi.utils.DialogUtils;
import com.sydera.freewifi.utils.FileUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.NetWorkUtils;
import com.sydera.freewifi.utils.NotificationUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.SDCardUtils;
import com.sydera.freewifi.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppDownManager {

	private ExecutorService loadThreadPool;
	
	/**
	 * Message 3 carries an app ID in arg1 and redraws that app's state through its view holder's
	 * progress widget. Message 2 shows the out-of-space toast and swallows any failure, so a toast
	 * error cannot crash the handler.
	 */
	private Handler handler=new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				int appID=msg.arg1;
				VqsAppInfo info=FreeWifiApplication.globalDownApp.get(appID);
				if(info!=null){
					DownStateUtils.initStateAndData(info, info.getDownThread().getUserTag().get().getCustomProgress());
				}
				break;
			case 2:
				try{
				ToastUtil.showInfo(FreeWifiApplication.getInstance(), R.string.vqs_app_not_space);
				}catch(Throwable e){
					
				}
			default:
				break;
			}
		}
	};

	/**
	 * Returns 0 while the global map does not exist yet, so callers can size lists before any
	 * download has started.
	 */
	public int getDownloadInfoListCount() {
		return FreeWifiApplication.globalDownApp == null ? 0
				: FreeWifiApplication.globalDownApp.size();
	}

	/**
	 * The index is a position in the map, not an app ID; valid positions run from 0 to
	 * getDownloadInfoListCount() minus one.
	 */
	public VqsAppInfo getDownloadInfo(int index) {
		return FreeWifiApplication.globalDownApp.valueAt(index);
	}

	/**
	 * The pool is created lazily under the instance lock, so concurrent first calls share one
	 * pool. At most four transfers run at once and further ones queue.
	 */
	public synchronized ExecutorService getLoadThreadPool() {
		if (loadThreadPool == null) {
			loadThreadPool = Executors.newFixedThreadPool(4);
		}
		return loadThreadPool;
	}

	/**
	 * @Title: downData
	 * @Description: 下载
	 */
	public void downData(Context context, DownloadTaskInfo downEntity,
			BaseViewHolder userTag, DownLoadLayoutInterface  layoutInterface) throws Exception {
		// Any DownloadTaskInfo that is not a VqsAppInfo is ignored without notice.
		if (downEntity instanceof VqsAppInfo) {
			down(context, (VqsAppInfo) downEntity, userTag, layoutInterface);
		} 
	}

	public void down(Context context, VqsAppInfo mApp,
			BaseViewHolder userTag, DownLoadLayoutInterface  layoutInterface) throws Exception {
		try {
			//校验是否有足够空间来下载       如果大于50m 那么足够下载
			if(!SDCardUtils.isSDFreeSize(50)){
				ToastUtil.showInfo(context,
						R.string.vqs_jieya_error_no_space);
				// The task is marked FAILURE before initStateAndData, so the failed state is what
				// gets rendered through layoutInterface.
				mApp.setDownLoadState(DownState.FAILURE
						.value());
				DownStateUtils.initStateAndData(mApp,layoutInterface);
				return ;
			}
			// 校验网络
			if (NetWorkUtils.isConnected(context) == NetState.NET_NO) {
				ToastUtil.showInfo(context, R.string.vqs_state_open_network);
				return;
			}
			// 2.1校验网络
			else if (!NetWorkUtils.isWifi(context)&&!FreeWifiApplication.isWiFiDown) {
				// On a non-WiFi network without the isWiFiDown flag, the dialog takes over and the
				// method returns. Only when showing the dialog throws does execution fall through
				// and start the download directly.
				try{
					DialogUtils.showDownloadDialog(mApp, context, 1,
						userTag,layoutInterface);
					return;
				}catch(Throwable e){
					e.printStackTrace();
				}
			} 
			// 2.2创建下载
			realDown(context, mApp, userTag,layoutInterface);
		} catch (Exception e) {
			// Exceptions are logged and never reach the caller, despite the throws clause.
			LogUtils.showErrorMessage(e);
		}
	}

	public void realDown(Context context, VqsAppInfo mApp,
			BaseViewHolder userTag, DownLoadLayoutInterface  layoutInterface) {
		try {
			// Class type 1 marks an app download; downSuccess checks this value before installing.
			mApp.setDownClassType(1);
			mApp.setDownLoadState(DownState.RUNNING
					.value());
			DownLoadThread downThread = new DownLoadThread(mApp, context,
					handler);
			mApp.setDownThread(downThread);
			// With a view holder, the thread keeps only a weak reference to it. Without one, an
			// app whose ID is 0 gets a random ID so it still has its own map key.
			if (userTag != null) {
				// 改变按钮文字
				mApp.getDownThread().setUserTag(
						new WeakReference<BaseViewHolder>(userTag));
				layoutInterface.setPrepareDown(0);
				layoutInterface.mainRefresh();
				mApp.setJsontype(userTag.getJsonType());
			} else {
				if (mApp.getAppID() == 0) {
					mApp.setAppID(new Random().nextInt());
				}
			}
			// Items with isforce 1 skip the global map, the notification and the database row, so
			// stopAllDownload and the list count never see them.
			if(mApp.getIsforce()!=1){
			FreeWifiApplication.globalDownApp
					.put(mApp.getAppID(), mApp);
			NotificationUtils.showNotification(mApp,
					R.string.vqs_notity_title, "点击查看", context);
			FreeWifiApplication.vqsAppDao.createOrUpdate(mApp);
			}
			mApp.getDownThread().start();
			mApp.setDownSize(mApp.getDownSize() + 1);
		} catch (Exception e) {
			LogUtils.showErrorMessage(e);
		}
		// This runs even when the try block failed, so the button gets the stop label whenever a
		// layout interface was passed in.
		if(layoutInterface!=null){
		 layoutInterface.setPrepareDown(R.string.vqs_manager_stop);
		}
	}

	/**
	 * Returns quietly on null. For app downloads it resets progress and sizes, deletes the
	 * child-package rows tied to the second and third URLs and the app's own row by package name,
	 * then broadcasts REMOVEDOWNLOADTASK.
	 */
	public void removeDownload(DownloadTaskInfo downloadInfo, Context context)
			throws Exception {
		if (downloadInfo == null) {
			return;
		}
		removeDownload(downloadInfo);
		if (OtherUtils.isDownClassType(downloadInfo) == 1) {
			 VqsAppInfo appInfo=(VqsAppInfo)ConvertUtils.convertObject(downloadInfo);
			 if(!OtherUtils.isEmpty(appInfo.getSecondDownLoadUrl())||!OtherUtils.isEmpty(appInfo.getThirdDownLoadUrl())){
				 appInfo.setProgress(0);
				 appInfo.setHaveDownSize(0L);
				 appInfo.setDownTotalSize(0L);
				 if(!OtherUtils.isEmpty(appInfo.getSecondDownLoadUrl())){
					 DBUtils.deleteChildDownByJsonTypeAndPackageName(VqsAppInfo.class,0, appInfo.getSecondPackName());
				 }
				 if(!OtherUtils.isEmpty(appInfo.getThirdDownLoadUrl())){
					 DBUtils.deleteChildDownByJsonTypeAndPackageName(VqsAppInfo.class,0, appInfo.getThirdPackName());
				 }
			 }
			 if(appInfo.getPackName()!=null){
				 DBUtils.deletByPackageName(VqsAppInfo.class, appInfo.getPackName(), 0);
			 }
			 Intent intent = new Intent();
			 intent.setAction(RecevierState.REMOVEDOWNLOADTASK.value());
			 context.sendBroadcast(intent);
		}
	}

	public void removeDownload(
			DownloadTaskInfo downEntity) throws Exception {
		// The thread is stopped first, then the partial file at getFileSavePath is deleted.
		if (downEntity.getDownThread() != null) {
			downEntity.getDownThread().stopDown();
		}
		FileUtils.deleteFile(downEntity.getFileSavePath());
		switch (OtherUtils.isDownClassType(downEntity)) {
		case 1:
			removeAppDownload((VqsAppInfo) downEntity);
			break;
		}
	}

	private void removeAppDownload(VqsAppInfo appInfo) {
		 // Falls back to the given object, so the reset applies to the registered instance when
		 // one exists. A jsontype of -1 sends the item back to UPDATE and any other value to INIT;
		 // its notification and database row are then dropped.
		 VqsAppInfo info=FreeWifiApplication.globalDownApp.get(appInfo.getAppID(), appInfo);
		 FreeWifiApplication.globalDownApp.remove(appInfo.getAppID());
		 if(info.getJsontype()==(-1)){
			 info.setDownLoadState(DownState.UPDATE.value());
		 }else{
			 info.setDownLoadState(DownState.INIT.value());
		 }
		 info.setProgress(0);
		 FreeWifiApplication.getNotification().cancel(info.getAppID());
		 FreeWifiApplication.vqsAppDao.delete(info);
	}

	public void stopDownload(
			DownloadTaskInfo downEntity) throws Exception {
		// Only RUNNING becomes PAUSE; other states are kept. Clearing the thread reference means a
		// later realDown builds a fresh thread, and the paused state is saved through vqsAppDao.
		if (downEntity != null) {
			if (downEntity.getDownLoadState() == DownState.RUNNING
					.value()) {
				downEntity.setDownLoadState(DownState.PAUSE.value());
			}
			if (downEntity.getDownThread() != null) {
				downEntity.getDownThread().stopDown();
				downEntity.setDownThread(null);
			}
			if (downEntity instanceof VqsAppInfo) {
				FreeWifiApplication.getNotification().cancel(((VqsAppInfo)downEntity).getAppID());
				FreeWifiApplication.vqsAppDao.createOrUpdate((VqsAppInfo)downEntity);
			}
		}
	}

	public void stopAllDownload() {
		// The count is read once before the loop; stopDownload never removes map entries, so the
		// indexes stay valid. A task that throws is logged and the remaining tasks still stop.
		int count = FreeWifiApplication.globalDownApp.size();
		int i=0;
		for (i = 0; i < count; i++) {
			try {
				stopDownload(FreeWifiApplication.globalDownApp.valueAt(i));
			} catch (Exception e) {
				LogUtils.showErrorMessage(e);
			}
		}
		FreeWifiApplication.getNotification().cancelAll();
	}

	  public void downSuccess(Context context,
			  DownloadTaskInfo downEntity,  DownLoadLayoutInterface  layoutInterface){
		  // The saved file is checked against the expected total size. A match on an app download
		  // moves it to INSTALL_RUNNING and launches the installer; a mismatch resets it to INIT
		  // with zero progress so it can be downloaded again.
		  boolean isSuccess=FileUtils.isFileExists(downEntity.getFileSavePath(), downEntity.getDownTotalSize());
		  if(isSuccess){//文档存在
				if (downEntity.getDownClassType() == 1) {
					VqsAppInfo app=(VqsAppInfo)ConvertUtils.convertObject(downEntity);
					downEntity.setDownLoadState(DownState.INSTALL_RUNNING.value());
					AppUtils.installApp(context, app);
					DownStateUtils.initStateAndData(app, layoutInterface);
				}
		  }else{//文档不存在
			  downEntity.setDownLoadState(DownState.INIT.value());
			  DownStateUtils.initStateAndData(downEntity, layoutInterface);
			  downEntity.setProgress(0);
		  }
	  }
}
