/*
 * Keeps a download list in step with broadcasts whose actions are RecevierState codes. onReceive
 * parses the action back to a state and acts on it. It updates the matching VqsAppInfo in
 * FreeWifiApplication.globalDownApp, the adapter's list, the database or installedAppList, or
 * notifies the network callbacks. Then it asks the adapter to redraw.
 */
package com.sydera.freewifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrafen.DownState;
import com.sydera.freewifi.adapter.VqsBaseAdapter;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.NetChangeCallBack;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.db.DBUtils;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.enums.NetState;
import com.sydera.freewifi.enums.RecevierState;
import com.sydera.freewifi.utils.FileUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.NetWorkUtils;
import com.sydera.freewifi.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * <p>
 * 处理下载、安装、卸载和网络状态变化的广播,并刷新列表
 * </p>
 *
 */
public class DownRecevier extends BroadcastReceiver {

	/**
	 * Its list entries are changed in place. It is checked for null only before the final refresh.
	 */
	private VqsBaseAdapter<VqsAppInfo> adapter;
	/**
	 * Listeners notified of connectivity changes, in array order.
	 */
	private NetChangeCallBack[] callBack;

	public DownRecevier(VqsBaseAdapter<VqsAppInfo> adapter,
			NetChangeCallBack... callBack) {
		this.adapter = adapter;
		// When called with varargs and no callbacks, the array is empty rather than null. An
		// explicit null leaves the field null, which the loops below check.
		if (callBack != null)
			this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// 将action解析为对应的状态
			RecevierState rState = RecevierState.valueOf(Integer.parseInt(intent.getAction()));
			// Unknown codes return here, before the adapter refresh at the end.
			if (rState == null) return;
			//判断action 进行相应的逻辑处理
			switch (rState) {
			case DOWNSUCCESS:
				// 下载成功,修改当前app的状态
				int downID = intent.getIntExtra("appID", 0);
				VqsAppInfo downApp = FreeWifiApplication.globalDownApp.get(downID);
				if (downApp != null) downApp.setDownLoadState(DownState.SUCCESS.value());
				break;
			case ADDNEWDOWNLOAD:
				// 新任务开始下载时,用全局缓存中的对象替换列表中对应的项
				int listenerId = intent.getIntExtra("appID", 0);
				// 0 is the default when the extra is missing, so no task is looked up.
				if (listenerId == 0) break;
				try {
					VqsAppInfo vqsAppinfo = FreeWifiApplication.globalDownApp.get(listenerId);
					// This break leaves the switch and skips the replacement; the adapter is still
					// refreshed.
					if (vqsAppinfo == null) break;
					final List<VqsAppInfo> list = adapter.getList();
					final int size = list.size();
					for (int i = 0; i < size; i++) {
						if (list.get(i).getAppID() == listenerId) {
							// Sharing the cached object means state set through the cache, as in
							// the DOWNSUCCESS case, also shows in the list.
							list.set(i, vqsAppinfo);
							break;
						}
					}
				} catch (Exception e) {
					LogUtils.showErrorMessage(e);
				}
				break;
			case INSTALL_RUNNING_APP:
				int needChangeApp = intent.getIntExtra("appID", 0);
				VqsAppInfo changeApp = FreeWifiApplication.globalDownApp
						.get(needChangeApp);
				if (changeApp != null) {
					// 获取到需要修改状态的app后 修改它的状态
					changeApp.setDownLoadState(DownState.INSTALL_RUNNING.value());
				}
				break;
			case INSTALLSUC:
				// 安装完成后检测安装的包是否在下载的内存缓存内(注意,这里只针对内存缓存)
				boolean hasInGlobal = false;
				String pack = intent.getStringExtra("package");
				for (int i = 0, isize = FreeWifiApplication.globalDownApp.size(); i < isize; i++) {
					VqsAppInfo inGlobal = FreeWifiApplication.globalDownApp.valueAt(i);
					if (inGlobal != null && inGlobal.getPackName().equals(pack)) {
						//设置当前包名所在的应用状态为已安装  更换状态为打开
						inGlobal.setDownLoadState(DownState.OPEN.value());
						//判断是否需要在安装完成后自动删除安装包
						if (SharedPreferencesUtils
								.getBooleanData("install_auto_delect_install_package")) { 
							FileUtils.deleteApkFiles(GlobalURL.FILE_SAVE_PATH, pack);
							// The loop ends with break right after, so removing during the index
							// loop skips nothing.
							FreeWifiApplication.globalDownApp.remove(inGlobal.getAppID());
							// 数据库也要删除
							DBUtils.deletByPackageName(VqsAppInfo.class, pack, 0);
						} else { // 否则就更新数据库中的数据
							FreeWifiApplication.vqsAppDao
									.createOrUpdate(inGlobal);
						}
						hasInGlobal = true;
						break;
					}
				}
				// 内存缓存中没有时,再在列表中查找
				if (!hasInGlobal) {
					final List<VqsAppInfo> appList = adapter.getList();
					if (appList != null) {
						for (int i = 0, size = appList.size(); i < size; i++) {
							final VqsAppInfo appinfo = appList.get(i);
							if (appinfo.getPackName().equals(pack)) {
								appinfo.setDownLoadState(DownState.OPEN.value());
								break;
							}
						}
					}
				}
				break;
			case UNINSTALLSUC:
				// 卸载后重置列表中对应应用的状态
				String pack1 = intent.getStringExtra("package");
				final List<VqsAppInfo> changeList = adapter.getList();
				if (changeList != null) {
					for (int i = 0, size = changeList.size(); i < size; i++) {
						// There is no break here, so every list entry with the package is reset,
						// and installedAppList.remove is called once per match.
						if (pack1.equals(changeList.get(i).getPackName())) {
							VqsAppInfo vqsAppInfo2 = changeList.get(i);
							vqsAppInfo2.setProgress(0);
							vqsAppInfo2.setHaveDownSize(0L);
							vqsAppInfo2
									.setDownLoadState(DownState.INIT.value());
							// 同时从已安装的列表移除
							if (FreeWifiApplication.installedAppList != null)
								FreeWifiApplication.installedAppList
										.remove(pack1);
						}
					}
				}
				break;
			case CONNECTIVITY_CHANGE:
				// 网络状态变化时通知回调
				NetState isConnect = NetWorkUtils.isConnected(context);
				// 联网时候的处理
				if (NetState.NET_NO != isConnect) {
					if (callBack != null) {
						for (int i = 0, size = callBack.length; i < size; i++) {
							callBack[i].refresh();
						}
					}
					break;
				}
				// 没有网络时候的处理
				if (NetState.NET_NO == isConnect) {
					if (callBack != null) {
						for (int i = 0, size = callBack.length; i < size; i++) {
							callBack[i].refreshNoNet();
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Exceptions from any case end up here, so the refresh below still runs.
			e.printStackTrace();
		}
		if (adapter != null)
			// 刷新页面
			adapter.notifyDataSetChanged();
	}
}
