package com.torlatra.ashell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WallpaperIntentReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// A set withoutNotification flag absorbs exactly one broadcast and clears itself, so
		// Launcher is notified of the next change.
		if (WallpaperProvider.getInstance().withoutNotification)
		{
			WallpaperProvider.getInstance().withoutNotification = false;
		}
		else
		{
			Launcher.onWallpaperChanged();
		}
	}

}
