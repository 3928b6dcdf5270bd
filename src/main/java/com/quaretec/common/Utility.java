package com.quaretec.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.WebView;

import com.quaretec.data.RequestData;
import com.quaretec.deviceinfo.DeviceInfoBuilder;
import com.quaretec.deviceinfo.IDeviceInfo;
import com.quaretec.deviceinfo.LocationInfo;
import com.quaretec.services.AdServer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Utility class contains utility functions for app like
 * get request url
 * get device parameters
 * start & stop webview
 * is String NULL
 * url encode a string and returns "" if string is null
 * dip to pixels conversion
 */

public class Utility {

	
	/**
	 * Returns "" for null so callers can append the result straight into a query string. For
	 * example, "a b&c" becomes "a+b%26c".
	 */
	public static String urlEncodeString(String stringValue) {
		
		String urlEncodedParameter="";

		if(stringValue!=null) {
			try {
				urlEncodedParameter=URLEncoder.encode(stringValue, "UTF-8");
			} catch (UnsupportedEncodingException uex) {
				// If UTF-8 encoding fails, the raw value is used unencoded rather than being
				// dropped.
				Log.w("QuaretecAndroidLib",  "Unable to encode : " + stringValue);
			    urlEncodedParameter=stringValue;
			}
		}
		return urlEncodedParameter;
	}
	  
    /**
     * Builds the device query part, where every pair starts with "&". Any exception drops all
     * device parameters, not just the one that failed.
     */
    private static String getDeviceParameters(Context context) {
		    
	    String parameters="";
		
	    try {
	        	
	        IDeviceInfo deviceInfo=DeviceInfoBuilder.getDeviceInfo(context);
 	    	       		
	   		// get the uuid (mobile id)
			String uuid = urlEncodeString(deviceInfo.getUUID());
			parameters+="&uuid=" + uuid;
				
			// get serial number
			String serialNo=urlEncodeString(deviceInfo.getSerialNumber());
			parameters+="&serial=" + serialNo;
				
			// get network name
			String networkName=urlEncodeString(deviceInfo.getMobileNetworkName());
			parameters+="&network=" + networkName;
				
			// get OS version
			String osVersion=urlEncodeString(deviceInfo.getOperatingSystem());
			parameters+="&os=" + osVersion;
				
			// get OS version number
			String osVersionNo=urlEncodeString(deviceInfo.getOperatingSystemVerNo());
			parameters+="&osver=" + osVersionNo;
				
			// get bandwidth
			String bandwidth=urlEncodeString(deviceInfo.getBandwidth());
			parameters+="&band=" + bandwidth;
				
			// get wifi mode
			String wifi=urlEncodeString(deviceInfo.getWifiMode().toString());
			parameters+="&wifi=" + wifi;
				
			//get location
			String city="N/A";
			LocationInfo location=deviceInfo.getLocation();
			if(location!=null) {
				city=urlEncodeString(location.getCity());
			}
			parameters+="&city=" + city;
			    
			// get device name 
            String deviceName=urlEncodeString(deviceInfo.getDeviceName());
            parameters+="&device=" + deviceName;
                
            // get screen resolution
            String height=urlEncodeString(String.valueOf(deviceInfo.getScreenResolution().getHeight()));
            parameters+="&sh=" + height;
			String width= urlEncodeString(String.valueOf(deviceInfo.getScreenResolution().getWidth()));
			parameters+="&sw=" + width;
					
			// get the language of phone
			String phoneLanguage=urlEncodeString(deviceInfo.getPhoneLanguage());
			parameters+="&lang=" + phoneLanguage;
        } catch (Exception e) {
        	Log.e("QuaretecAndroidLib", "Unable to get device parameters: " + e.getMessage());
		    parameters="";
		}

		return parameters;
	}

	/**
	 * Builds server/publisherId/placementId. The path parts are not encoded. Because each
	 * parameter begins with "&", the query looks like "?&uuid=...&k=v".
	 */
	public static String getAdRequestURL(String publisherId,String placementId,RequestData requestData,Context context) {
		
		//creating the request url
		String url=AdServer.getInstance().GetServerURL() + "/" + publisherId + "/" + placementId;
	
		// get the phone details
		String deviceParameters=getDeviceParameters(context);
		if (deviceParameters == null || deviceParameters.length() == 0){
		    deviceParameters = "";
		}
		
		// get the custom ad request parameters
	    String adRequestParameters = "";
		if(requestData!=null){
			adRequestParameters = requestData.getRequestURLEncodedParameter();
			if (adRequestParameters == null || adRequestParameters.length() == 0) {
			    adRequestParameters = "";
	        }
		}
		// Device parameters come first, lowercased whatever the default locale, and custom
		// parameters follow with their values as given.
		String parameters= deviceParameters.toLowerCase(Locale.ROOT) + adRequestParameters;
		
		//appending the url request parameter
		if(parameters!=null && parameters.length()>0){
			url+="?"+parameters;
		}
		 
		return url;
	   }
		
	/**
	 * onResume is called through reflection so that a missing method is only logged. Timers are
	 * resumed even if that call fails.
	 */
	public static void startWebView(WebView webView) {
		if(webView!=null){
			// resuming the webview
			try {
		        Method m1 = WebView.class.getMethod("onResume");
		        m1.invoke(webView);
		        } catch (Exception e) {
		        	Log.e("QuaretecAndroidLib", "Unable execute webview onResume");
		        }
			// resumeTimers applies to all WebViews in the process, not only this one.
			webView.resumeTimers();	
		}
	}
	
	/**
	 * Loading stops before pausing. pauseTimers pauses JavaScript timers for every WebView in the
	 * process.
	 */
	public static void stopWebView(WebView webView) {
		if(webView!=null) {
			webView.stopLoading();
			
			try {
		        Method m1 = WebView.class.getMethod("onPause");
		        m1.invoke(webView);
		    } catch (Exception e) {
		        Log.e("QuaretecAndroidLib", "Unable execute webview onPause");
		    }
			webView.pauseTimers();
		}
	}
	
	/**
	 * Returns ifNull unless it is null, otherwise replaceWith. Empty strings are kept.
	 */
	public static String IsNull(String ifNull, String replaceWith) {
        String str = replaceWith;
        if(ifNull != null)
        	str = ifNull;
        return str;
	}
	
	/**
	 * Converts dp to pixels using the display density, truncating toward zero. At density 1.5, 10
	 * dp gives 15 px and 3 dp gives 4 px.
	 */
	public static int dpiToPixels(Context context, int dp) 
	{
	    Resources resources= context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();

	    int pixels= (int) TypedValue.applyDimension(
	                    TypedValue.COMPLEX_UNIT_DIP, 
	                    dp,
	                    metrics
	                    );

	    return pixels;
	}
}
