/*
 * Drives a Launcher activity in Robolectric as a device would. start() first clears the launcher's
 * singletons through newProcess(), then builds and shows the activity, idles it, and lays the dock
 * bar out a second time. idle() and frame() advance the paused main looper so that posted work
 * runs. frame() and screenshot() draw the decor view into an ARGB_8888 bitmap the size of the
 * window, so they need the activity to be laid out first.
 */
package com.torlatra.ashell.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.R;
import com.torlatra.ashell.WallpaperProvider;
import com.torlatra.ashell.dockbar.TaskManager;
import com.torlatra.ashell.license.LicenseManager;
import com.torlatra.ashell.widget.clock.ClockWidgetManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

/** Plays Android's part for the Launcher: starts it as the home screen and lays it out. */
public final class LauncherHost {

    private LauncherHost() {
    }

    /**
     * The launcher's singletons keep the first context they are given, as in one process of a
     * device; each test is a new process here.
     */
    public static void newProcess() {
        try {
            // Each pair names a class and one of its static fields. Clearing the field drops the
            // instance an earlier test left, so that instance is not reused with that test's
            // context.
            for (Object[] field : new Object[][] { { ClockWidgetManager.class, "mInstance" },
                    { LicenseManager.class, "mInstance" }, { TaskManager.class, "sInstance" },
                    { WallpaperProvider.class, "mInstance" } }) {
                Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field becomes a test failure here, so callers need not handle a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    public static ActivityController<Launcher> start() {
        newProcess();
        // Touch mode is set before the activity is built, so its views start out in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup().visible();
        // The looper is idled before the second requestLayout, so the dock bar's first layout has
        // already run.
        idle();
        // the dock bar collapses to its slots on its first layout; lay it out again as the next
        // frame does on a device
        controller.get().findViewById(R.id.dockbar).requestLayout();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every main-looper task due within the next 600 ms of the paused clock; work posted
        // further ahead stays queued for a later idle or frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets time pass and draws the window, as the next frame on a device does. */
    public static void frame(Launcher launcher, int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View root = launcher.getWindow().getDecorView();
        // The bitmap is thrown away; the draw pass is what is wanted.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Writes what the window shows to a PNG file. */
    public static void screenshot(Launcher launcher, String path) throws IOException {
        View root = launcher.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Creates any missing folders above the file; the result is ignored, so a folder that
        // already exists is fine.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
