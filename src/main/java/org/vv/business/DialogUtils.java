/*
 * Shows a confirm/cancel dialog; confirm opens the system wireless settings screen, and cancel
 * only closes it.
 */
package org.vv.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class DialogUtils {

	/**
	 * 询问是否设置网络，确定打开系统的网络设置
	 */
	public static void showConfirmWebDialog(final Activity activity, String message, String title) {
		// The parameters come as message then title, the reverse of the order they are set on the
		// builder.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
