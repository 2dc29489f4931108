/*
 * Starts an activity of the given class, creating a fresh intent when none is passed and merging
 * in any extras.
 */
package com.sydera.freewifi.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {

	public static void goTo(Context context, Intent intent, Class<?> target, Bundle extras) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(context, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}
}
