/*
 * Base activity for screens with a top banner. onCreate sets a fixed layout holding the banner and
 * an empty content FrameLayout; subclasses then add their own content through setBaseContextView
 * and adjust the banner with the setter methods. The return TextView shows the subclass's
 * getTitleText and finishes getActivity() when clicked. Because the view fields are assigned in
 * onCreate, every setter must be called after super.onCreate.
 */
package com.sydera.freewifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.utils.ViewUtils;

public abstract class BannerBaseActivity extends BaseActivity {

	private FrameLayout frameLayout;
	private TextView ivReturn;
	private View bannerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_activity_base);
		frameLayout = ViewUtils.find(this, R.id.banner_activity_framelayout);
		bannerLayout = ViewUtils.find(this, R.id.banner_main_top);
		ivReturn = (TextView) findViewById(R.id.banner_imageview_return);
		// getTitleText runs inside super.onCreate, before the subclass's own onCreate body, so it
		// must not depend on fields the subclass assigns later.
		ivReturn.setText(getTitleText());
		ivReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

	}
	

	public void setColumnText(String columnName) {
		ivReturn.setText(columnName);
	}

	public abstract String getTitleText();

	public abstract Activity getActivity();

	/**
	 * 
	 * 设置子View显示内容
	 * 
	 * @param res_layout
	 */
	public void setBaseContextView(int res_layout) {
		// The view is inflated with a null parent, so its root layout attributes are ignored; the
		// explicit fill-parent params below are applied instead.
		View view = getLayoutInflater().inflate(res_layout, null);
		FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		frameLayout.addView(view, parames);
	}

	public void setBaseContextView(View view) {
		FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		frameLayout.addView(view, parames);
	}

	/**
	 * 设置banner右边TV
	 * 
	 * @param vis
	 *            是否显示 TextView.GONE TextView.VISIBLE
	 * @param showText
	 * @param resId
	 * @param listener
	 */

	public void setRightTV(int vis, String showText, int resId,
			View.OnClickListener listener) {
		TextView rightTV = (TextView) findViewById(R.id.banner_text_iv);
		rightTV.setVisibility(vis);
		// Null text or a zero resource id leaves the current text or background untouched, but the
		// listener is always replaced, even with null.
		if (showText != null)
			rightTV.setText(showText);
		if (resId != 0)
			rightTV.setBackgroundResource(resId);
		rightTV.setOnClickListener(listener);
	}

	public void setImageOne(int imageResId, View.OnClickListener listener) {
		ImageView iv = ViewUtils.find(this, R.id.banner_image_one);
		// A zero id leaves the image with its layout-defined visibility and no listener.
		if (imageResId != 0) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(imageResId);
			iv.setOnClickListener(listener);
		}
	}

	public void setImageTwo(int imageResId, View.OnClickListener listener) {
		ImageView iv = ViewUtils.find(this, R.id.banner_image_two);
		if (imageResId != 0) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(imageResId);
			iv.setOnClickListener(listener);
		}
	}

	/**
	 * 查找按钮
	 */
	public View.OnClickListener getSearchListener() {
		// Returns a listener whose click does nothing; subclasses can override it to supply a
		// search action.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};
	}

	public void defaultBannerIcon() {
	}

	public void setBannerBackgroundColor(int resColor) {
		bannerLayout.setBackgroundColor(resColor);
	}
}
