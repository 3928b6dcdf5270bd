package com.torlatra.ashell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WallpaperIntentReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// A set withoutNotification flag marks exactly one broadcast as the launcher's own change and
		// clears itself: that one is shown but not saved into the gallery again.
		if (WallpaperProvider.getInstance().withoutNotification)
		{
			WallpaperProvider.getInstance().withoutNotification = false;
			Launcher.onWallpaperChanged(false);
		}
		else
		{
			Launcher.onWallpaperChanged(true);
		}
	}

}
