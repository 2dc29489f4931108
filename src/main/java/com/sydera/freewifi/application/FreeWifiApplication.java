/*
 * Sets up the whole process and holds shared state. On start it computes request-signing values
 * from the current time and a device hash, registers a crash handler and records the screen size.
 * It then clears stale list caches, creates storage folders, opens the database and image loader,
 * loads saved downloads and starts a background service. Most state sits in public static fields
 * that other code reads directly, so those fields only hold values after onCreate has run. Lazy
 * getters supply the thread pool, notification manager and download manager.
 */
package com.sydera.freewifi.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.selrafen.AppDownManager;
import com.selrafen.DownState;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.db.DBUtils;
import com.sydera.freewifi.db.DatabaseHelper;
import com.sydera.freewifi.db.VqsDBUtils;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.entity.WiFiInfos;
import com.sydera.freewifi.enums.NetState;
import com.sydera.freewifi.service.DownloadService;
import com.sydera.freewifi.service.FreeWifiService;
import com.sydera.freewifi.utils.AppUtils;
import com.sydera.freewifi.utils.ListCacheUtil;
import com.sydera.freewifi.utils.NetWorkUtils;
import com.sydera.freewifi.utils.SharedPreferencesUtils;
import com.sydera.freewifi.utils.security.DeviceIdUtils;
import com.sydera.freewifi.utils.security.InitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application管理器
 */
public class FreeWifiApplication extends Application {
	private static AppDownManager downloadManager;

	/**
	 * 百度地图
	 */
	public static LatLng baiDull;

	/**
	 * 连接数据库
	 */
	public static VqsDBUtils db;
	public static RuntimeExceptionDao<VqsAppInfo, Integer> vqsAppDao;
	public static RuntimeExceptionDao<WiFiInfos, ?> freeWifiDao;
	/**
	 * 保存全局数据
	 */
	public static SparseArray<VqsAppInfo> globalDownApp;// 保存在下载的App
	public static ArrayList<String> installedAppList;
	/**
	 * 保存耗时操作线程池
	 */
	private static volatile ExecutorService loadThreadPool;

	public static NotificationManager mNotificationManager;

	public static String nance, v0, sign, m2;
  
	public static final Handler HttpHandler = new Handler();
	/**
	 * 是否显示消息
	 */
	public static boolean isShowMessage = true;

	/**
	 * 用户的昵称(需要在登录和注销的时候改变)
	 */
	public static String globalNickName = "";
	public static boolean isinstallVqsApk = false;
	public static String forceUpdate = "";
	public static boolean isNeiCiBanBen = false;
	public static boolean isWiFiDown = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// v0 is the start time in milliseconds and feeds both nance and sign, so these four values
		// have to be computed in this order.
		v0 = String.valueOf(System.currentTimeMillis());
		nance = InitUtils.nance(this, v0);
		m2 = DeviceIdUtils.getDeviceHash(this);
		sign = InitUtils.getSign(this, v0, nance, m2);
		CrashHandler crashHandler = CrashHandler.getInstance();  
		//注册crashHandler  
        crashHandler.init(getApplicationContext()); 
		isinstallVqsApk = AppUtils.isAppInstall(getPackageManager(),
				"com.sydera.iphoneassess");
		instance = this;
		SharedPreferencesUtils.initSharedPreferences(this);
		initWidthAndHeight();
		SDKInitializer.initialize(this);

			// 距上次启动超过8小时且有网络时清空列表缓存
			long nowTime = System.currentTimeMillis();
			// The eight-hour limit is 28,800,000 ms. A gap above it with any network up deletes
			// the four cached lists. The timestamp is saved only when this clearing runs, so
			// starts without a network keep measuring from the older time.
			if (nowTime
					- SharedPreferencesUtils
							.getLongData("lastQiDongTime") > 1000 * 60 * 60 * 8
					&& NetWorkUtils.isConnected(this) != NetState.NET_NO) {
				// If deleting a cache fails, the error is only printed and the start time is still
				// saved afterwards.
				try {
					ListCacheUtil.deleteFromBase(
							DatabaseHelper.RecommendCacheData, VqsAppInfo.class);
					ListCacheUtil.deleteFromBase(DatabaseHelper.NewCacheData,
							VqsAppInfo.class);
					ListCacheUtil.deleteFromBase(
							DatabaseHelper.RankListCacheData, VqsAppInfo.class);
					ListCacheUtil.deleteFromBase(DatabaseHelper.BannerCache,
							VqsAppInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SharedPreferencesUtils.setLongData(
						"lastQiDongTime", nowTime);
			}
			instance = this;

		File f = new File(GlobalURL.FILE_SAVE_PATH);
		// For the first path only the parent folder is created, while the second path is created
		// itself.
		if (!f.exists()) {
			f.getParentFile().mkdirs(); // 创建
		}

		File f2 = new File(GlobalURL.FILE_SAVE_PATH_2);
		if (!f2.exists()) {
			f2.mkdirs();
		}

		SharedPreferencesUtils.initSharedPreferences(this);
		initDataBase();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// If this is still null later, getDownManager asks DownloadService again.
		downloadManager = DownloadService.getDownloadManager(this);
		globalDownApp = DBUtils.findAllListSpArray(VqsAppInfo.class, 0);
		initDownListData();
		initWidthAndHeight();
		startService(new Intent(this,FreeWifiService.class));

	}

	/**
	 * 刷新下载数据
	 */
	private void initDownListData() {
		// Reloads every saved download into globalDownApp. It then changes states in memory only:
		// running or failed downloads become paused, and a running install becomes a finished
		// download. Nothing here writes those changes back to the database.
		globalDownApp = DBUtils.findAllListSpArray(VqsAppInfo.class, 0);
		Log.e("globalDownApp", "size" + globalDownApp.size());
		for (int i = 0, len = globalDownApp.size(); i < len; i++) {
			final VqsAppInfo vqs = globalDownApp.valueAt(i);
			if (vqs.getDownLoadState() == DownState.RUNNING.value()
					|| vqs.getDownLoadState() == DownState.FAILURE.value()) {// 正在下载或下载失败的置为暂停状态
				vqs.setDownLoadState(DownState.PAUSE.value());
			} else if (vqs.getDownLoadState() == DownState.INSTALL_RUNNING
					.value()) {// 正在安装的置为下载成功状态

				vqs.setDownLoadState(DownState.SUCCESS.value());
			}
		}
	}

	/**
	 * Stores the screen size in pixels for getWindowWidth and getWindowHeight, which return 0
	 * until this has run.
	 */
	private void initWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wManager.getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}

	private void initDataBase() {
		db = VqsDBUtils.getInstance(this);
		vqsAppDao = new DatabaseHelper(this)
				.getRuntimeExceptionDao(VqsAppInfo.class);
		freeWifiDao = new DatabaseHelper(this)
		.getRuntimeExceptionDao(WiFiInfos.class);
	}

	private static int mWidth;
	private static int mHeight;

	public static int getWindowWidth() {
		return mWidth;
	}

	public static int getWindowHeight() {
		return mHeight;
	}

	public boolean m_bKeyRight = true;

	/** Application对象 */
	private static FreeWifiApplication instance;

	/**
	 * Application对象
	 */
	public static FreeWifiApplication getInstance() {
		return instance;
	}

	/**
	 * 耗时操作的线程池
	 */
	public static ExecutorService getLoadThreadPool() {
		// Double-checked locking on the volatile field creates the pool only once. Its size is
		// five threads per available processor, so 4 processors give 20 threads.
		if (loadThreadPool == null) {
			synchronized (FreeWifiApplication.class) {
				if (loadThreadPool == null) {
					loadThreadPool = Executors
							.newFixedThreadPool(Runtime.getRuntime()
									.availableProcessors() * 5);
				}
			}
		}
		return loadThreadPool;
	}

	public static NotificationManager getNotification() {
		// Created lazily, without locking, from the instance set in onCreate, so calling this
		// before onCreate has run fails.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) FreeWifiApplication
					.getInstance().getSystemService(
							Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;

	}
	public static AppDownManager getDownManager() {
		if (downloadManager == null) {
			downloadManager = DownloadService.getDownloadManager(instance);
		}
		return downloadManager;

	}
}
