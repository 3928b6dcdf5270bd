/*
 * Gives callers only the interface, building a new DeviceInfo on each call.
 */
package com.quaretec.deviceinfo;

import android.content.Context;

/**
 * Hands out the device info of a context.
 */
public class DeviceInfoBuilder {

	public static IDeviceInfo getDeviceInfo(Context context) {
		return new DeviceInfo(context);
	}
}
