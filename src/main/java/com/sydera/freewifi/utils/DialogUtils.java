/*
 * Dialog helpers: a dialog without a title that wraps a given view, and a confirm dialog that
 * starts a download through the application's download manager.
 */
package com.sydera.freewifi.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.sydera.freewifi.R;
import com.sydera.freewifi.adapter.holder.BaseViewHolder;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.callback.DownLoadLayoutInterface;
import com.sydera.freewifi.entity.VqsAppInfo;

public class DialogUtils {

	/** 无标题的对话框, 内容为 view */
	public static Dialog show(Context context, View view) {
		Dialog dialog = new Dialog(context);
		// The platform requires the no-title feature to be requested before setContentView. The
		// dialog is returned without being shown, so the caller must call show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}

	/** 非 WIFI 网络下询问是否继续下载 */
	public static void showDownloadDialog(final VqsAppInfo app, final Context context, int type,
			final BaseViewHolder holder, final DownLoadLayoutInterface layoutInterface) {
		new AlertDialog.Builder(context).setMessage(R.string.vqs_show_download_dialog_content)
				.setPositiveButton(R.string.vqs_manager_start, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before realDown starts. The negative button has no
						// listener, so cancelling only dismisses the dialog.
						FreeWifiApplication.isWiFiDown = true;
						FreeWifiApplication.getDownManager().realDown(context, app, holder, layoutInterface);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
