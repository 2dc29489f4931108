/*
 * A ViewPager subclass that only passes its two constructors through; the AttributeSet one is the
 * one used when it is inflated from XML.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面的页面切换
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
