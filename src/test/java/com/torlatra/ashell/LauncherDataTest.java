/*
 * Exercises the launcher's data layer without its UI: the item database keyed by container, the
 * mapping from dock items to tab content types, the deluxe licence check and the wallpaper list.
 * Each test runs on the Robolectric application context and installs packages or activities
 * through the shadow package manager before the code under test reads them. LicenseManager and
 * WallpaperProvider are reached through getInstance, so state can carry over between calls. For
 * that reason the licence test first clears LicenseManager's instance by reflection.
 */
package com.torlatra.ashell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.torlatra.ashell.dockbar.TabContentManager;
import com.torlatra.ashell.dockbar.Wallpaper;
import com.torlatra.ashell.license.LicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherDataTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a launchable item whose title is the class name and whose icon is an 8x8 bitmap, so
     * the database round trip has an icon to store and restore.
     */
    private static ApplicationInfo app(String packageName, String className) {
        ApplicationInfo info = new ApplicationInfo();
        info.title = className;
        info.intent = new Intent(Intent.ACTION_MAIN).setClassName(packageName, className);
        info.icon = new BitmapDrawable(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return info;
    }

    @Test
    public void databaseKeepsItemsByContainerThroughMoveAndDelete() {
        ApplicationInfo notes = app("org.example.notes", "org.example.notes.Main");
        // Two items go into containers 101 and 102. The other three arguments are -1 in every
        // call, and nothing here reads them back.
        LauncherModel.addOrMoveItemInDatabase(context, notes, 101, -1, -1, -1);
        LauncherModel.addOrMoveItemInDatabase(context, app("org.example.mail", "org.example.mail.Inbox"), 102, -1, -1, -1);

        List<ItemInfo> first = LauncherModel.loadItems(context, 101);
        assertEquals(1, first.size());
        // The intent's class name, the title, the container and a non-null icon must all survive
        // storing and loading.
        ApplicationInfo back = (ApplicationInfo) first.get(0);
        assertEquals("org.example.notes.Main", back.intent.getComponent().getClassName());
        assertEquals("org.example.notes.Main", back.title);
        assertEquals(101, back.container);
        assertNotNull(back.icon);

        // Adding the same notes object again moves it: container 101 becomes empty and 103 holds
        // an item with the same id.
        LauncherModel.addOrMoveItemInDatabase(context, notes, 103, -1, -1, -1);
        assertTrue(LauncherModel.loadItems(context, 101).isEmpty());
        assertEquals(notes.id, LauncherModel.loadItems(context, 103).get(0).id);

        // Deleting notes clears 103 and leaves the mail item in 102 untouched.
        LauncherModel.deleteItemFromDatabase(context, notes);
        assertTrue(LauncherModel.loadItems(context, 103).isEmpty());
        assertEquals(1, LauncherModel.loadItems(context, 102).size());
    }

    @Test
    public void tabContentFollowsBindingValuesDefaultsAndBoundClasses() {
        // Three activities are registered so their intents resolve. The unresolved item below
        // instead uses an action that no registered activity handles.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"));
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName("org.example.chat", "org.example.chat.Main"));
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName("com.torlatra.ashell", "com.torlatra.ashell.Launcher"));
        TabContentManager tabs = new TabContentManager(context);

        // The dialer activity maps to the calls tab. An empty ItemInfo and an item whose intent
        // resolves to nothing both map to TAB_VOID.
        assertEquals(TabContentManager.TAB_CALLS,
                tabs.getTabContentType(app("com.android.dialer", "com.android.dialer.DialtactsActivity")));
        assertEquals(TabContentManager.TAB_VOID, tabs.getTabContentType(new ItemInfo()));
        ApplicationInfo unresolved = app("org.example.none", "org.example.none.X");
        unresolved.intent = new Intent("org.example.action.NOTHING");
        assertEquals(TabContentManager.TAB_VOID, tabs.getTabContentType(unresolved));
        // Each pair is an EXTRA_BINDINGVALUE on a launcher intent and the tab it must select, e.g.
        // 10 gives TAB_CALLS and 3 gives TAB_BIND.
        int[][] bindings = { { 4, TabContentManager.TAB_TASK_MANAGER }, { 8, TabContentManager.TAB_PERSONALIZATION },
                { 10, TabContentManager.TAB_CALLS }, { 11, TabContentManager.TAB_MESSENGER }, { 3, TabContentManager.TAB_BIND } };
        for (int[] binding : bindings) {
            ApplicationInfo action = app("com.torlatra.ashell", "com.torlatra.ashell.Launcher");
            action.intent.putExtra(Launcher.EXTRA_BINDINGVALUE, binding[0]);
            assertEquals(binding[1], tabs.getTabContentType(action));
        }

        // An ordinary app maps to TAB_BIND. addMessengerClass alone changes nothing until
        // updateSettings runs, after which the chat app maps to the messenger tab.
        ApplicationInfo chat = app("org.example.chat", "org.example.chat.Main");
        assertEquals(TabContentManager.TAB_BIND, tabs.getTabContentType(chat));
        tabs.addMessengerClass();
        assertEquals(TabContentManager.TAB_BIND, tabs.getTabContentType(chat));
        tabs.updateSettings();
        assertEquals(TabContentManager.TAB_MESSENGER, tabs.getTabContentType(chat));
    }

    @Test
    public void deluxeIsRefusedForAnotherKeyAndTheNagCanBeHidden() throws Exception {
        // The static instance is cleared by reflection so getInstance builds a new manager for
        // this context instead of reusing one left by an earlier test.
        Field instance = LicenseManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LicenseManager license = LicenseManager.getInstance(context);

        // With no deluxe package installed, the check leaves deluxe mode off. The nag has its own
        // flag, set by hideNag and cleared again by enableNag.
        license.checkDeluxe();
        assertFalse(license.isDeluxeMode());
        assertFalse(license.shouldHideNag());
        license.hideNag();
        assertTrue(license.shouldHideNag());
        license.enableNag();

        // The app itself and the deluxe package are installed with different signatures, so the
        // check must still refuse deluxe mode.
        PackageInfo own = new PackageInfo();
        own.packageName = context.getPackageName();
        own.signatures = new Signature[] { new Signature("0a0b") };
        shadowOf(context.getPackageManager()).installPackage(own);
        PackageInfo deluxe = new PackageInfo();
        deluxe.packageName = "com.torlatra.ashell.deluxe";
        deluxe.signatures = new Signature[] { new Signature("0c0d") };
        shadowOf(context.getPackageManager()).installPackage(deluxe);
        license.checkDeluxe();
        assertFalse("another key", license.isDeluxeMode());
    }

    @Test
    public void bundledWallpapersListedUntilRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WallpaperProvider provider = WallpaperProvider.getInstance();
        // Entry 0 must be the add entry and entry 1 the clouds wallpaper, six entries in all.
        provider.loadWallpapers(activity);
        List<Wallpaper> wallpapers = provider.getWallpapers();
        assertEquals(Wallpaper.TYPE_ADD, wallpapers.get(0).getType());
        assertEquals(6, wallpapers.size());
        assertEquals(R.drawable.wallpaper_clouds, wallpapers.get(1).getResourceId());

        // Removing position 1 must report success and last through a reload: the list drops to
        // five and colorhexagons moves up to position 1.
        assertTrue(provider.removeWallpaper(activity, 1));
        provider.loadWallpapers(activity);
        assertEquals(5, provider.getWallpapers().size());
        assertEquals(R.drawable.wallpaper_colorhexagons, provider.getWallpapers().get(1).getResourceId());
    }
}
