/*
 * Base for the launcher's clock widgets. Subclasses override the lifecycle, visibility and
 * drawing-cache hooks, which do nothing or return null here, and they reuse the shared
 * system-clock lookup. init resolves a clock activity and stores its package and class in two
 * private fields. startSystemClockActivity later launches that activity, so init has to run first;
 * otherwise the launch only shows a short error toast. A helper also writes the current time into
 * a small file on external storage.
 */
package com.torlatra.ashell.widget.clock;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.torlatra.ashell.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public abstract class ClockWidget {

    /**
     * Used for package manager lookups, toasts and starting the clock activity.
     */
    protected Context mContext;
    /**
     * Stored for subclasses to read; the base class never calls either listener, and each stays
     * null until its setter runs.
     */
    protected View.OnLongClickListener mLongClickListener = null;
    protected View.OnClickListener mBuyClickListener = null;

    public ClockWidget(Context context) {
        mContext = context;
    }

    /**
     * Subclasses that override init must call super.init(), so that the clock activity is resolved
     * before startSystemClockActivity can be reached.
     */
    public void init() {
        findSystemClockActivity();
    }

    public void update() {

    }

    public void pause() {

    }

    public void resume() {

    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    public void setOnBuyClickListener(View.OnClickListener buyClickListener) {
        mBuyClickListener = buyClickListener;
    }

    /**
     * Returns null here; callers get a real view only from a subclass that builds one.
     */
    public View getView() {
        return null;
    }

    public void hide() {

    }

    public void show() {

    }

    public void enableDrawingCache() {

    }

    public void disableDrawingCache() {

    }

    public Bitmap getDrawingCache() {
        return null;
    }

    public void bounceOnDrop() {

    }


    @SuppressLint("SdCardPath")
    protected void createLicenseFile() throws IOException {
        File file = new File("/sdcard/data/aw.dat");
        // An existing file of zero length is left as it is and nothing is written.
        if ( file.exists() && file.length() == 0 )
            return;

        // createNewFile does nothing when the file already exists, and the FileOutputStream then
        // truncates it before writing.
        file.createNewFile();
        FileOutputStream out = new FileOutputStream(file);
        Date date = new Date();
        Long dateValue = date.getTime();

        // Writes the millisecond timestamp as eight bytes, least significant first. Each step
        // keeps the low byte with % 256 and then divides by 256 to shift the next byte down, so
        // 0x0102 is written as 0x02, 0x01 and then six zero bytes.
        int value = (int)(dateValue % 256);
        out.write(value);
        value = (int)((dateValue /= 256) % 256);
        out.write(value);
        value = (int)((dateValue /= 256) % 256);
        out.write(value);
        value = (int)((dateValue /= 256) % 256);
        out.write(value);
        value = (int)((dateValue /= 256) % 256);
        out.write(value);
        value = (int)((dateValue /= 256) % 256);
        out.write(value);
        value = (int)((dateValue /= 256) % 256);
        out.write(value);
        value = (int)((dateValue /= 256) % 256);
        out.write(value);

        dateValue /= 256;

        out.flush();
        out.close();
    }

    /**
     * Pairs a package name with an activity class name for the table of known clock apps.
     */
    private class ClockActivity {
        public final String packageName;
        public final String className;

        public ClockActivity(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
        }

    }

    /**
     * Both fields are null until findSystemClockActivity finds a match, and they are always set
     * together.
     */
    private String mSystemClockClassName;
    private String mSystemClockPackageName;

    /**
     * Searches in two passes. First it asks the package manager for each known component in table
     * order, and the first one that resolves wins, using the names from the returned ActivityInfo.
     * If none resolves, it scans every launcher activity.
     */
    private void findSystemClockActivity() {
        final ClockActivity[] candidates = new ClockActivity[] {
                new ClockActivity("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"),
                new ClockActivity("com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"),
                new ClockActivity("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"),
                new ClockActivity("com.android.alarmclock", "com.android.alarmclock.AlarmClock"),
                new ClockActivity("zte.com.cn.alarmclock", "zte.com.cn.alarmclock.AlarmClock"),
                new ClockActivity("com.google.android.deskclock", "com.google.android.deskclock.AlarmClock"),
                new ClockActivity("com.android.deskclock", "com.android.deskclock.AlarmClock"),
                new ClockActivity("com.google.android.deskclock", "com.android.deskclock.AlarmClock"),
                new ClockActivity("com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"),
        };

        for (ClockActivity clock : candidates) { // try to fast finding knowing clock apps
            try {
                final ComponentName comp = new ComponentName(clock.packageName, clock.className);
                // getActivityInfo throws NameNotFoundException when the component is absent, which
                // moves the loop on to the next candidate.
                final ActivityInfo activityInfo = mContext.getPackageManager().getActivityInfo(comp, 0);
                mSystemClockClassName = activityInfo.name;
                mSystemClockPackageName = activityInfo.packageName;
                return;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next candidate
            }
        }

        // find clock apps using queryIntentActivities
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> matches = mContext.getPackageManager().queryIntentActivities(intent, 0);

        ActivityInfo clockActivity = null;
        // Only enabled activities count. A class name containing "alarmclock" in any case ends the
        // search at once. Otherwise the last activity whose package name contains "clock" is kept,
        // so when two such activities are listed, the later one wins.
        for (ResolveInfo match : matches) {
            if ( !match.activityInfo.enabled )
                continue;
            if ( match.activityInfo.name.toLowerCase().contains("alarmclock")) {
                mSystemClockClassName = match.activityInfo.name;
                mSystemClockPackageName = match.activityInfo.packageName;
                return;
            }
            if ( match.activityInfo.packageName.toLowerCase().contains("clock")) {
                clockActivity = match.activityInfo;
            }

        }
        // If neither rule matched, both fields stay null and launching falls back to the toast.
        if ( clockActivity != null ) {
            mSystemClockPackageName = clockActivity.packageName;
            mSystemClockClassName = clockActivity.name;
        }
    }

    protected void startSystemClockActivity() {
        // Testing the class name alone is enough, because every assignment sets the package name
        // at the same time.
        if ( mSystemClockClassName == null ) {
            Toast.makeText(mContext, R.string.clock_widget_start_system_clock_error, Toast.LENGTH_SHORT).show();
        }
        else {
            final Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
            // is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setAction(Intent.ACTION_VIEW);
            // The explicit component decides the target, so the ACTION_VIEW action plays no part
            // in choosing it.
            intent.setClassName(mSystemClockPackageName, mSystemClockClassName);
            mContext.startActivity(intent);
        }
    }


}
