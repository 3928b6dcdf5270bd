/*
 * Drives the running Launcher under Robolectric with synthetic touches, redraws and restarts. It
 * checks dock bar slots, dragging between slots, workspace transitions, the clock widget and the
 * deluxe and settings flow. The static helpers build application items, send taps, held touches
 * and swipes in window coordinates, and capture what a view draws. Each test starts its own
 * Launcher through LauncherHost. Tests that check saved state finish the Launcher and start it
 * again, so what they assert comes back from storage.
 */
package com.torlatra.ashell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.torlatra.ashell.dockbar.DockBar;
import com.torlatra.ashell.dockbar.DockBarTab;
import com.torlatra.ashell.host.LauncherHost;
import com.torlatra.ashell.license.LicenseManager;
import com.torlatra.ashell.widget.clock.ClockWidgetManager;
import com.torlatra.ashell.widget.clock.ClockWidgetUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
public class LauncherTest {

    /**
     * Builds an application item whose intent points at packageName.Main and gives it a small
     * blank bitmap icon. The activity is registered with the shadow package manager so that
     * starting the item resolves to a real component.
     */
    static ApplicationInfo app(String packageName) {
        ApplicationInfo info = new ApplicationInfo();
        info.itemType = 0;
        info.title = packageName;
        info.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, packageName + ".Main"));
        info.icon = new BitmapDrawable(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(info.intent.getComponent());
        return info;
    }

    static void tap(View view) {
        // The down and up events are 50 ms apart at local point (5, 5), which is short enough to
        // count as a tap. Idling afterwards runs any work the tap posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        LauncherHost.idle();
    }

    /** A finger on the window at a point of the view (fractions of its size), held that long. */
    static void touch(Launcher launcher, View view, float fx, float fy, int holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The window point is the view's window offset plus a fraction of its size. For example, a
        // 200×200 view at (0, 100) with fx 0.5 and fy 0.25 is touched at (100, 150).
        float x = at[0] + view.getWidth() * fx;
        float y = at[1] + view.getHeight() * fy;
        View window = launcher.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Frames run for the whole hold before the lift. A long hold, such as the 1000 ms one on
        // the clock, therefore lets a long press fire.
        LauncherHost.frame(launcher, holdMillis);
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        LauncherHost.idle();
    }

    /** What the view shows, drawn as the screen draws it. */
    public static Bitmap drawn(View view) {
        Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(image));
        return image;
    }

    /** The text the view draws over its image, as a slot's counter. */
    static String drawnText(View view) {
        final StringBuilder text = new StringBuilder();
        // Only text drawn through drawText(String, float, float, Paint) is collected. The bitmap
        // behind the canvas is only there to give the draw a surface of the view's size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, android.graphics.Paint paint) {
                text.append(s);
            }
        });
        return text.toString();
    }

    static String shownContent(Launcher launcher) {
        // The dock bar content flipper's current page carries a String tag naming which content it
        // is, such as "0" for an empty slot.
        return (String) ((ViewFlipper) launcher.findViewById(R.id.dockbar_content)).getCurrentView().getTag();
    }

    @Test
    public void aTapShowsTheSlotsContentAndASecondTapStartsItsApplication() {
        Launcher launcher = LauncherHost.start().get();
        DockBarTab empty = (DockBarTab) launcher.findViewById(R.id.btn_mab);
        // The unselected look is captured first, so the later comparison proves that selection
        // changes the drawing.
        Bitmap unselected = drawn(empty);
        tap(empty);
        assertTrue(empty.isSelected());
        assertFalse("the selected slot shows it", drawn(empty).sameAs(unselected));
        assertEquals("0", shownContent(launcher));
        assertFalse(((DockBar) launcher.findViewById(R.id.dockbar)).isCollapsed());

        ApplicationInfo notes = app("org.example.notes");
        // Once an application is bound to the selected slot, the shown content must switch from
        // the empty content to the bind content, "1".
        empty.setItem(notes, true);
        assertEquals("an unbound application gives the bind content", "1", shownContent(launcher));
        assertFalse(((DockBarTab) launcher.findViewById(R.id.btn_lab)).isSelected());
        // A second tap on an already selected slot starts its application instead of showing
        // content again.
        tap(empty);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.example.notes.Main", started.getComponent().getClassName());

        // Finishing and starting again proves that the binding was stored and is reloaded, not
        // just kept in the view.
        launcher.finish();
        Launcher again = LauncherHost.start().get();
        Object kept = again.findViewById(R.id.btn_mab).getTag();
        assertEquals("org.example.notes.Main", ((ApplicationInfo) kept).intent.getComponent().getClassName());

        int[] slots = { R.id.btn_lab, R.id.btn_lab2, R.id.btn_mab, R.id.btn_rab, R.id.btn_rab2 };
        for (int id : slots) {
            View slot = again.findViewById(id);
            if (slot.getTag() != null) {
                // For each occupied slot, the first entry of its actions popup is clicked, which
                // removes the item.
                again.showActions((ItemInfo) slot.getTag(), slot, null);
                ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                        .getChildAt(0).performClick();
            }
        }
        again.finish();
        Launcher emptied = LauncherHost.start().get();
        // After a restart the slots must stay empty, so defaults are only put back on a first
        // start, not whenever the slots are empty.
        for (int id : slots)
            assertNull("emptied slots stay empty, it is no first start", emptied.findViewById(id).getTag());
    }

    @Test
    public void bindingAnApplicationGivesItsSlotThatContent() {
        Launcher launcher = LauncherHost.start().get();
        DockBarTab slot = (DockBarTab) launcher.findViewById(R.id.btn_mab);
        slot.setItem(app("org.example.chat"), true);
        assertEquals("1", shownContent(launcher));
        launcher.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        LauncherHost.idle();
        launcher.findViewById(R.id.bind_task_manager).performClick();
        // Clicking the task manager binding adds the slot's application class to the stored task
        // manager classes and switches the content to "4".
        assertTrue(java.util.Arrays.asList(SettingsHelper.getTaskManagerClasses(launcher)).contains("org.example.chat.Main"));
        assertEquals("the task manager", "4", shownContent(launcher));
    }

    @Test
    public void aSlotsItemIsDraggedToAnotherSlotAndItsActionsRemoveIt() {
        Launcher launcher = LauncherHost.start().get();
        DockBarTab calls = (DockBarTab) launcher.findViewById(R.id.btn_lab);
        DockBarTab empty = (DockBarTab) launcher.findViewById(R.id.btn_mab);
        Object item = calls.getTag();
        DragLayer layer = (DragLayer) launcher.findViewById(R.id.drag_layer);
        int[] from = new int[2];
        int[] to = new int[2];
        calls.getLocationInWindow(from);
        empty.getLocationInWindow(to);
        long now = SystemClock.uptimeMillis();
        // A finger goes down on the slot first, so that the drag layer sees the gesture the long
        // click starts.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0] + 5, from[1] + 5, 0));
        assertTrue(calls.performLongClick());
        // Lifting at the same point ends the drag with no move. The item stays in its slot, and
        // its stored row still belongs to btn_lab.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, from[0] + 5, from[1] + 5, 0));
        assertFalse("a lift in place ends the drag", launcher.isDesktopBlocked());
        assertSame(item, calls.getTag());
        assertEquals(((ItemInfo) item).id, LauncherModel.loadItems(launcher, R.id.btn_lab).get(0).id);
        // The long click has also opened the actions popup, which must be dismissed before the
        // second drag.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        LauncherHost.idle();

        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0] + 5, from[1] + 5, 0));
        assertTrue(calls.performLongClick());
        // While a drag is under way the desktop is blocked, and the actions popup is showing at
        // the same time.
        assertTrue(launcher.isDesktopBlocked());
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actions.isShowing());
        Bitmap beforeDrag = drawn(empty);
        // Two moves over the empty slot let it detect the drag hovering over it, so its drawing
        // changes before the drop.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, to[0] + 5, to[1] + 5, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, to[0] + 6, to[1] + 6, 0));
        assertFalse("the slot under the drag shows it", drawn(empty).sameAs(beforeDrag));
        // Dropping on the empty slot moves both the tag and the stored row from btn_lab to
        // btn_mab, and it unblocks the desktop.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, to[0] + 6, to[1] + 6, 0));
        assertFalse(launcher.isDesktopBlocked());
        assertSame(item, empty.getTag());
        assertNull(calls.getTag());
        assertTrue(LauncherModel.loadItems(launcher, R.id.btn_lab).isEmpty());
        assertEquals(((ItemInfo) item).id, LauncherModel.loadItems(launcher, R.id.btn_mab).get(0).id);

        actions.dismiss();
        // The first action in the popup removes the item from both the slot and storage.
        launcher.showActions((ItemInfo) item, empty, null);
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(0).performClick();
        assertNull(empty.getTag());
        assertTrue(LauncherModel.loadItems(launcher, R.id.btn_mab).isEmpty());
    }

    @Test
    public void workspaceMovesToTheNextAndDefaultScreenWithTheChosenTransition() {
        Launcher launcher = LauncherHost.start().get();
        Workspace workspace = launcher.getWorkspace();
        // Style 4 is the cube transition, which turns screens about their Y axis while they
        // scroll.
        SettingsHelper.setDesktopTransitionStyle(launcher, 4);
        workspace.setSpeed(1000);
        // Moving on from the default screen, index 2, goes to screen 3. After 400 ms the scroll is
        // past 2 × width but not yet finished.
        launcher.nextScreen(null);
        LauncherHost.frame(launcher, 400);
        assertTrue("under way", workspace.getScrollX() > 2 * workspace.getWidth());
        assertTrue("cube turns the screens", workspace.getChildAt(3).getRotationY() != 0);
        LauncherHost.frame(launcher, 1000);
        // The extra 10 ms frame lets the scroller settle exactly on its end position.
        LauncherHost.frame(launcher, 10);
        assertEquals(3 * workspace.getWidth(), workspace.getScrollX());
        assertFalse(workspace.isDefaultScreenShowing());
        // Returning to the default screen ends at 2 × width, and the cube rotation is reset to
        // zero.
        workspace.moveToDefaultScreen();
        LauncherHost.frame(launcher, 1100);
        LauncherHost.frame(launcher, 10);
        assertTrue(workspace.isDefaultScreenShowing());
        assertEquals(2 * workspace.getWidth(), workspace.getScrollX());
        assertEquals(0, workspace.getChildAt(2).getRotationY(), 0.01);
    }

    /** A clock app whose activity class lives in another package than the app's, as is common. */
    public static final ComponentName CLOCK_APP = new ComponentName("org.example.clockapp", "org.example.deskclock.DeskClock");

    /** Lists CLOCK_APP among the apps the home screen can start. */
    public static void installClockApp() {
        // The clock app is registered as a result of the main launcher intent query, which is how
        // the home screen finds apps it can start.
        android.content.pm.ResolveInfo clock = new android.content.pm.ResolveInfo();
        clock.activityInfo = new android.content.pm.ActivityInfo();
        clock.activityInfo.packageName = CLOCK_APP.getPackageName();
        clock.activityInfo.name = CLOCK_APP.getClassName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
    }

    @Test
    public void clockIsRedrawnEachMinuteAndOffersItsActions() throws Exception {
        installClockApp();
        Launcher launcher = LauncherHost.start().get();
        ImageView main = (ImageView) launcher.getWorkspace().getScreen(2).findViewById(R.id.main);
        Object before = main.getDrawable();
        // Creating the update service starts the clock redraws.
        ClockWidgetUpdateService service = Robolectric.buildService(ClockWidgetUpdateService.class).create().get();
        long end = System.currentTimeMillis() + 5000;
        // The loop polls for up to five seconds, sleeping 50 ms and idling each time, until the
        // image view's drawable is replaced.
        while (main.getDrawable() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            LauncherHost.idle();
        }
        // The service is destroyed so its updates stop once the redraw has been seen.
        service.onDestroy();
        assertNotSame(before, main.getDrawable());

        // A tap in the upper quarter of the clock starts the clock app.
        touch(launcher, main, 0.5f, 0.25f, 50);
        assertEquals(CLOCK_APP, shadowOf(launcher).getNextStartedActivity().getComponent());
        // A tap in the lower quarter opens the market page for the weather app while that app is
        // not installed.
        touch(launcher, main, 0.5f, 0.75f, 50);
        assertEquals("market://details?id=com.torlatra.animatedweather",
                shadowOf(launcher).getNextStartedActivity().getDataString());
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.torlatra.animatedweather";
        shadowOf(launcher.getPackageManager()).installPackage(weather);
        // With the weather package installed, the same tap shows a toast instead of opening the
        // market.
        touch(launcher, main, 0.5f, 0.75f, 50);
        assertEquals(launcher.getString(R.string.aweather_installed), ShadowToast.getTextOfLatestToast());

        // A one-second hold is a long press, which opens the widget's actions. Their first entry
        // removes the clock from the workspace and the widget manager.
        touch(launcher, main, 0.5f, 0.25f, 1000);
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(0).performClick();
        assertNull(launcher.findViewById(R.id.main));
        assertFalse(ClockWidgetManager.getInstance(launcher).isWidgetInWorkspace());
    }

    @Test
    public void deluxeIsCheckedAtStartAndTheSettingsSetTheScrollingSpeed() {
        PackageInfo own = new PackageInfo();
        own.packageName = "com.torlatra.ashell";
        // The own package and the deluxe package carry the same signature, which the license check
        // at start must accept for deluxe mode and for hiding the nag.
        own.signatures = new Signature[] { new Signature("0a0b") };
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(own);
        PackageInfo deluxe = new PackageInfo();
        deluxe.packageName = "com.torlatra.ashell.deluxe";
        deluxe.signatures = new Signature[] { new Signature("0a0b") };
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(deluxe);
        Launcher launcher = LauncherHost.start().get();
        assertTrue(LicenseManager.getInstance(launcher).isDeluxeMode());
        assertTrue(LicenseManager.getInstance(launcher).shouldHideNag());

        launcher.showAShellSettings();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar speed = (SeekBar) shadowOf(dialog).getView();
        // The speed seek bar's progress is stored only when the positive button is clicked.
        speed.setProgress(1200);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherHost.idle();
        assertEquals(1200, SettingsHelper.getDesktopScrollingSpeed(launcher));

        // a swipe on the desktop moves to the next screen at that speed, a swipe back returns
        Workspace workspace = launcher.getWorkspace();
        int width = workspace.getWidth();
        // Moves of 50 px each, 10 ms apart, are a fast leftward swipe, which scrolls from screen 2
        // toward screen 3.
        swipe(launcher, 10, -50, -100, -150, -200);
        LauncherHost.frame(launcher, 300);
        // After 300 ms the scroll lies between screens 2 and 3, because the screen still moves at
        // the set speed.
        assertTrue("under way at the set speed", workspace.getScrollX() > 2 * width && workspace.getScrollX() < 3 * width);
        LauncherHost.frame(launcher, 1000);
        LauncherHost.frame(launcher, 10);
        assertEquals(3 * width, workspace.getScrollX());
        swipe(launcher, 10, 50, 100, 150, 200);
        LauncherHost.frame(launcher, 1300);
        LauncherHost.frame(launcher, 10);
        assertEquals(2 * width, workspace.getScrollX());
        // a short slow move snaps back, and so does a swipe past the last screen
        swipe(launcher, 100, -10, -20, -30, -40, -50, -60, -70, -80);
        LauncherHost.frame(launcher, 1300);
        LauncherHost.frame(launcher, 10);
        assertEquals(2 * width, workspace.getScrollX());
        // Three swipes from screen 2 reach screen 4, the last of the five. The third swipe has
        // nowhere further to go, and the workspace stays at 4 × width.
        for (int i = 0; i < 3; i++) {
            swipe(launcher, 10, -50, -100, -150, -200);
            LauncherHost.frame(launcher, 1300);
            LauncherHost.frame(launcher, 10);
        }
        assertEquals(4 * width, workspace.getScrollX());
    }

    /** A finger on the desktop moves to these distances from where it went down, one each step, and lifts. */
    static void swipe(Launcher launcher, int stepMillis, int... moves) {
        // The finger goes down at the middle of the window's width and a third of its height, on
        // the desktop. The moves are horizontal offsets from that point.
        View window = launcher.getWindow().getDecorView();
        float x = window.getWidth() / 2f;
        float y = window.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < moves.length; i++)
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + (i + 1) * stepMillis, MotionEvent.ACTION_MOVE, x + moves[i], y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + (moves.length + 1) * stepMillis, MotionEvent.ACTION_UP,
                x + moves[moves.length - 1], y, 0));
    }
}
