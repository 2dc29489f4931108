/*
 * Hosts the app's three-tab main screen and drives its self-update. onCreate builds a pager of
 * three fragments tied to a bottom tab bar, registers two broadcast receivers, then posts the
 * device MAC and installed version code to the update endpoint. A reply whose error is not "1"
 * stores the new version, release notes and force flag, and a background thread fetches the APK to
 * a fixed path and compares its MD5 with the one in the reply. A match is announced with a
 * "hasNewDownLoad" broadcast, which InnerReceiver turns into an install dialog built from the
 * fields the callback filled in. Back presses go through a two-press exit that also checks for
 * running downloads.
 */
package com.sydera.freewifi.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selrafen.DownState;
import com.umeng.analytics.MobclickAgent;
import com.sydera.freewifi.R;
import com.sydera.freewifi.activity.fragment.FirstFragment;
import com.sydera.freewifi.activity.fragment.SecondFragment;
import com.sydera.freewifi.activity.fragment.ThirdFragment;
import com.sydera.freewifi.adapter.MainFragmentPagerAdapter;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.HttpCallBackInterface;
import com.sydera.freewifi.constant.GlobalURL;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.AppUtils;
import com.sydera.freewifi.utils.DeviceUtils;
import com.sydera.freewifi.utils.DialogUtils;
import com.sydera.freewifi.utils.HttpUtils;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.OtherUtils;
import com.sydera.freewifi.utils.ParseApkMd5;
import com.sydera.freewifi.utils.ReceiverUtils;
import com.sydera.freewifi.utils.ToastUtil;
import com.sydera.freewifi.utils.ViewUtils;
import com.sydera.freewifi.view.CustomViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Registered in onCreate for two SDK actions and unregistered in onDestroy; its onReceive does
	 * nothing.
	 */
	private SDKReceiver mReceiver;

	/**
	 * Set by the update callback and read later by InnerReceiver for the dialog title; empty until
	 * an update reply has been parsed.
	 */
	private String newVersion = "";
	/**
	 * Release notes shown in the update dialog body, filled from the reply's updateinfo field.
	 */
	private String newUpdateinfo = "";
	/**
	 * Listens for hasNewDownLoad and DownLoadVqsApp; registered through ReceiverUtils, so it is
	 * released through ReceiverUtils too.
	 */
	private InnerReceiver receiver;
	/**
	 * Pages in tab order: indexes 0, 1 and 2 here line up with the same indexes of btnArray,
	 * imageViewArray and viewRL.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private CustomViewPager mainFragmentViewPager;
	TextView[] btnArray = new TextView[3];
	ImageView[] imageViewArray = new ImageView[3];
	View[] viewRL = new View[3];
	/**
	 * Selected tab, 0 to 2; written by page swipes and tab taps, read by updateButtonTextColor to
	 * choose active or inactive icons.
	 */
	protected int viewPagerCurrentPageIndex;
	private TextView mainFragmentHeaderTV;
	private ImageView mainFragmentHeaderIV;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent sees each visible session of this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Builds the pager and tab bar and paints the initial highlight for tab 0.
		initView();
		MobclickAgent.updateOnlineConfig(this);
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);

		// 注册更新安装广播
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		// The two action names are handed to ReceiverUtils with an empty filter; InnerReceiver
		// dispatches on exactly these actions.
		ReceiverUtils.registerReceiver(this, receiver, filter, "hasNewDownLoad", "DownLoadVqsApp");

		Log.e("result", "231231");
		queryVersionCode(getPackageManager(), "com.sydera.freewifi");
		// The trailing arguments are key/value pairs: mac, then version as the installed
		// versionCode, which is "-1" when the package lookup finds nothing.
		HttpUtils.post(GlobalURL.checkUpdateAndGetNickName, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {

				try {
					Log.e("result", result);
					JSONObject json = JSONObject.parseObject(result);
					String error = json.getString("error");
					// Any error value other than "1", including a missing one, counts as an update
					// being offered and starts the download.
					if (!"1".equals(error)) {
						newVersion = json.getString("version");
						String downLoadUrl = json.getString("url");
						newUpdateinfo = json.getString("updateinfo");
						// Stored statically so InnerReceiver, running later, can pick the forced
						// or optional dialog; "1" means forced.
						FreeWifiApplication.forceUpdate = json.getString("isforce");
						String apkMd5Value = json.getString("md5");
						downLoadAndCheck(downLoadUrl, apkMd5Value);
					}
					// Read whether or not an update was offered; a parse failure above skips it,
					// since both share one try.
					String nickname = json.getString("nickname");
					FreeWifiApplication.globalNickName = nickname;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorID) {

			}

			/** downloads of the new version so far: a file that keeps failing its check is fetched three times at most */
			private int downloads;

			// Each call starts a fresh thread, so a retry from the finally block runs on a new
			// thread after the old one's streams are closed.
			private void downLoadAndCheck(final String downLoadUrl, final String apkMd5Value) {

				new Thread() {
					@Override
					public void run() {
						FileOutputStream fos = null;
						InputStream is = null;
						HttpURLConnection conn = null;
						boolean isDownSuccess = false;
						File file = null;
						try {
							File saveDir = null;
							URL url = new URL(downLoadUrl);
							conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							long length = conn.getContentLength();
							is = conn.getInputStream();
							saveDir = new File(GlobalURL.FILE_SAVE_PATH);
							if (!saveDir.exists()) {
								saveDir.mkdirs();
							}
							// Fixed name reused across runs, so a copy left by an earlier launch
							// is reused if its MD5 still matches.
							file = new File(GlobalURL.FILE_SAVE_PATH, "vqsFreeWifiKEy.apk");
							// A matching earlier copy is installed without refetching; a stale one
							// is deleted and a new copy written in its place.
							if (file.exists()) {// 已存在

								String md5Value = ParseApkMd5.getFileMD5(file);
								if (md5Value.equalsIgnoreCase(apkMd5Value)) {
									// 一致 直接安装
									Intent intent = new Intent();
									intent.setAction("hasNewDownLoad");
									sendBroadcast(intent);
									isDownSuccess = true;

								} else {
									file.delete();
								}
							}
							// The connection is already open here, but the body is read only when
							// no valid cached copy was found.
							if (!isDownSuccess) {
								fos = new FileOutputStream(file);
								byte[] temp = new byte[1024];
								int numread = 0;
								// Copies 1024 bytes at a time until read returns -1 at end of
								// stream; a partial copy left by an exception is still checked in
								// finally.
								while (-1 != (numread = is.read(temp, 0, temp.length))) {

									fos.write(temp, 0, numread);
									fos.flush();
								}
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							try {
								if (fos != null) {
									fos.close();
								}
								if (is != null) {
									is.close();
								}
								if (conn != null) {
									conn.disconnect();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// Verification sits in finally so a download cut short by an exception
							// is checked too; file is null only if the failure came before the
							// path was built, and then nothing is retried.
							if (!isDownSuccess) {
								if (file != null) {
									String md5Value = ParseApkMd5.getFileMD5(file);
									if (md5Value.equalsIgnoreCase(apkMd5Value)) {
										// 一致 直接安装
										Intent intent = new Intent();
										intent.setAction("hasNewDownLoad");
										sendBroadcast(intent);

									} else {
										file.delete();
										// The counter lives in the enclosing callback, so it spans
										// every retry thread: after the first bad file it becomes
										// 1 and a retry starts, after the second 2 and another
										// starts, after the third 3 and the chain stops.
										if (++downloads < 3) {
											downLoadAndCheck(downLoadUrl, apkMd5Value);
										}
									}
								}
							}
						}

					}
				}.start();

			}
		}, "mac", DeviceUtils.getDeviceMac(this), "version",
				queryVersionCode(getPackageManager(), "com.sydera.freewifi") + "");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver in onCreate so the receiver does not outlive this
		// activity.
		unregisterReceiver(mReceiver);
		if (!OtherUtils.isEmpty(receiver))
			ReceiverUtils.unregisterReceiver(this, receiver);
		// a configuration change recreates the screen; only leaving it ends the app
		if (isFinishing())
			System.exit(0);
	}

	// 安装应用
	public void installApp(Context context, String pathFile, String appPackName) {
		// Builds a file Uri for the APK at pathFile and hands it to the system installer by MIME
		// type; FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
		Uri uri = Uri.fromFile(new File(pathFile));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Dispatches on action: hasNewDownLoad shows an update dialog, DownLoadVqsApp installs Vqs.apk
	 * from the same save folder.
	 */
	class InnerReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			if ("hasNewDownLoad".equals(intent.getAction())) {
				// Forced path: the dialog cannot be cancelled and has no later option, and its
				// close button ends the whole process, so the only way to keep using the app is to
				// install.
				if ("1".equals(FreeWifiApplication.forceUpdate)) {// 强制更新
					View view = LayoutInflater.from(context).inflate(R.layout.download_more_layout2, null);
					final Dialog dialog = DialogUtils.show(context, view);
					dialog.setCancelable(false);

					TextView installTV = (TextView) view.findViewById(R.id.install_vqs_data_dialog_close);
					installTV.setText("立即安装");
					TextView titleTV = (TextView) view.findViewById(R.id.install_vqs_data_dialog_title);
					TextView contentTV = (TextView) view.findViewById(R.id.update_vqs_dialog_content);
					// Title is a format string filled with newVersion, which the update callback
					// set before the download that sent this broadcast began.
					titleTV.setText(context.getResources().getString(R.string.vqs_checkupdate_title, newVersion));
					ImageView close = (ImageView) view.findViewById(R.id.close);
					contentTV.setText(newUpdateinfo);
					close.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							System.exit(0);
						}
					});
					installTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Path is joined by plain concatenation, so FILE_SAVE_PATH must end
							// with a separator to match the file the download thread wrote with
							// new File(dir, name).
							installApp(MainActivity.this, GlobalURL.FILE_SAVE_PATH + "vqsFreeWifiKEy.apk",
									"com.sydera.freewifi");
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {// 不强制更新
					// Optional path: the same dialog plus a cancel button; close and cancel only
					// dismiss, leaving the APK in place for the next launch's MD5 check.
					View view = LayoutInflater.from(context).inflate(R.layout.download_more_layout, null);
					final Dialog dialog = DialogUtils.show(context, view);
					dialog.setCancelable(false);

					TextView installTV = (TextView) view.findViewById(R.id.install_vqs_data_dialog_close);
					installTV.setText("立即安装");
					TextView cancelTV = (TextView) view.findViewById(R.id.install_vqs_data_dialog_cancel);
					cancelTV.setText("稍后再说");
					TextView titleTV = (TextView) view.findViewById(R.id.install_vqs_data_dialog_title);
					TextView contentTV = (TextView) view.findViewById(R.id.update_vqs_dialog_content);
					titleTV.setText(context.getResources().getString(R.string.vqs_checkupdate_title, newVersion));
					ImageView close = (ImageView) view.findViewById(R.id.close);
					contentTV.setText(newUpdateinfo);
					close.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					installTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							installApp(MainActivity.this, GlobalURL.FILE_SAVE_PATH + "vqsFreeWifiKEy.apk",
									"com.sydera.freewifi");
							dialog.dismiss();
						}
					});
					cancelTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			} else if ("DownLoadVqsApp".equals(intent.getAction())) {

				// Uses the same path rule as above: FILE_SAVE_PATH followed directly by the file
				// name.
				installApp(MainActivity.this, GlobalURL.FILE_SAVE_PATH + "Vqs.apk", "com.sydera.iphoneassess");

			}
		}
	}

	/**
	 * Time of the previous back press in milliseconds; exitFlag records that at least one press
	 * has been seen.
	 */
	private long lastTime;
	private boolean exitFlag;

	@Override
	public void onBackPressed() {
		// 判断 有没有在下载应用

		long currentTime = System.currentTimeMillis();
		// The first press only arms the exit and shows the toast; a later press within 3000 ms
		// tries to leave. Example: presses at t=0 and t=2500 ms exit, while t=0 and t=4000 ms only
		// toast again and restart the window.
		if (!exitFlag) {
			exitFlag = true;
		} else {
			if (currentTime - lastTime < 3000) {

				// Removed before downloads are checked, so it goes even when the exit is then held
				// back by the dialog.
				File f2 = new File(GlobalURL.FILE_SAVE_PATH_2);
				if (f2.exists()) {
					f2.delete();
				}
				boolean isHasRunningAppInfo = false;
				// Entries are scanned by position; one entry in RUNNING state is enough to show
				// the confirm dialog instead of leaving.
				if (FreeWifiApplication.globalDownApp != null) {

					int len = FreeWifiApplication.globalDownApp.size();
					for (int i = 0; i < len; i++) {

						VqsAppInfo appInfo = FreeWifiApplication.globalDownApp.valueAt(i);
						if (appInfo.getDownLoadState() == DownState.RUNNING.value()) {
							isHasRunningAppInfo = true;
							break;
						}

					}
				}

				if (!isHasRunningAppInfo) {// 无正在下载的应用
					// Returning skips the toast below, since the activity is finishing.
					super.onBackPressed();
					return;
				} else {

					View view = View.inflate(MainActivity.this, R.layout.exit_app_if_has_down, null);

					final Dialog dialog = DialogUtils.show(MainActivity.this, view);
					dialog.show();
					View close = ViewUtils.find(view, R.id.close);
					View cancelExit = ViewUtils.find(view, R.id.cancel_exit);
					View continueExit = ViewUtils.find(view, R.id.continue_exit);
					close.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					cancelExit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();

							// Cancel does not exit: it sends the user to the home screen so
							// downloads keep running with the app in the background.
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							home.addCategory(Intent.CATEGORY_HOME);
							MainActivity.this.startActivity(home);
						}
					});
					continueExit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								// Downloads are stopped before the real back action; a failure
								// here is only logged, and leaving still goes ahead.
								FreeWifiApplication.getDownManager().stopAllDownload();
							} catch (Exception e) {
								LogUtils.showErrorMessage(e);
							}
							// MainActivity.super reaches FragmentActivity's back handling; a plain
							// onBackPressed() here would re-enter this override and its two-press
							// logic.
							MainActivity.super.onBackPressed();
						}
					});
				}
			}
			// a press more than three seconds after the last counts as a first press again
		}
		// Reached on every path except a direct exit, so each press restarts the 3000 ms window.
		lastTime = currentTime;
		ToastUtil.showInfo(this, R.string.vqs_press_once_finish);
	}

	/**
	 * Pager pages, tab containers, labels and icons are all indexed 0 to 2 in the same order; each
	 * container is clicked through onClick, which maps its id back to that index.
	 */
	private void initView() {

		mainFragmentViewPager = (CustomViewPager) findViewById(R.id.main_viewpager);
		Fragment firstFragment = new FirstFragment();
		Fragment secondFragment = new SecondFragment();

		Fragment thirdFragment = new ThirdFragment();
		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);

		fragmentList.add(thirdFragment);

		MainFragmentPagerAdapter mainFragmentAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		mainFragmentViewPager.setAdapter(mainFragmentAdapter);
		mainFragmentHeaderIV = (ImageView) findViewById(R.id.main_fragment_header_iv);
		mainFragmentHeaderTV = (TextView) findViewById(R.id.main_fragment_header_tv);
		viewRL[0] = (RelativeLayout) findViewById(R.id.rl1);
		viewRL[1] = (RelativeLayout) findViewById(R.id.rl2);
		viewRL[2] = (RelativeLayout) findViewById(R.id.rl3);
		btnArray[0] = (TextView) findViewById(R.id.main_wifi_connect);
		btnArray[1] = (TextView) findViewById(R.id.main_round_wifi);
		btnArray[2] = (TextView) findViewById(R.id.main_more);

		imageViewArray[0] = (ImageView) findViewById(R.id.iv1);
		imageViewArray[1] = (ImageView) findViewById(R.id.iv2);
		imageViewArray[2] = (ImageView) findViewById(R.id.iv3);
		updateButtonTextColor();
		// The bound is btnArray's length, which equals viewRL's; all three arrays have three
		// slots.
		for (int i = 0; i < btnArray.length; i++) {
			viewRL[i].setOnClickListener(this);
		}

		// Keeps the bottom bar in step with swipes by copying the new page index and repainting.
		mainFragmentViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pageIndex) {
				viewPagerCurrentPageIndex = pageIndex;
				// 更新底部按钮颜色
				updateButtonTextColor();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Repaints all three tabs: the selected index gets the active icon, blue label and its header
	 * text and icon, the others get inactive icons and the default text colour. The header is
	 * written only in the selected branch, so exactly one tab sets it per call.
	 */
	private void updateButtonTextColor() {
		for (int i = 0; i < btnArray.length; i++) {

			if (i == viewPagerCurrentPageIndex) {

				switch (i) {
					case 0:
						imageViewArray[i].setImageResource(R.drawable.linked1);
						mainFragmentHeaderTV.setText("骑士免费WIFI万通钥匙");
						mainFragmentHeaderIV.setImageResource(R.drawable.linked3);
						break;
					case 1:
						imageViewArray[i].setImageResource(R.drawable.arround1);
						mainFragmentHeaderTV.setText("附近热点");
						mainFragmentHeaderIV.setImageResource(R.drawable.arround3);
						break;

					case 2:
						imageViewArray[i].setImageResource(R.drawable.recommend1);
						mainFragmentHeaderTV.setText("精彩推荐");
						mainFragmentHeaderIV.setImageResource(R.drawable.recommend3);
						break;

				}
				btnArray[i].setTextColor(getResources().getColor(R.color.blue));
			} else {
				switch (i) {
					case 0:
						imageViewArray[i].setImageResource(R.drawable.linked2);
						break;
					case 1:
						imageViewArray[i].setImageResource(R.drawable.arround2);
						break;

					case 2:
						imageViewArray[i].setImageResource(R.drawable.recommend2);
						break;

				}
				btnArray[i].setTextColor(getResources().getColor(R.color.main_text_color));
			}
		}

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false, so the returned view is attached by the fragment machinery
			// rather than here.
			return inflater.inflate(R.layout.fragment_main, container, false);
		}
	}

	@Override
	public void onClick(View view) {
		// An id outside the three tabs leaves the index unchanged, so the pager simply re-selects
		// the current page.
		switch (view.getId()) {
			case R.id.rl1:
				viewPagerCurrentPageIndex = 0;
				break;
			case R.id.rl2:
				viewPagerCurrentPageIndex = 1;
				break;
			case R.id.rl3:
				viewPagerCurrentPageIndex = 2;
				break;
		}
		mainFragmentViewPager.setCurrentItem(viewPagerCurrentPageIndex);
		// Repaints directly as well as through the page listener, which covers a tap on the tab
		// already showing.
		updateButtonTextColor();
	}

	/**
	 * Returns the installed versionCode of packageName, or -1 when AppUtils finds no package info.
	 */
	public int queryVersionCode(PackageManager pm, String packageName) {
		PackageInfo mPackageInfo = AppUtils.queryPackageInfo(pm, packageName);
		return mPackageInfo == null ? -1 : mPackageInfo.versionCode;
	}
}
