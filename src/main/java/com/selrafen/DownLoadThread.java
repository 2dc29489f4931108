/*
 * Supervises one download. The transfer itself runs as a FileDownRunnable on the manager's shared
 * pool, while this thread polls the shared DownloadTaskInfo once a second and turns its state into
 * progress, speed, database saves and, on success, the install step. The loop ends only when
 * stopDown is called or the state leaves INIT, WAITING and RUNNING. Low space and failures go back
 * to AppDownManager's handler as messages 2 and 3.
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.holder.BaseViewHolder;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.utils.AppUtils;
import com.sydera.freewifi.utils.FileUtils;
import com.sydera.freewifi.utils.HandlerUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.SDCardUtils;

import java.lang.ref.WeakReference;

public class DownLoadThread extends Thread {

	private Context context;
	
	private DownloadTaskInfo downEntity;

	private Handler  handler;
	
	private WeakReference<BaseViewHolder>  userTag;

	private FileDownRunnable fileDownRunnable;
	
	/**
	 * Cleared by stopDown or by a terminal state, and checked once per one-second pass.
	 */
	private boolean isRunning;
	
	private DownState state;
	
	/**
	 * Holds the downloaded byte count from the previous pass; zero means no sample yet, so the
	 * first pass reports a speed of 0.
	 */
	private long oldHaveSize=0;
	
	
	public DownLoadThread(DownloadTaskInfo downEntity, Context context, Handler handler) {
		super();
		this.downEntity = downEntity;
		this.context = context;
		this.handler=handler;
		this.isRunning=true;
	}
	
	
	public WeakReference<BaseViewHolder> getUserTag() {
		return userTag;
	}


	public void setUserTag(WeakReference<BaseViewHolder> userTag) {
		this.userTag = userTag;
	}

	@Override
	public void run() {
		super.run();
		downFile();
	}

	/**
	 * Also stops the runnable, so both the transfer and the polling end.
	 */
	public void stopDown() {
		this.isRunning = false;
		if(fileDownRunnable!=null){
			fileDownRunnable.stopDown();
		}
	}

	private void downFile() {
		try {
			downEntity.setDownLoadState(DownState.RUNNING.value());
			// Any earlier runnable is stopped before a new one is queued, so this task has only
			// one transfer.
			if (fileDownRunnable != null) {
				fileDownRunnable.stopDown();
				fileDownRunnable = null;
			}
			fileDownRunnable = new FileDownRunnable(downEntity);
			FreeWifiApplication.getDownManager().getLoadThreadPool()
					.execute(fileDownRunnable);
			while (isRunning) {
				//1.校验本地存储是否足够
				if(!SDCardUtils.isSDFreeSize(50)){
					// Low space marks the task failed, asks the handler for the toast, and lets
					// failureTask trigger a row refresh.
					downEntity.setDownLoadState(DownState.FAILURE.value());
					HandlerUtils.sendEmpty(handler, 2);
					failureTask();
					return ;
				} else{
					//2.2休眠1秒
					Thread.sleep(1000);
					//2.3初始化状态
					state=DownState.valueOf(downEntity.getDownLoadState());
					//2.4根据状态切换任务
					switch (state) {
					// INIT and WAITING neither update progress nor end the loop; the task is still
					// saved below.
					case INIT:
						break;
					case WAITING:
						break;
					case RUNNING:
						runningDown();
						break;
					case SUCCESS:
						successTask(downEntity, userTag);
						isRunning = false;
						break;
					case FAILURE:
						failureTask();
						isRunning = false;
						break;
					// PAUSE and every other state end the loop without any callback.
					default:
						isRunning=false;
						break;
					}
					//2.5状态切换完毕 更新实体到数据库
					if(downEntity!=null&&isRunning){
						if(downEntity instanceof VqsAppInfo){
							FreeWifiApplication.vqsAppDao.createOrUpdate((VqsAppInfo)downEntity);
						}
					}
				}

			}
		} catch (Exception e) {
			LogUtils.showErrorMessage(e);
			failureTask();
		}
	}

	private void runningDown() {
		// Speed is the bytes gained since the last one-second pass. For example, 300000 then
		// 500000 bytes gives a speed of 200000, and with a total of 1000000 the progress is
		// 500000*100/1000000 = 50.
		long speed=0;
		try {
			if(oldHaveSize!=0){
				speed=downEntity.getHaveDownSize()-oldHaveSize;
			}
			if (downEntity.getDownTotalSize() > 0) {
				downEntity.setProgress((int) (downEntity.getHaveDownSize()
						* 100 / downEntity.getDownTotalSize()));
			}
			oldHaveSize=downEntity.getHaveDownSize();
			downEntity.setSpeed(speed);
			if(userTag!=null&&userTag.get()!=null){
				userTag.get().changeProgress(downEntity.getProgress(), downEntity);
			}
			
		} catch (Exception e) {
			LogUtils.showErrorMessage(e);
		}
	}

	

	private void failureTask() {
			// Message 3 carries the app ID so the handler can find the task in globalDownApp.
			if(userTag!=null&&userTag.get()!=null){
				HandlerUtils.send(handler, 3, ((VqsAppInfo) downEntity).getAppID());
			}
	}

	private void successTask(DownloadTaskInfo downEntity,
			WeakReference<BaseViewHolder> userTag) {
		if(downEntity instanceof VqsAppInfo){
			appSuccessTask((VqsAppInfo)downEntity,userTag);
			context.sendBroadcast(new Intent(RecevierState.DOWNSUCCESS.value()));
		}
	}

	private void appSuccessTask(VqsAppInfo appInfo, WeakReference<BaseViewHolder> userTag) {
			// A missing package name is read from the saved APK before the row is saved. Files
			// ending in .vqs are first switched to INSTALL_RUNNING with an installing label, then
			// installApp runs.
			if(appInfo.getPackName()==null){
				appInfo=AppUtils
						.getApkFileInfo(appInfo.getFileSavePath(),
								context, appInfo);
			}
			FreeWifiApplication.vqsAppDao.createOrUpdate(appInfo);
			FreeWifiApplication.getNotification().cancel(appInfo.getAppID());
			String lastName=FileUtils.getLastName(appInfo.getFileName()).trim();
			if(".vqs".equals(lastName)){
				appInfo.setDownLoadState(DownState.INSTALL_RUNNING.value());
				if(userTag!=null&&userTag.get()!=null){
					userTag.get().getCustomProgress().updateText(R.string.vqs_manager_installing);
				}
			}
			AppUtils.installApp(context, appInfo);
	}
}
