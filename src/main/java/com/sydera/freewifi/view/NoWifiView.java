/*
 * Takes the place of a list when a request fails. It shows an error text and icon, and a loading
 * view, from one inflated layout. init either stores a banner callback for later retries, or hides
 * the list, shows this view with a message and wires a click on the error text. A click of type 1
 * opens the system Wi-Fi settings. Any other type hides the error, shows loading and repeats the
 * request through HttpUtils.get. stopAnimation hides loading and shows the given list again.
 */
package com.sydera.freewifi.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.callback.HttpBannerCallBack;
import com.sydera.freewifi.callback.HttpFailCallBack;
import com.sydera.freewifi.utils.HttpUtils;

public class NoWifiView extends RelativeLayout {

	private LayoutInflater mInflater;
	private Context context;
	private TextView netExceptionTV;
	private View waitingIV;
	private HttpFailCallBack mHttpFailCallBack;
	private View netExceptionIV;

	public NoWifiView(Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		initView();
	}

	public NoWifiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		initView();
	}

	private void initView() {
		mInflater.inflate(R.layout.vqs_no_network, this);
		netExceptionTV = (TextView) findViewById(R.id.vqs_no_network);
		netExceptionIV = findViewById(R.id.vqs_net_exception_iv);
		waitingIV = findViewById(R.id.vqs_net_waitting_iv);
		// The error text and icon start hidden; the loading view keeps whatever visibility the
		// layout gives it.
		setNetExceptionVisibility(View.GONE);
	}

	public void stopAnimation(View mPullRefreshListView){
		waitingIV.setVisibility(View.GONE);
		if(mPullRefreshListView != null){
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置TextView是否隐藏
	 * 
	 * @param visibility
	 */
	public void setNetExceptionVisibility(int visibility) {
		netExceptionTV.setVisibility(visibility);
		netExceptionIV.setVisibility(visibility);
		this.invalidate();
	}
	
	public void setLoadingVisibility(int visibility){
		waitingIV.setVisibility(visibility);
		this.invalidate();
	}

	/**
	 * 设置监听
	 * 
	 * @param type
	 *            为1时跳转设置网络界面，否则重新请求
	 * @param httpFailCallBack
	 */
	public void setOnClick(int type,
			final HttpFailCallBack httpFailCallBack, final String idOrPage,
			final String... params
	) {
		// type is stored as the text view's tag and read back at click time.
		netExceptionTV.setTag(type);
		netExceptionTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int type = (Integer) v.getTag();
				if (type == 1) {
					Intent intent;
					// Above API level 10 the Wi-Fi settings action is used; older releases open
					// the settings component by its class name.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						intent = new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.WifiSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					// NEW_TASK allows starting an activity from a context that may not be an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					setNetExceptionVisibility(View.GONE);
					setLoadingVisibility(View.VISIBLE);
					// Each callback that is set gets retried: the one passed here, and any banner
					// callback stored earlier by init.
					if (httpFailCallBack != null){
						HttpUtils.get(httpFailCallBack.getUrl(), idOrPage,
								httpFailCallBack,params);
					}
					if (mHttpFailCallBack != null)
						HttpUtils.get(mHttpFailCallBack.getUrl(), idOrPage,
								mHttpFailCallBack,params);
				}
			}
		});
	}

	/**
	 * 设置提示语
	 */
	public void setTextInfo(int textIntRes) {
		netExceptionTV.setText(textIntRes);
	}

	public void init(int textIntRes, int type, ListView mPullRefreshListView,
			HttpFailCallBack httpFailCallBack, String idOrPage,
			String... params) {
		// The match is by exact class name, so a subclass of HttpBannerCallBack takes the else
		// branch. A banner callback is only stored; this view, the list and the click handler are
		// left as they are.
		if (httpFailCallBack != null
				&& (HttpBannerCallBack.class.getName()).equals(httpFailCallBack
						.getClass().getName())) {
			mHttpFailCallBack = httpFailCallBack;
		} else {
			if (mPullRefreshListView != null)
				mPullRefreshListView.setVisibility(View.GONE);
			this.setVisibility(View.VISIBLE);
			setTextInfo(textIntRes);
			setOnClick(type, httpFailCallBack, idOrPage, params);
			this.invalidate();
		}
	}
}
