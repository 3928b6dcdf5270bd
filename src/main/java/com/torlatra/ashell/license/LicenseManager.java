/*
 * Tracks, in one shared instance, whether deluxe features are unlocked and whether the upgrade nag
 * is hidden. checkDeluxe or enableDeluxeMode sets the in-memory flag, and shouldHideNag prefers
 * that flag over the stored setting.
 */
package com.torlatra.ashell.license;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torlatra.ashell.SettingsHelper;

public class LicenseManager {
	private static LicenseManager mInstance;
	private Context mContext;
	private boolean mDeluxe = false;
	
	private LicenseManager(Context context){
		mContext = context;
	}
	
	public static LicenseManager getInstance(Context context){
		// Only the first caller's context is kept; later contexts are ignored.
		if (mInstance == null)
			mInstance = new LicenseManager(context);
		
		return mInstance;
	}
	
	public void enableDeluxeMode(){
		mDeluxe = true;
	}
	
	// Deluxe mode is on when the deluxe package is installed and signed with the same key as this app
	public void checkDeluxe(){
		try {
			PackageManager pm = mContext.getPackageManager();
			// Throws if the deluxe package is absent, so the catch leaves deluxe off.
			pm.getApplicationInfo("com.torlatra.ashell.deluxe", 0);
			mDeluxe = pm.checkSignatures(mContext.getPackageName(), "com.torlatra.ashell.deluxe")
					== PackageManager.SIGNATURE_MATCH;
		}
        catch (Exception e1){
        	mDeluxe = false;
        }
	}
	
	public boolean isDeluxeMode(){
		return mDeluxe;
	}
	
	public void hideNag(){
		SettingsHelper.setHideNag(mContext, true);		
	}
	
	public void enableNag(){
		SettingsHelper.setHideNag(mContext, false);
	}
	
	public boolean shouldHideNag(){
		// Deluxe hides the nag even when the stored setting says show.
		if(mDeluxe)
			return true;
		return SettingsHelper.shouldHideNag(mContext);
	}
}
