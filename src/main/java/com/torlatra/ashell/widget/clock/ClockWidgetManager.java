/*
 * Keeps one process-wide instance that owns at most one clock widget and forwards calls to it.
 * initWidget() creates and initializes a fresh ClockWidget2D, replacing any earlier one. Before
 * that, and after removeWidget(), each forwarding method does nothing and getWidgetView() returns
 * null, so listeners must be set after initWidget().
 */
package com.torlatra.ashell.widget.clock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

/**
 * Class manage Clock Widget instance and contains helper functions.
 *
 */

public class ClockWidgetManager {
	private IClockWidget mWidget = null;
	private Context			mContext = null;
	
	private static ClockWidgetManager mInstance = null;
	
	private ClockWidgetManager(Context context) {
		mContext = context;
	}
	
	public static ClockWidgetManager getInstance(Context context) {
		// Only the context from the first call is kept; contexts passed in later calls are
		// ignored.
		if (mInstance == null)
			mInstance = new ClockWidgetManager(context);

		return mInstance;
	}
	
	public boolean isWidgetInWorkspace() {
		return (mWidget != null);
	}
	
	public boolean isBuggyAnimatedWeatherWidgetInstalled() {
		// Returns true if either the full or the free package is installed, checking the full one
		// first.
		PackageManager pm = mContext.getPackageManager();
		try {
			pm.getPackageInfo("com.torlatra.animatedweather", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
	
		try {
			pm.getPackageInfo("com.torlatra.animatedweather.free", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return false;
	}

	public void initWidget() {
		mWidget = new ClockWidget2D(mContext);

		mWidget.init();
	}
	
	public void removeWidget() {
		mWidget = null;
	}
	
	public void updateWidget() {
		if (mWidget != null)
			mWidget.update();
	}
	
	public View getWidgetView() {
		return ((mWidget != null) ? mWidget.getView() : null);
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		if (mWidget != null)
			mWidget.setOnLongClickListener(listener);
	}
	
	public void setOnBuyClickListener(View.OnClickListener listener) {
		if (mWidget != null)
			mWidget.setOnBuyClickListener(listener);
	}
}
