/*
 * Each getter yields one device detail. Wifi mode is a Boolean object rather than a primitive, and
 * location and screen come as their own types.
 */
package com.quaretec.deviceinfo;

/**
 * The device details that go into an ad request.
 */
public interface IDeviceInfo {

	public String getMobileNetworkName();

	public String getOperatingSystem();

	public String getOperatingSystemVerNo();

	public String getDeviceName();

	public String getUUID();

	public String getSerialNumber();

	public String getBandwidth();

	public Boolean getWifiMode();

	public LocationInfo getLocation();

	public ScreenInfo getScreenResolution();

	public String getPhoneLanguage();
}
