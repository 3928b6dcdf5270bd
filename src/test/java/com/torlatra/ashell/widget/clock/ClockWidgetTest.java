/*
 * Robolectric tests of the home screen's clock widget and its animated weather stub, each run on a
 * plain activity. The clock test stores the 12/24-hour setting, builds a fresh ClockWidgetManager
 * and reads the text log that legacy graphics mode keeps for the widget's main bitmap. It matches
 * each digit by its source cell in the strip and the place where it was drawn. The weather test
 * runs the update thread in real time and pumps the main looper until the image appears. It then
 * checks which activity a click starts.
 */
package com.torlatra.ashell.widget.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.torlatra.ashell.LauncherTest;
import com.torlatra.ashell.R;
import com.torlatra.ashell.widget.animatedweather.AnimatedWeatherStub;
import com.torlatra.ashell.widget.animatedweather.AnimatedWeatherUpdateThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ClockWidgetTest {

    private Application context;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The singleton is cleared so that each test's widget is built on that test's own
        // activity.
        Field instance = ClockWidgetManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String drawn(View view) {
        // Assumes the main view holds a BitmapDrawable; any other drawable, or none, makes this
        // line throw.
        Bitmap image = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.main)).getDrawable()).getBitmap();
        return shadowOf(image).getDescription();
    }

    /** What drawing digit value at left gives (the digit strip has ten 30 px cells). */
    private static String digit(int value, int left) {
        // Example: digit(7, 80) expects source x 210, which is cell 7 of the strip, drawn with its
        // left edge at 80 and its top at 19.
        return "Bitmap at (" + value * 30 + ",0) with width 30 and height 48 at (" + left + ",19)";
    }

    private ClockWidgetManager widget(String hourFormat) {
        // The setting is stored before getInstance and initWidget, so each call builds the widget
        // under that hour format.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, hourFormat);
        ClockWidgetManager manager = ClockWidgetManager.getInstance(activity);
        manager.initWidget();
        return manager;
    }

    @Test
    public void clockDrawsTheTimeFromTheDigitStripIn24And12HourFormats() {
        // drawn again until both drawings fall within one minute, so the time read around them is theirs
        Date before, now;
        String clock24, clock12;
        do {
            before = new Date();
            clock24 = drawn(widget("24").getWidgetView());
            clock12 = drawn(widget("12").getWidgetView());
            now = new Date();
        } while (now.getMinutes() != before.getMinutes());
        int hour = now.getHours();
        int minute = now.getMinutes();
        // In the 24-hour layout the hour digits sit at 50 and 80 and the minute digits at 210 and
        // 240. At 09:05 this expects cells 0 and 9, then 0 and 5.
        assertTrue(clock24, clock24.contains(digit(hour / 10, 50)));
        assertTrue(clock24, clock24.contains(digit(hour % 10, 80)));
        assertTrue(clock24, clock24.contains(digit(minute / 10, 210)));
        assertTrue(clock24, clock24.contains(digit(minute % 10, 240)));
        // The AM/PM marker is recognized by a bitmap drawn from source point (12,64), which must
        // appear only in 12-hour mode.
        assertFalse("no AM/PM in 24 hours", clock24.contains("Bitmap at (12,64)"));

        // Maps 0 and 12 to 12, 13 to 1 and 9 to 9.
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        assertTrue("AM/PM marker", clock12.contains("Bitmap at (12,64)"));
        assertTrue(clock12, clock12.contains(digit(hour12 % 10, 80)));
        // Requires a 1 at 50 exactly when hour12 is 10, 11 or 12, and no 1 there otherwise.
        assertEquals(hour12 >= 10, clock12.contains(digit(1, 50)));
        assertTrue(clock12, clock12.contains(digit(minute % 10, 240)));
    }

    @Test
    public void weatherStubIsRedrawnByItsUpdateThreadAndOpensTheClock() throws Exception {
        // Installed first so that the click at the end has a clock app to start.
        LauncherTest.installClockApp();
        View view = AnimatedWeatherStub.getView(activity);
        ImageView main = view.findViewById(R.id.main);
        // The image is cleared so the loop below can tell when the update thread has drawn again.
        main.setImageDrawable(null);
        AnimatedWeatherUpdateThread thread = new AnimatedWeatherUpdateThread(activity);
        thread.start();
        // Waits up to 5 s of wall time while the thread runs on its own. Each pass idles the main
        // looper so that whatever the thread posted there runs.
        long end = System.currentTimeMillis() + 5000;
        while (main.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The thread is stopped before the assertions, so it does not keep running when nothing
        // was drawn in time.
        thread.stopUpdating();
        assertNotNull(main.getDrawable());

        view.findViewById(R.id.up).performClick();
        // Reads the intent the click recorded; its component must be the installed clock app.
        assertEquals(LauncherTest.CLOCK_APP, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
