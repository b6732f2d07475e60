/*
 * Keeps one shared countdown driven by a Handler on the main looper. startCountDown cancels any
 * pending tick and schedules the next one a second later. Each tick decrements surplusTime,
 * reports it, and reschedules itself until the count reaches zero.
 */
package org.vv.business;

import android.os.Handler;
import android.os.Looper;

/**
 * 考试倒计时。每秒在主线程回调一次剩余秒数，到 0 时停止并回调 timeout。
 */
public class TimerTool {
	private static TimerTool instance;

	int totalTime;
	int surplusTime;
	TimeListener timeListener;
	Handler handler;

	Runnable tick = new Runnable() {
		@Override
		public void run() {
			surplusTime--;
			// timeListener must be set before the first tick fires.
			timeListener.timePerTarget(surplusTime);
			if (surplusTime > 0) {
				handler.postDelayed(this, 1000);
			} else {
				timeListener.timeout();
			}
		}
	};

	public static synchronized TimerTool getInstance() {
		if (instance == null) {
			instance = new TimerTool();
		}
		return instance;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
		this.surplusTime = totalTime;
	}

	public void setTimeListener(TimeListener timeListener) {
		this.timeListener = timeListener;
	}

	public void startCountDown(int seconds) {
		// Cancels the previous chain first so two ticks never run at once; pauseTime removes tick
		// only from the current Handler.
		pauseTime();
		surplusTime = seconds;
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(tick, 1000);
	}

	public void pauseTime() {
		if (handler != null) {
			handler.removeCallbacks(tick);
		}
	}

	public int getSurplusTime() {
		return surplusTime;
	}

	public interface TimeListener {
		void timePerTarget(int currentTime);

		void timeout();
	}
}
