/*
 * Shows a loading spinner in place of a list's content. stopAnimation hides the spinner and the
 * no-info view. stopAnimAndShowNoInfo hides the spinner and shows the no-info view.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydera.freewifi.R;

public class NoSelectInfo extends RelativeLayout {
	private View noSelectInfo;
	private ProgressBar waitingIV;
	private LayoutInflater mInflater;

	public NoSelectInfo(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		initView();
	}

	public NoSelectInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		initView();
	}

	private void initView() {
		mInflater.inflate(R.layout.select_info, this);
		waitingIV = (ProgressBar) findViewById(R.id.vqs_net_waitting_iv);
		noSelectInfo = findViewById(R.id.vqs_nocomment);
	}

	public void stopAnimation(){
		// Turning off indeterminate mode stops the spinning before the bar is hidden.
		waitingIV.setIndeterminate(false);
		waitingIV.setVisibility(View.GONE);
		noSelectInfo.setVisibility(View.GONE);
	}

	public void stopAnimAndShowNoInfo() {
		waitingIV.setIndeterminate(false);
		waitingIV.setVisibility(View.GONE);
		noSelectInfo.setVisibility(View.VISIBLE);
	}
}
