/*
 * Builds one weighted tab for a tab row. Each constructor inflates its own layout and sets a
 * label. The constructor that takes an image also sets an icon. When isUpdateList is true, it
 * shows a badge with the pending update count read from shared preferences, and setUpdateCountTV
 * refreshes that badge later.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.utils.LogUtils;
import com.sydera.freewifi.utils.SharedPreferencesUtils;
import com.sydera.freewifi.utils.ViewUtils;

public class TabButton extends LinearLayout {

	private TextView updateCountTv;

	public TabButton(Context context, String btnText) {
		super(context);
		this.setBackgroundResource(R.drawable.top_tab_button_backgroup_blue);
		inflate(context, R.layout.tab_button, this);
		LayoutParams aParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Weight 1, together with the sibling tabs' weights, sets this tab's share of the row.
		aParams.weight = 1;
		aParams.gravity = Gravity.CENTER;
		this.setLayoutParams(aParams);
		TextView tv = (TextView) findViewById(R.id.btn_text);
		tv.setText(btnText);

	}

	public TabButton(Context context, String btnText, int type) {
		super(context);
		this.setBackgroundResource(R.drawable.top_tab_wifi_button_icon_backgroup_selector);
		inflate(context, R.layout.tab_wifi_button_layout, this);
		LayoutParams aParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		aParams.weight = 1;
		aParams.gravity = Gravity.CENTER;
		this.setLayoutParams(aParams);
		TextView tv = ViewUtils.find(this, R.id.btn_text);
		tv.setText(btnText);
	}

	public TabButton(Context context, int imgRes, int resInt,
			boolean isUpdateList) {
		super(context);
		// If a resource is missing, the error is logged and the tab is left partly built instead
		// of throwing.
		try {
			inflate(context, R.layout.tab_button_default, this);
			LayoutParams aParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			aParams.weight = 1;
			aParams.gravity = Gravity.CENTER;
			this.setBackgroundResource(R.drawable.btn_bg_default);
			setOrientation(LinearLayout.VERTICAL);
			this.setLayoutParams(aParams);
			ImageView imageView = (ImageView) findViewById(R.id.btn_img);
			imageView.setImageResource(imgRes);
			TextView tv = (TextView) findViewById(R.id.btn_text);
			tv.setText(context.getResources().getString(resInt));
			if (isUpdateList) {
				// Only this constructor with isUpdateList true sets updateCountTv. Otherwise
				// setUpdateCountTV does nothing.
				updateCountTv = (TextView) findViewById(R.id.vqs_update_app_count_tv);
				setUpdateCountTV(true);
			}
		} catch (Resources.NotFoundException e) {
			LogUtils.showErrorMessage(e);
		}
	}

	public void setUpdateCountTV(boolean isAdd) {
		if (updateCountTv != null){

			if (isAdd) {
				// The count comes from the updateListSize preference; zero or a negative value
				// hides the badge.
				int updateListSize = SharedPreferencesUtils.getIntData("updateListSize");
				if (updateListSize > 0) {
					updateCountTv.setVisibility(View.VISIBLE);
					String text = "";
					// Single digits get a space on each side, so 7 becomes " 7 " while 12 stays
					// "12".
					if (updateListSize < 10){
						text = " "+updateListSize+" ";
					} else {
						text = Integer.toString(updateListSize);
					}
					updateCountTv.setText(text);
					this.invalidate();
					return;
				}
			}
			// Reached when isAdd is false or the stored count is not positive.
			updateCountTv.setVisibility(View.GONE);
		}
	}
}
