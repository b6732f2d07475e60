/*
 * Shows a one-off message dialog whose single button only closes it.
 */
package org.vv.business;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示信息对话框，确定按钮关闭
 */
public class AlertInfo {

	public void show(Context context, String title, String content) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(content).setPositiveButton("确定", null).show();
	}
}
