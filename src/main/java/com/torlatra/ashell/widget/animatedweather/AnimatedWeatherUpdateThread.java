/*
 * Loops once per second, and whenever the minute changes it posts AnimatedWeatherStub.update onto
 * the activity's UI thread. Because min starts at -1, the first pass always posts.
 */
package com.torlatra.ashell.widget.animatedweather;

import android.app.Activity;

import java.util.Date;

public class AnimatedWeatherUpdateThread extends Thread 
{
	private static final int UPDATE_PERIOD = 1000; // 1 sec
	
	/**
	 * Volatile, so that a call to stopUpdating from another thread is seen by the loop.
	 */
	private volatile boolean mUpdating = true;
	private Activity mActivity;

	public AnimatedWeatherUpdateThread(Activity activity)
	{
		super();
		
		mActivity = activity;
	}
	
	public void run()
	{
		int min = -1;
		
		while (mUpdating)
		{
			try 
			{
				if ((new Date()).getMinutes() != min)
				{
					min = (new Date()).getMinutes();
					mActivity.runOnUiThread(new Runnable()
					{							
						@Override
						public void run() 
						{
							AnimatedWeatherStub.update();
						}
					});
				}
				
				// An interrupt during sleep is swallowed by the catch, so only stopUpdating ends
				// the loop.
				Thread.sleep(UPDATE_PERIOD);
			}
			catch (Exception e)
			{}
		}
	}
	
	public void stopUpdating()
	{
		mUpdating = false;
	}
}
