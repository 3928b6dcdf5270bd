/*
 * Provides the shared behaviour of the launcher clock widgets. init() looks up an enabled launcher
 * activity whose class name mentions a clock, so that startSystemClockActivity() can open it
 * later. createLicenseFile() records the current time as eight bytes in a file on external
 * storage. Here getView() returns null and update() does nothing; ClockWidget2D supplies both, and
 * it reads the listener fields that the setters fill.
 */
package com.torlatra.ashell.widget.clock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class BaseClockWidget implements IClockWidget {

	protected Context			mContext         = null;
	protected View.OnLongClickListener	mLongClickListener = null;
	protected View.OnClickListener		mBuyClickListener  = null;
	/**
	 * These stay null when no matching activity is found, and then startSystemClockActivity() does
	 * nothing.
	 */
	private String mSystemClockActivity;
	private String mSystemClockPackage;
	
	public BaseClockWidget(Context context) {
		mContext = context;
	}
	
	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}
	
	@Override
	public void setOnBuyClickListener(View.OnClickListener listener) {
		mBuyClickListener = listener;
	}

	@Override
	public void update() {
	}

	@Override
	public void init() {
        findSystemClockActivity();
	}
	
	@Override
	public View getView() {
		return null;
	}

	protected void createLicenseFile() throws IOException {
        File f = new File("/sdcard/data/aw.dat");
		// An existing empty file is left as it is. A missing file is created, and an existing
		// non-empty file is overwritten by the stream below.
		if (f.exists() && f.length() == 0)
			return;

		f.createNewFile();              
		//write time
		FileOutputStream fs = new FileOutputStream(f);
		// The time is written low byte first: for a time of 1000 ms the bytes are 232, 3 and then
		// six zeros, since 1000 = 3 * 256 + 232.
		Long time = new Date().getTime();
		long b = time%256;
		fs.write((int)(b));
		time = time/256;
		b = time%256;
		fs.write((int)(b));
		time = time/256;
		b = time%256;
		fs.write((int)(b));
		time = time/256;
		b = time%256;
		fs.write((int)(b));
		time = time/256;
		b = time%256;
		fs.write((int)(b));
		time = time/256;
		b = time%256;
		fs.write((int)(b));
		time = time/256;
		b = time%256;
		fs.write((int)(b));
		time = time/256;
		b = time%256;
		fs.write((int)(b));
		time /= 256;

		fs.flush();
		fs.close();
    }

    private void findSystemClockActivity() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> programListInfo = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);

        // The first enabled match wins, in the order the package manager returns them. Names are
        // compared case-insensitively, so both ClockActivity and AlarmClock qualify.
        for (ResolveInfo info : programListInfo) {
            ComponentInfo c = info.activityInfo;
            if (c.enabled) {
                String name = c.name;
                String lowerCaseName = name.toLowerCase();
                if (lowerCaseName.contains("clock")) {
                    mSystemClockActivity = name;
                    mSystemClockPackage = c.packageName;
                    break;
                }
            }
        }
    }

    protected void startSystemClockActivity() {
        if (mSystemClockActivity != null) {
            Intent clockIntent = new Intent();
            clockIntent.setAction(Intent.ACTION_VIEW);
            // The class is opened in its own app's package, which may differ from the class's.
            clockIntent.setClassName(mSystemClockPackage, mSystemClockActivity);
            mContext.startActivity(clockIntent);
        }
    }
}
