/*
 * Shows a message dialog that back presses and outside taps cannot dismiss, so its single button
 * is the only way on; that button closes it and runs the callback.
 */
package org.vv.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 不可取消的开始对话框，按钮关闭对话框并回调
 */
public class AlertStart {

	public void show(Context context, String title, String content, String buttonText, final IStartListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(content).setCancelable(false)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback();
					}
				}).show();
	}

	public interface IStartListener {
		void callback();
	}
}
