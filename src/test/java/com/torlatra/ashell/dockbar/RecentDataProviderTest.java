/*
 * Fills fake call log, SMS, contacts and browser providers, plus fake package and task data, then
 * checks what RecentDataProvider reads back. Every test adds rows through the helpers and then
 * reads them, so the order, merging, filtering and formatting the provider applies can be compared
 * with the rows put in. Ann's contact, with a lookup key and number 5550100, is added before each
 * test so that matching numbers resolve to her.
 */
package com.torlatra.ashell.dockbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import systemproviders.BrowserProvider;
import systemproviders.CallLogProvider;
import systemproviders.ContactsProvider;
import systemproviders.SmsProvider;

@RunWith(RobolectricTestRunner.class)
public class RecentDataProviderTest {

    /**
     * NOW is fixed once when the class loads, so the relative dates stay consistent within a test.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long DAY = 24L * 3600 * 1000;

    private Application context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // The fake providers are registered under the authorities the queries use, so resolver
        // calls reach them.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Ann");
        contact.put("lookup", "ann-key");
        contact.put("number", "5550100");
        resolver.insert(Uri.parse("content://com.android.contacts/contacts"), contact);
    }

    private void call(String number, String cachedName, long date, int duration, int type) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("name", cachedName);
        v.put("date", date);
        v.put("duration", duration);
        v.put("type", type);
        resolver.insert(Uri.parse("content://call_log/calls"), v);
    }

    /**
     * box forms the last path segment, inbox or sent, and decides which folder the message goes
     * to.
     */
    private void sms(String box, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        resolver.insert(Uri.parse("content://sms/" + box), v);
    }

    @Test
    public void recentCallsNewestFirstWithContactsHiddenAndFormattedNumbers() {
        // The rows are inserted out of date order, so the result proves newest-first sorting: the
        // one-minute-old call comes first, then the one-day-old call, then the two-day-old call.
        call("5550100", "Ann", NOW - 2 * DAY - 1000, 125, 1);
        call("-1", null, NOW - 60000, 0, 3);
        call("0123456789", null, NOW - DAY, 30, 2);

        List<CallRecord> calls = RecentDataProvider.getRecentCalls(context);
        assertEquals(3, calls.size());
        // The number -1 is reported as a hidden number with an empty formatted number, and its
        // call type 3 passes through unchanged.
        assertEquals("Hidden number", calls.get(0).getName());
        assertEquals("", calls.get(0).getRichNumber());
        assertEquals("Today", calls.get(0).getRichDate());
        assertEquals(3, calls.get(0).getType());

        assertEquals("", calls.get(1).getName());
        // A ten-digit number is grouped 3, 3, 2 and 2, and an unknown number has an empty name and
        // no contact id.
        assertEquals("012 345 67 89", calls.get(1).getRichNumber());
        assertEquals("Yesterday", calls.get(1).getRichDate());
        assertNull(calls.get(1).getContactId());

        CallRecord ann = calls.get(2);
        assertEquals("Ann", ann.getName());
        assertEquals("ann-key", ann.getContactId());
        // A duration of 125 seconds is 2 minutes and 5 seconds, shown as 2'5''.
        assertEquals("2'5''", ann.getRichDuration());
        // A call more than two days old gets neither the Today nor the Yesterday label.
        assertFalse(ann.getRichDate().equals("Yesterday") || ann.getRichDate().equals("Today"));
    }

    @Test
    public void recentMessagesMergeSentAndReceivedNewestFirst() {
        // Inbox and sent rows are merged newest first. Received messages have type 1 and sent
        // messages type 2.
        sms("inbox", "5550100", "hello", NOW - 3000);
        sms("sent", "5550199", "hi there", NOW - 2000);
        sms("inbox", "5550199", "newest", NOW - 1000);

        List<MessageRecord> messages = RecentDataProvider.getRecentMessages(context);
        assertEquals(3, messages.size());
        assertEquals("newest", messages.get(0).getText());
        assertEquals(1, messages.get(0).getType());
        // The unmatched number 5550199 is formatted 3, 2 and 2 and used as the name, while 5550100
        // resolves to Ann and her lookup key.
        assertEquals("555 01 99", messages.get(0).getName());
        assertEquals(2, messages.get(1).getType());
        assertEquals("Ann", messages.get(2).getName());
        assertEquals("ann-key", messages.get(2).getContactId());
    }

    @Test
    public void recentSitesOnePerHostWithoutBookmarks() {
        // When no browser provider is registered, the result is empty rather than an error.
        assertTrue("no browser history to be had", RecentDataProvider.getRecentSites(context).isEmpty());
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        // Of the five rows, the bookmark and the unparsable URL are dropped. The two news rows
        // collapse into the newest one, so two sites remain, newest first.
        for (Object[] row : new Object[][] { { "http://news.example.org/a", 0, NOW - 1000 },
                { "http://news.example.org/b", 0, NOW - 2000 }, { "http://saved.example.com/", 1, NOW - 500 },
                { "not a url", 0, NOW - 100 }, { "https://shop.example.net/", 0, NOW - 3000 } }) {
            ContentValues v = new ContentValues();
            v.put("url", (String) row[0]);
            v.put("title", "t");
            v.put("bookmark", (Integer) row[1]);
            v.put("date", (Long) row[2]);
            resolver.insert(Uri.parse("content://browser/bookmarks"), v);
        }
        List<SiteRecord> sites = RecentDataProvider.getRecentSites(context);
        assertEquals(2, sites.size());
        assertEquals("news.example.org", sites.get(0).getName());
        assertEquals("http://news.example.org/a", sites.get(0).getUrl());
        assertEquals("shop.example.net", sites.get(1).getName());
    }

    @Test
    public void recentAppsLeaveOutTheLauncherAndBecomeDockItems() {
        install("org.example.notes", "org.example.notes.Main");
        install("com.torlatra.ashell", "com.torlatra.ashell.Launcher");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This task's package has no installed app to resolve, so it is left out, and so is the
        // Launcher's own task, which leaves only the notes app.
        ActivityManager.RecentTaskInfo gone = new ActivityManager.RecentTaskInfo(); // its app uninstalled since
        gone.baseIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.gone");
        shadowOf(am).setRecentTasks(Arrays.asList(task("com.torlatra.ashell", "com.torlatra.ashell.Launcher"), gone,
                task("org.example.notes", "org.example.notes.Main")));

        List<ApplicationRecord> apps = RecentDataProvider.getRecentApps(context);
        assertEquals(1, apps.size());
        assertEquals("org.example.notes", apps.get(0).getPackageName());
        assertEquals("org.example.notes", apps.get(0).getName());

        // A recent app becomes a dock item of type 0 whose intent names the resolved activity
        // class.
        com.torlatra.ashell.ApplicationInfo item = apps.get(0).getApplicationInfo(context);
        assertEquals(0, item.itemType);
        assertEquals("org.example.notes.Main", item.intent.getComponent().getClassName());
    }

    private void install(String packageName, String activity) {
        // Each app is installed, resolved for the main launcher intent restricted to its package,
        // and registered as an activity. Together these let recent tasks be matched to installed
        // apps.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.name = activity;
        activityInfo.packageName = packageName;
        activityInfo.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] { activityInfo };
        shadowOf(context.getPackageManager()).installPackage(info);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = activityInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(main, resolve);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, activity));
    }

    private static ActivityManager.RecentTaskInfo task(String packageName, String activity) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        // Only the base intent's component is filled in, which is the part of the task the recent
        // apps lookup uses.
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, activity));
        return task;
    }
}
