/*
 * Holds a DisplayMetrics object and reports its pixel height and width, read from that object on
 * each call; toString formats both values.
 */
package com.quaretec.deviceinfo;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;

/**
 * ScreenInfo class provides screen details
 * like screen resolution.
 */

public class ScreenInfo {
	    
	DisplayMetrics mMetrics;
	
	public ScreenInfo(DisplayMetrics metrics)
	{
		mMetrics = metrics;
    }
    
	public int getHeight(){
		return mMetrics.heightPixels;
	}
	
	public int getWidth(){
		return mMetrics.widthPixels;
    }
    
    @SuppressLint("DefaultLocale")
	@Override
    public String toString(){
        return String.format("Height: %d, Width: %d",getHeight(),getWidth());
    }
}
