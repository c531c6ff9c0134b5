// Stand-in for the CountdownView library (com.wzhan.countdown): a text view counting down to zero.
package com.wzhan.countdown;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left as minutes:seconds:hundredths and tells its listener when it reaches zero. A
 * time already past shows zero and ends on the next turn of the main loop.
 */
public class CountdownView extends TextView {
	/** How often the shown time is brought up to date, in milliseconds. */
	private static final long INTERVAL = 10;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long endTime;
	private OnCountdownEndListener onCountdownEndListener;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = show();
			if (left > 0) {
				handler.postDelayed(this, Math.min(left, INTERVAL));
			} else if (onCountdownEndListener != null) {
				onCountdownEndListener.onEnd(CountdownView.this);
			}
		}
	};

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Counts down from millis, replacing any countdown that is running. */
	public void start(long millis) {
		handler.removeCallbacks(tick);
		endTime = SystemClock.elapsedRealtime() + Math.max(millis, 0);
		long left = show();
		handler.postDelayed(tick, Math.min(left, INTERVAL));
	}

	public void setOnCountdownEndListener(OnCountdownEndListener onCountdownEndListener) {
		this.onCountdownEndListener = onCountdownEndListener;
	}

	/** Shows the time left and returns it. */
	private long show() {
		long left = Math.max(endTime - SystemClock.elapsedRealtime(), 0);
		setText(String.format(Locale.US, "%02d:%02d:%02d", left / 60000, left / 1000 % 60, left / 10 % 100));
		return left;
	}

	/** Told when a countdown reaches zero. */
	public interface OnCountdownEndListener {
		void onEnd(CountdownView cv);
	}
}
