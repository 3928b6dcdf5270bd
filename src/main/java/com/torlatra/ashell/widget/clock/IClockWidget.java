package com.torlatra.ashell.widget.clock;

import android.view.View;

/**
 * Interface describes functions for Clock Widget in the Launcher
 *
 */

public interface IClockWidget {
	public void setOnLongClickListener(View.OnLongClickListener listener);
	public void setOnBuyClickListener(View.OnClickListener listener);
	
	/**
	 * init builds the view, and getView may return null until then.
	 */
	public void init();
	public void update();
	public View getView();
}
