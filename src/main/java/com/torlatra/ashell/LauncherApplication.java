/*
 * Application subclass whose startup does nothing beyond the default onCreate.
 */
package com.torlatra.ashell;

import android.app.Application;

public class LauncherApplication extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
