/*
 * Hosts the launcher's app widgets, passing a fixed host id to AppWidgetHost at construction.
 */
package com.torlatra.ashell;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's host of app widgets.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public static final int HOST_ID = 1024;

    public LauncherAppWidgetHost(Context context) {
        super(context, HOST_ID);
    }
}
