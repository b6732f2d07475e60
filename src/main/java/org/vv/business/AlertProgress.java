/*
 * Builds a dialog with a label above a SeekBar for picking a 0-based question index. Only the
 * confirm button calls back, with the bar's position at that moment; cancel does nothing.
 */
package org.vv.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

/**
 * 题目进度调整：拖动到第几题，确定后回调所选位置（从 0 开始）
 */
public class AlertProgress {

	public void show(Context context, String title, final int count, int currentPos, final IProgressListener listener) {
		final TextView tvProgress = new TextView(context);
		tvProgress.setText((currentPos + 1) + "/" + count);
		tvProgress.setPadding(30, 20, 30, 20);
		final SeekBar seekBar = new SeekBar(context);
		// The range 0..count-1 matches 0-based indices: for 100 questions the bar runs 0..99 while
		// the label shows 1/100..100/100.
		seekBar.setMax(count - 1);
		seekBar.setProgress(currentPos);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows every change, including a programmatic setProgress, so it
				// shows the 1-based number before confirming.
				tvProgress.setText((progress + 1) + "/" + count);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(tvProgress);
		layout.addView(seekBar);
		new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(seekBar.getProgress());
					}
				}).setNegativeButton("取消", null).show();
	}

	public interface IProgressListener {
		void callback(int progress);
	}
}
