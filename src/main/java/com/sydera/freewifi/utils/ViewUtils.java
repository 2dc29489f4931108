/*
 * Small view helpers: typed lookups by id, inflating a layout without a parent, filling a fixed
 * row of tag TextViews from one comma-separated string, and giving several views one visibility.
 */
package com.sydera.freewifi.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
	 * the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * With a null root, the layout's own layout_ attributes are not applied until it is added to a
	 * parent.
	 */
	public static View getLayout(Context context, int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}

	/** 标签以逗号分隔, 多出的标签视图隐藏 */
	public static void setAppTagView(String tags, TextView[] tagViews) {
		// Example: "a, b" with three views shows "a" and "b" and hides the third. Trailing empty
		// pieces are dropped by split, and an empty string hides every view.
		String[] tagArray = OtherUtils.isEmpty(tags) ? new String[0] : tags.split(",");
		for (int i = 0; i < tagViews.length; i++) {
			if (i < tagArray.length) {
				tagViews[i].setText(tagArray[i].trim());
				tagViews[i].setVisibility(View.VISIBLE);
			} else {
				tagViews[i].setVisibility(View.GONE);
			}
		}
	}

	public static void setVisibility(int visibility, View... views) {
		for (View view : views) {
			// Null entries are skipped rather than failing.
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}
}
