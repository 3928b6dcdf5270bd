/*
 * Reads network, OS, hardware, location, screen and language details through the Context given at
 * construction, and Utility's device-parameter builder calls each getter and URL-encodes the
 * result into the ad request. Each String getter catches any exception and falls back to "N/A", so
 * a failing service gives a placeholder instead of an error. getLocation and getScreenResolution
 * return null on failure instead. Only the Context is held, so the getters can be called in any
 * order and each one queries the system afresh.
 */
package com.quaretec.deviceinfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quaretec.common.Utility;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Helper class to get Device info like
 * operating system,device name
 * mobile network name
 * unique identifier
 * serial number
 * bandwidth
 * location(if eligible)
 * screen resolution
 * phone language
 */

public class DeviceInfo implements IDeviceInfo{

	private Context mDeviceContext;
	
	public DeviceInfo(Context deviceContext)	{
		mDeviceContext = deviceContext;
	}
	
    @Override
    public String getMobileNetworkName() {
	
		String networkName="";
		try {
			TelephonyManager telephonyManager=(TelephonyManager)mDeviceContext.getSystemService(Context.TELEPHONY_SERVICE);
			// IsNull replaces only null, so an empty operator name is returned as an empty string,
			// not "N/A".
			networkName=Utility.IsNull(telephonyManager.getNetworkOperatorName(), "N/A");
		} catch (Exception ex) {
		    networkName="N/A";
			Log.e("QuaretecAndroidLib",ex.getMessage());
		}
		return networkName;
	}

    @SuppressWarnings("deprecation")
	@Override
    public String getOperatingSystem() {
    	
    	String os = "";
		try {
		    //sdk version
		    int currentVersion=Build.VERSION.SDK_INT;
		    // Stays null when no version-code constant equals SDK_INT, which becomes "N/A" below.
		    String versionName=null;
		        
		    //getting all sdk versions of android
		    Field[] fields=Build.VERSION_CODES.class.getFields();
		        
		    //mapping sdk version with android name
		    for(Field field:fields) {
		        	
		        	String fieldName=field.getName();
		        	int fieldValue=-1;
		        	try {
		        		// The constants are static, so getInt ignores the object passed in; a
		        		// field that is not an int throws IllegalArgumentException and keeps -1,
		        		// which never matches a real SDK level.
		        		fieldValue=field.getInt(new Object());
		        	}catch(IllegalArgumentException e){
		        		 Log.e("QuaretecAndroidLib",e.getMessage());
		        	}catch (IllegalAccessException e){
		 		    	Log.e("QuaretecAndroidLib",e.getMessage());
			        }catch(NullPointerException e){
			        	Log.e("QuaretecAndroidLib",e.getMessage());
			        }
		        	
		        	//the version code matching the current sdk version gives the android name
		        	if(fieldValue==currentVersion){
		        		// No break, so if several constants share the current value the last one
		        		// in getFields order wins; for example, SDK_INT 19 yields "KITKAT".
		        		versionName=fieldName;	
		        	}
		    }
		    os = Utility.IsNull(versionName, "N/A");
		} catch (Exception e1) {
			os = "N/A";
			Log.e("QuaretecAndroildLib: getOperatingSystem",e1.getMessage());
		}
	return os;
	}
	
	@Override
	public String getOperatingSystemVerNo() {
		
		String osVerNo = "";
		try {
			osVerNo = Utility.IsNull(Build.VERSION.RELEASE, "N/A");
		} catch (Exception e) {
			osVerNo = "N/A";
			Log.e("QuaretecAndroildLib: getOperatingSystemVerNo",e.getMessage());
		}
        return osVerNo;
	}

	@Override
	public String getDeviceName() {

		String deviceName="";
		try {
			String manufacturer=Build.MANUFACTURER;
			String model=Build.MODEL;
			
			// The concatenation is never null, so the "N/A" here comes only from the catch below.
			deviceName=Utility.IsNull(manufacturer + " " + model, "N/A");
		} catch (Exception e) {
			deviceName="N/A";		
			Log.e("QuaretecAndroildLib: getDeviceName",e.getMessage());
		}
		return deviceName;
	}

	@Override
	public String getUUID() {
		
		String uuid="";
		try {
			TelephonyManager telephonyManager=(TelephonyManager)mDeviceContext.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException when phone-state permission is missing, which
			// the catch turns into "N/A".
			uuid=Utility.IsNull(telephonyManager.getDeviceId(),"N/A");
		} catch (Exception e) {
			uuid="N/A";
			Log.e("QuaretecAndroildLib: getUUID",e.getMessage());
		}
		return uuid;
	}

	@Override
	public String getSerialNumber() {
		
    	String serialNo="";

		try {
			//if sdk version is gingerbread or greater
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO) {
				serialNo=Utility.IsNull(Build.SERIAL, "N/A");
			}else	{
				serialNo="N/A";
			}
		} catch (Exception e) {
			serialNo="N/A";
			Log.e("QuaretecAndroildLib: getSerialNumber",e.getMessage());
		}
		return serialNo;
    }

	@Override
	public String getBandwidth() {
		
		String bandwidth="";
		try {
            
            TelephonyManager telephonyManager= (TelephonyManager)mDeviceContext.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType=telephonyManager.getNetworkType();
            // Groups each radio type into a generation label; any type not listed, including an
            // unknown type, gives "Unknown", while "N/A" means the telephony lookup itself failed.
            switch(networkType){
            case TelephonyManager.NETWORK_TYPE_1xRTT :
            case TelephonyManager.NETWORK_TYPE_CDMA :
            case TelephonyManager.NETWORK_TYPE_EDGE :
            case TelephonyManager.NETWORK_TYPE_GPRS :
            case TelephonyManager.NETWORK_TYPE_IDEN :
                    bandwidth="2G";
                    break;
            case TelephonyManager.NETWORK_TYPE_HSPA : 
            case TelephonyManager.NETWORK_TYPE_EVDO_0 : 
            case TelephonyManager.NETWORK_TYPE_EVDO_A :
            case TelephonyManager.NETWORK_TYPE_EVDO_B :
            case TelephonyManager.NETWORK_TYPE_HSDPA :
            case TelephonyManager.NETWORK_TYPE_HSPAP :
            case TelephonyManager.NETWORK_TYPE_HSUPA :
            case TelephonyManager.NETWORK_TYPE_UMTS :
            case TelephonyManager.NETWORK_TYPE_EHRPD :
            	bandwidth="3G";
            	break;
            case TelephonyManager.NETWORK_TYPE_LTE : 
            	bandwidth="4G";
            	break;
            default : bandwidth="Unknown";
            	break;
            }
		}catch (Exception e) {
            bandwidth="N/A";
			Log.e("QuaretecAndroildLib: getBandwidth",e.getMessage());
        }
		return bandwidth;
	}

	@Override
	public Boolean getWifiMode() {

		boolean ifWifi = false;
	    try {
	       // With no active network the info is null and the result stays false; only a connected
	       // Wi-Fi network returns true.
	       NetworkInfo info = getNetworkInfo();
	       if (info != null && info.isConnected())	{
	    	   if (info.getType()==ConnectivityManager.TYPE_WIFI)	   { 
	    		   ifWifi=true;
	    	   }
	       }
	    }catch (Exception e) {
	       ifWifi =false;
	       Log.e("QuaretecAndroildLib: getWifiMode",e.getMessage());
	    }
	    return ifWifi;
	}

	@Override
	public LocationInfo getLocation() {
		
		LocationInfo locationInfo=null;
        try {
             // Without fine-location permission no fix is read and null is returned, which Utility
             // sends as city "N/A".
             if(isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                  //getting the best last known location
                  Location bestLocation=getLastBestLocation();
                  if(bestLocation!=null) {
                        locationInfo=new LocationInfo(bestLocation,mDeviceContext);
                  }
            }
        }catch (Exception e) {
            Log.e("QuaretecAndroildLib: getLocation",e.getMessage());
        }
        return locationInfo;
	}

	@Override
	public ScreenInfo getScreenResolution() {
		
		ScreenInfo screenInfo=null;
		try {
			// Utility reads height and width from this result without a null check, so a null here
			// lands in its catch and empties every device parameter.
			DisplayMetrics displaymetrics = mDeviceContext.getResources().getDisplayMetrics();
		    screenInfo=new ScreenInfo(displaymetrics);
		} catch (Exception e) {
		    Log.e("QuaretecAndroildLib: getScreenResolution",e.getMessage());
		}
		return screenInfo;
	}

	@Override
	public String getPhoneLanguage() {
		String language = "";
		try {
			Locale locale = mDeviceContext.getResources().getConfiguration().locale;
			// Display name in the default locale, e.g. "English (United States)"; Utility
			// lowercases it.
			language = Utility.IsNull(locale.getDisplayName(), "N/A");
		} catch (Exception e) {
			language = "N/A";
			Log.e("QuaretecAndroildLib: getScreenResolution",e.getMessage());
		}
		return language;
	}
	
	private NetworkInfo getNetworkInfo() {
	       ConnectivityManager cm = (ConnectivityManager)mDeviceContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	       // Returns null when no network is active; getWifiMode handles that case.
	       return cm.getActiveNetworkInfo();
	}
    
	private Location getLastBestLocation()
	{
	    LocationManager locationManager = (LocationManager) mDeviceContext.getSystemService(Context.LOCATION_SERVICE);
	    // Only cached fixes are read, and either provider can return null when it has none.
	    Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

	    // A missing fix counts as time 0, so any real fix is newer than an absent one.
	    long GPSLocationTime = 0;
	    if (null != locationGPS) { GPSLocationTime = locationGPS.getTime(); }

	    long NetLocationTime = 0;

	    if (null != locationNet) {
	        NetLocationTime = locationNet.getTime();
	    }

	    //use the gps location only if it is newer than the network location
	    if ( 0 < GPSLocationTime - NetLocationTime) {
	        return locationGPS;
	    }
	    else {
	        return locationNet;
	    }
	}
	 
	private boolean isPermissionGranted(String permission)
	{
	 	   // checkCallingOrSelfPermission checks the calling process or this app, and anything but
	 	   // PERMISSION_GRANTED yields false.
	 	   boolean granted = true;
	       
	       // Check if the given permission is granted
	       int grantResult = mDeviceContext.checkCallingOrSelfPermission(permission);
	       
	       if (grantResult!=PackageManager.PERMISSION_GRANTED)
	       {
	           granted = false;
	       }
	       
	       return granted;
  }	
}
