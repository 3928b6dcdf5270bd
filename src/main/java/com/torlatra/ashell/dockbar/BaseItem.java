/*
 * Mutable package-private record. Only mIsProcess is final and must be given to the constructor;
 * the size, label and timing fields start at Java defaults.
 */
package com.torlatra.ashell.dockbar;

import android.content.pm.PackageItemInfo;

class BaseItem  {
    PackageItemInfo mPackageInfo;
    
	CharSequence mDisplayLabel;
	
    final boolean mIsProcess;
    int mCurSeq;

    long mSize;
    String mSizeStr;
    String mCurSizeStr;
    String mLabel;
    
    String mDescription;
    boolean mNeedDivider;
    boolean mBackground;

    long mActiveSince;
    
    public BaseItem(boolean isProcess) {
    	mIsProcess = isProcess;
    }
}
