/*
 * Starts the full Launcher under Robolectric with native graphics on a fixed 411x891dp mdpi
 * screen. It feeds in call log, SMS and contact rows through locally registered content providers,
 * then taps dock slots and checks each tab's lists, filters, long-press popups and drag-to-dock.
 * Lists fill in the background and post back to the main looper, so counts are usually awaited
 * with Waiter rather than read at once. Helpers build rows dated relative to now, read the latest
 * popup's item titles, and simulate a drag with raw touch events on the drag layer. Colour helpers
 * compute luminance and contrast to check that the toggles are drawn visibly.
 */
package com.torlatra.ashell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaretec.ad.Waiter;
import com.torlatra.ashell.dockbar.ApplicationRecord;
import com.torlatra.ashell.dockbar.DockBarTab;
import com.torlatra.ashell.host.LauncherHost;
import com.torlatra.common.view.AnimatedToggleView;
import com.torlatra.common.view.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import systemproviders.CallLogProvider;
import systemproviders.ContactsProvider;
import systemproviders.SmsProvider;

/** The dock's contents in the running Launcher, on data given through the system's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
public class LauncherContentsTest {

    /**
     * Set by each test from LauncherHost.start(). dragToSlot and the view lookups use it, so they
     * only work after that call.
     */
    private Launcher launcher;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Registers providers under the call_log, sms and com.android.contacts authorities so the
        // launcher's queries reach these classes. This must happen before the contact insert
        // below, which goes through the contacts authority.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // One contact, Ann, whose number matches the incoming call in the calls test and the
        // received message in the messages test. This lets those rows and the recent galleries
        // resolve a name.
        ContentValues ann = new ContentValues();
        ann.put("display_name", "Ann");
        ann.put("lookup", "ann-key");
        ann.put("number", "5550100");
        resolver.insert(Uri.parse("content://com.android.contacts/contacts"), ann);
    }

    /**
     * Inserts one call row dated `ago` milliseconds before now, with a fixed duration of 10. A
     * smaller `ago` means a newer row, and the calls test expects the oldest row (largest `ago`)
     * last in the list.
     */
    private void call(String number, int type, long ago) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", System.currentTimeMillis() - ago);
        v.put("duration", 10);
        v.put("type", type);
        resolver.insert(CallLog.Calls.CONTENT_URI, v);
    }

    private void sms(String box, String address, String body, long ago) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", System.currentTimeMillis() - ago);
        resolver.insert(Uri.parse("content://sms/" + box), v);
    }

    /**
     * The content view of the latest popup window the app has shown. Long-press actions are read
     * and clicked through it by child index.
     */
    private ViewGroup popupItems() {
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Collects the popup items' texts in child order, so indexOf on the result gives the child to
     * click in popupItems.
     */
    private List<String> popupTitles() {
        List<String> titles = new ArrayList<String>();
        ViewGroup items = popupItems();
        for (int i = 0; i < items.getChildCount(); i++)
            titles.add(((TextView) items.getChildAt(i)).getText().toString());
        return titles;
    }

    /**
     * Waits until the list has an adapter holding exactly `count` rows. The null check covers a
     * list whose adapter is only set once loading finishes.
     */
    private void wait(final ListView list, final int count) throws InterruptedException {
        Waiter.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void callsShowTheLogWithFiltersCounterAndActions() throws Exception {
        // Three calls, one of each type, with the missed call newest. Only the single missed call
        // should show on the slot's counter.
        call("5550100", CallLog.Calls.INCOMING_TYPE, 3000);
        call("5550199", CallLog.Calls.OUTGOING_TYPE, 2000);
        call("5550177", CallLog.Calls.MISSED_TYPE, 1000);
        launcher = LauncherHost.start().get();
        DockBarTab slot = (DockBarTab) launcher.findViewById(R.id.btn_lab);
        assertEquals("the missed calls on the calls slot from the start", "1", LauncherTest.drawnText(slot));
        LauncherTest.tap(slot);
        // Tapping the slot must open the calls content, which shownContent reports as "2".
        assertEquals("2", LauncherTest.shownContent(launcher));
        final ListView list = (ListView) launcher.findViewById(R.id.calls_list);
        wait(list, 3);

        // The missed filter leaves the one missed row. Switching back to all must restore all
        // three rows, showing that the filter can be undone.
        launcher.findViewById(R.id.calls_tab).findViewById(R.id.filter_missed).performClick();
        wait(list, 1);
        launcher.findViewById(R.id.calls_tab).findViewById(R.id.filter_all).performClick();
        wait(list, 3);

        // The list is measured and laid out by hand at 400x600 px so that getChildAt returns real
        // row views; an unlaid-out ListView has no child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        // Rows run newest first, so child 2 is the oldest call, the incoming one from Ann's
        // number. Clicking it must start ACTION_CALL for tel:5550100.
        View ann = list.getChildAt(2);
        list.performItemClick(ann, 2, 2);
        Intent call = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        // the recent contacts gallery holds Ann, whose contact can be dropped on a slot
        final com.torlatra.common.view.RecentGallery gallery = launcher.findViewById(R.id.calls_gallery);
        // The gallery fills in the background, so its count is awaited before its first item is
        // dragged onto the btn_mab slot.
        Waiter.until(() -> gallery.getAdapter().getCount() == 1);
        dragToSlot(gallery.getAdapter().getView(0, null, gallery), gallery, R.id.btn_mab);
        // The dropped contact becomes the slot's tag and is stored with the slot id as its
        // container, so loadItems for btn_mab finds exactly one item.
        ApplicationInfo contact = (ApplicationInfo) launcher.findViewById(R.id.btn_mab).getTag();
        assertEquals(1, contact.itemType);
        assertEquals("Ann", contact.title);
        assertEquals(1, LauncherModel.loadItems(launcher, R.id.btn_mab).size());

        // The long press is repeated on each poll until the listener returns true and a popup
        // window exists.
        Waiter.until(() -> list.getOnItemLongClickListener().onItemLongClick(list, ann, 2, 2)
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        List<String> actions = popupTitles();
        // A call row's menu must offer Contact but not Copy text; the message row in the next test
        // offers Copy text.
        assertTrue(actions.toString(), actions.contains("Contact") && !actions.contains("Copy text"));
        // Remove is found by its title, not a fixed position. Deleting Ann's row must leave two
        // rows.
        popupItems().getChildAt(actions.indexOf("Remove")).performClick();
        wait(list, 2);
    }

    /** A long press on a gallery item, then the finger moves to the slot and lets go. */
    private void dragToSlot(View item, android.widget.AdapterView<?> gallery, int slot) {
        // Every touch event goes to the drag layer rather than the gallery, so the drag started by
        // the long press sees the down, the moves and the up as one gesture.
        DragLayer layer = (DragLayer) launcher.findViewById(R.id.drag_layer);
        int[] to = new int[2];
        launcher.findViewById(slot).getLocationInWindow(to);
        long now = android.os.SystemClock.uptimeMillis();
        // A down event precedes the long press, as a real finger would, and every event shares
        // `now` as its down time.
        layer.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 300, 0));
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, item, 0, 0);
        // Starting a drag must block the desktop, which confirms that the long press really began
        // a drag.
        assertTrue(launcher.isDesktopBlocked());
        // Two moves one pixel apart land inside the slot, 5 px right of and below its top-left
        // window position. For example, a slot at (100, 800) gets moves at (105, 805) and (106,
        // 805).
        for (int step = 0; step < 2; step++)
            layer.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100 + step, android.view.MotionEvent.ACTION_MOVE,
                    to[0] + 5 + step, to[1] + 5, 0));
        // Lifting at the last move's point drops the item. The desktop must be unblocked
        // afterwards, which shows that the drag ended.
        layer.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_UP, to[0] + 6, to[1] + 5, 0));
        assertFalse(launcher.isDesktopBlocked());
    }

    @Test
    public void messagesShowWithFiltersAndANewSmsCountsOnTheMessengerSlot() throws Exception {
        // One received and one sent message; the received one comes from Ann's number.
        sms("inbox", "5550100", "hello", 3000);
        sms("sent", "5550199", "see you", 2000);
        launcher = LauncherHost.start().get();
        DockBarTab slot = (DockBarTab) launcher.findViewById(R.id.btn_lab2);
        LauncherTest.tap(slot);
        assertEquals("3", LauncherTest.shownContent(launcher));
        View messages = launcher.findViewById(R.id.messages_tab);
        ListView list = (ListView) messages.findViewById(R.id.messages_list);
        // Read without waiting, unlike the calls list, so the messages list must already be filled
        // by the time the tab shows.
        assertEquals(2, list.getAdapter().getCount());
        android.widget.Adapter senders = ((android.widget.AdapterView<?>) messages.findViewById(R.id.messages_recent_gallery)).getAdapter();
        // Every recent sender view must show a drawable created from ic_contact_picture.
        for (int i = 0; i < senders.getCount(); i++) {
            android.widget.ImageView sender = (android.widget.ImageView) senders.getView(i, null, null);
            assertTrue("a sender with no photo shows the contact picture", sender.getDrawable() != null
                    && shadowOf(sender.getDrawable()).getCreatedFromResId() == R.drawable.ic_contact_picture);
        }
        messages.findViewById(R.id.filter_sent).performClick();
        assertEquals(1, list.getAdapter().getCount());
        messages.findViewById(R.id.filter_all).performClick();

        // A new inbox row plus the SMS_RECEIVED broadcast must grow the list to three and put 1 on
        // the slot's counter. LauncherHost.idle() runs before anything is read.
        sms("inbox", "5550177", "new one", 0);
        launcher.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        LauncherHost.idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1", LauncherTest.drawnText(slot));

        // The newest message sits at position 0. Its menu offers Copy text and Add contact, and
        // Remove deletes it, leaving two rows.
        View newest = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
        List<String> actions = popupTitles();
        assertTrue(actions.toString(), actions.contains("Copy text") && actions.contains("Add contact"));
        popupItems().getChildAt(actions.indexOf("Remove")).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void taskManagerListsFiltersHidesKillsAndDragsApps() throws Exception {
        // Installs two packages with running processes (pids 100 and 101) and flags the one ending
        // in "phone" as a system app, so the system and user filters each keep one row.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (String name : new String[] { "org.example.notes", "org.example.phone" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.className = name + ".Main";
            if (name.endsWith("phone"))
                info.applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = name;
            process.pid = 100 + processes.size();
            processes.add(process);
        }
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
        // A single recent task pointing at the notes Main activity. It is registered with the
        // package manager so that it resolves, and it is the only entry in the recent apps
        // gallery.
        ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
        recent.baseIntent = new Intent(Intent.ACTION_MAIN).setClassName("org.example.notes", "org.example.notes.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(recent.baseIntent.getComponent());
        shadowOf(am).setRecentTasks(java.util.Collections.singletonList(recent));

        launcher = LauncherHost.start().get();
        LauncherTest.tap(launcher.findViewById(R.id.btn_rab));
        assertEquals("4", LauncherTest.shownContent(launcher));
        View apps = launcher.findViewById(R.id.apps_tab);
        final ListView list = (ListView) apps.findViewById(R.id.apps_list);
        wait(list, 2);
        apps.findViewById(R.id.filter_system).performClick();
        wait(list, 1);
        // The one row left by the system filter must be a system app, i.e. the phone package.
        assertTrue(((ApplicationRecord) list.getAdapter().getItem(0)).isSystem());
        apps.findViewById(R.id.filter_user).performClick();
        wait(list, 1);

        // The user filter leaves notes. Its menu must read Close, Hide, Uninstall in that order,
        // so child 1 is Hide.
        View notes = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, notes, 0, 0);
        assertEquals("[Close, Hide, Uninstall]", popupTitles().toString());
        popupItems().getChildAt(1).performClick();
        // Hiding removes notes from the user view, and it must reappear under the hidden filter.
        wait(list, 0);
        apps.findViewById(R.id.filter_hidden).performClick();
        wait(list, 1);

        // Tapping the row's remove view must empty the hidden list at once, with no wait.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
        assertEquals(0, list.getAdapter().getCount());

        // The recent gallery holds the one recent task. Dropping it on btn_mab stores an item
        // whose intent names the notes Main class.
        final com.torlatra.common.view.RecentGallery gallery = launcher.findViewById(R.id.apps_recent_gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        dragToSlot(gallery.getAdapter().getView(0, null, gallery), gallery, R.id.btn_mab);
        ApplicationInfo dropped = (ApplicationInfo) launcher.findViewById(R.id.btn_mab).getTag();
        assertEquals("org.example.notes.Main", dropped.intent.getComponent().getClassName());
        ((com.torlatra.ashell.dockbar.ApplicationsTab) apps).notifyDataSetInvalidated();
        launcher.finish();
    }

    /**
     * Unwraps the bitmap so that the wallpaper and the workspace background can be compared by
     * identity. A null drawable gives null, and a drawable that is not a BitmapDrawable throws
     * ClassCastException.
     */
    private static android.graphics.Bitmap bitmap(android.graphics.drawable.Drawable drawable) {
        return drawable == null ? null : ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
    }

    /** How far apart two colours stand for the eye, as WCAG reckons it: 1 (none) to 21. */
    private static double contrast(int a, int b) {
        // White has luminance 1 and black 0, so the ratio is (1 + 0.05) / (0 + 0.05) = 21, while
        // equal colours give 1. The 0.05 keeps the ratio finite for black.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /**
     * Gives a luminance from 0 to 1. Each 8-bit channel is scaled to 0–1, linearised (divided by
     * 12.92 at or below 0.03928, otherwise offset and raised to the power 2.4), then weighted,
     * with green counting most. Alpha is ignored, and pure red, for example, gives 0.2126.
     */
    private static double luminance(int color) {
        double l = 0;
        int[] channels = { android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color) };
        double[] weights = { 0.2126, 0.7152, 0.0722 };
        for (int i = 0; i < 3; i++) {
            double v = channels[i] / 255.0;
            l += weights[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    @Test
    public void personalizationSetsWallpapersTransitionsSwitchesAndSounds() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        launcher = LauncherHost.start().get();
        LauncherTest.tap(launcher.findViewById(R.id.btn_rab2));
        assertEquals("5", LauncherTest.shownContent(launcher));
        assertTrue(launcher.findViewById(R.id.personalization_tabs_wallpaper).isSelected());

        final android.widget.AdapterView<?> gallery = launcher.findViewById(R.id.wallpaper_gallery);
        // There are six entries at first, the same count WallpaperProvider lists in the data test:
        // an add entry at 0 followed by five wallpapers.
        Waiter.until(() -> gallery.getAdapter().getCount() == 6);
        android.app.WallpaperManager wallpapers = android.app.WallpaperManager.getInstance(launcher);
        // Setting a bitmap through WallpaperManager, as another app would, must add a seventh
        // entry once the main looper is idled.
        wallpapers.setBitmap(android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888));
        LauncherHost.idle();
        assertEquals("a wallpaper another app sets joins the gallery", 7, gallery.getAdapter().getCount());
        for (int position : new int[] { 1, 3, 6 }) { // two bundled ones, then the stored one
            android.graphics.drawable.Drawable before = wallpapers.getDrawable();
            gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
            // Waits until the system wallpaper differs from the one captured before the tap and
            // the workspace background holds the same bitmap. Both checks compare by identity, not
            // by pixels.
            Waiter.until(() -> bitmap(wallpapers.getDrawable()) != bitmap(before)
                    && bitmap(wallpapers.getDrawable()) == bitmap(launcher.getWorkspace().getBackground()));
            LauncherHost.idle();
            assertSame("the workspace shows the tapped wallpaper", bitmap(wallpapers.getDrawable()),
                    bitmap(launcher.getWorkspace().getBackground()));
        }
        assertEquals("the launcher's own changes are not saved again", 7, gallery.getAdapter().getCount());
        // Long-pressing position 2 and choosing the first popup item removes that entry, leaving
        // six.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getAdapter().getView(2, null, gallery), 2, 2);
        popupItems().getChildAt(0).performClick();
        assertEquals(6, gallery.getAdapter().getCount());
        ((com.torlatra.ashell.dockbar.PersonalizationTab) launcher.findViewById(R.id.personalization_tab)).notifyDataSetInvalidated();
        // Position 0 is the add entry, and tapping it must start a chooser.
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(launcher).getNextStartedActivity().getAction());

        // Choosing the cube effect must store transition style 4 and start a preview that moves
        // the workspace off its default screen.
        launcher.findViewById(R.id.cube_transition_effect).performClick();
        assertEquals(4, SettingsHelper.getDesktopTransitionStyle(launcher));
        assertFalse("the preview moves", launcher.getWorkspace().isDefaultScreenShowing());

        ((ViewGroup) launcher.findViewById(R.id.personalization_tabs)).getChildAt(2).performClick();
        // The third personalization tab holds the switches. The looper is idled so the tab is in
        // place before the toggles are drawn.
        LauncherHost.idle();
        for (int id : new int[] { R.id.switch_wifi, R.id.switch_bluetooth, R.id.bluetooth_discoverable, R.id.auto_sync }) {
            AnimatedToggleView toggle = launcher.findViewById(id);
            int state = toggle.getState();
            int[] shown = new int[3]; // on, off, the background around them
            // Each toggle is drawn in states 1 and 2, storing the centre pixel of each and pixel
            // (1,1) as the background. Both states need a contrast of at least 3 against that
            // background and must differ from each other.
            for (int onOrOff : new int[] { 1, 2 }) {
                toggle.setStateWithoutNotification(onOrOff);
                android.graphics.Bitmap image = LauncherTest.drawn(toggle);
                shown[onOrOff - 1] = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
                shown[2] = image.getPixel(1, 1);
            }
            // The original state is put back without notification, so drawing the toggles changes
            // nothing before the click checks below.
            toggle.setStateWithoutNotification(state);
            // For example, a grey of luminance 0.2 on a white background gives 1.05 / 0.25 = 4.2,
            // which passes.
            assertTrue("on and off show and differ", contrast(shown[0], shown[2]) >= 3 && contrast(shown[1], shown[2]) >= 3
                    && shown[0] != shown[1]);
        }

        WifiManager wifi = (WifiManager) launcher.getSystemService(Context.WIFI_SERVICE);
        AnimatedToggleView wifiSwitch = launcher.findViewById(R.id.switch_wifi);
        // This works from either starting state. The click must flip WifiManager at once and leave
        // the switch at state 4 if wifi was on, or 3 if off, until the state broadcast settles it
        // at 2 or 1.
        boolean wasOn = wifi.isWifiEnabled();
        wifiSwitch.performClick();
        assertEquals(!wasOn, wifi.isWifiEnabled());
        assertEquals(wasOn ? 4 : 3, wifiSwitch.getState());
        launcher.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wasOn ? WifiManager.WIFI_STATE_DISABLED : WifiManager.WIFI_STATE_ENABLED));
        LauncherHost.idle();
        assertEquals(wasOn ? 2 : 1, wifiSwitch.getState());

        android.bluetooth.BluetoothAdapter bluetooth = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOn = bluetooth.isEnabled();
        // The Bluetooth switch flips the adapter directly. The discoverable switch instead starts
        // ACTION_REQUEST_DISCOVERABLE for a result.
        launcher.findViewById(R.id.switch_bluetooth).performClick();
        assertEquals(!bluetoothOn, bluetooth.isEnabled());
        launcher.findViewById(R.id.bluetooth_discoverable).performClick();
        assertEquals(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
                shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());

        AnimatedToggleView sync = launcher.findViewById(R.id.auto_sync);
        // Auto-sync flips the master sync setting at once. After the sync status broadcast the
        // switch shows 2 if sync had been on, or 1 if it was off.
        boolean syncOn = ContentResolver.getMasterSyncAutomatically();
        sync.performClick();
        assertEquals(!syncOn, ContentResolver.getMasterSyncAutomatically());
        launcher.sendBroadcast(new Intent("com.android.sync.SYNC_CONN_STATUS_CHANGED"));
        LauncherHost.idle();
        assertEquals(syncOn ? 2 : 1, sync.getState());

        ((CheckBox) launcher.findViewById(R.id.enable_effects)).setChecked(false);
        // Sounds are read straight after unchecking the box, with no looper idle, so the checkbox
        // must update SoundManager synchronously.
        assertFalse("at once", SoundManager.getInstance().isSoundsEnabled());
        ((CheckBox) launcher.findViewById(R.id.use_vibration)).setChecked(true);
        assertTrue(SettingsHelper.useVibration(launcher));
        // Each of the three settings buttons must start its matching system settings screen.
        launcher.findViewById(R.id.sound_settings).performClick();
        assertEquals(android.provider.Settings.ACTION_SOUND_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
        launcher.findViewById(R.id.apps).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS,
                shadowOf(launcher).getNextStartedActivity().getAction());
        launcher.findViewById(R.id.system_settings).performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

        launcher.finish();
        // A fresh launcher is started after this one finishes, so the count awaited here comes
        // from saved state rather than the earlier adapter.
        final android.widget.AdapterView<?> again = LauncherHost.start().get().findViewById(R.id.wallpaper_gallery);
        Waiter.until(() -> again.getAdapter().getCount() == 6); // the stored wallpaper is listed again
    }
}
