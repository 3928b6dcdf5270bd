/*
 * Holds a service's ServiceInfo, its ActivityManager running record and a shown-as-started flag,
 * on a BaseItem built with false.
 */
package com.torlatra.ashell.dockbar;

import android.app.ActivityManager;
import android.content.pm.ServiceInfo;

class ServiceItem extends BaseItem {
	ServiceInfo mServiceInfo;
	ActivityManager.RunningServiceInfo mRunningService;
	boolean mShownAsStarted;

	public ServiceItem() {
		super(false);
	}
}
