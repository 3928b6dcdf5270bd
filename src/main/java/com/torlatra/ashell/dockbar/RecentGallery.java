package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery subclass that can be declared in layout XML through the two-argument constructor.
 */
public class RecentGallery extends Gallery
{

	public RecentGallery(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
}
