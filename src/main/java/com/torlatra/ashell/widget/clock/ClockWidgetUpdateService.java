/*
 * Runs a background timer that asks the launcher to redraw the clock widget whenever the
 * wall-clock minute changes. The first task fires a second after creation and then every minute. A
 * task that runs more than a second into a minute replaces itself with one aligned to the next
 * minute boundary.
 */
package com.torlatra.ashell.widget.clock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torlatra.ashell.Launcher;

import java.util.Timer;
import java.util.TimerTask;

public class ClockWidgetUpdateService extends Service {
	private Timer mTimer;
	private final int MINUTE_DURATION_IN_MS = 60000;
	private long mLastMinute;

	public ClockWidgetUpdateService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTimer = new Timer("ClockWidgetUpdateTimer");
		mTimer.schedule(new UpdateTask(), 1000, MINUTE_DURATION_IN_MS);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class UpdateTask extends TimerTask {
		@Override
		public void run() {
			final long now = System.currentTimeMillis();
			final long currentMinute = now / MINUTE_DURATION_IN_MS;
			final long nextMinuteInMs = MINUTE_DURATION_IN_MS -
					now % MINUTE_DURATION_IN_MS;

			// mLastMinute starts at 0, so the first run always redraws.
			if (mLastMinute != currentMinute)
				Launcher.updateClockWidget();

			// For example, 20 s into a minute nextMinuteInMs is 40000, which is below 59000, so
			// the task is rescheduled to fire 40 s later, at the boundary.
			if (nextMinuteInMs < MINUTE_DURATION_IN_MS - 1000) {
				this.cancel();
				mTimer.schedule(new UpdateTask(), nextMinuteInMs,
						MINUTE_DURATION_IN_MS);
			}
			mLastMinute = currentMinute;
		}
	}
}
