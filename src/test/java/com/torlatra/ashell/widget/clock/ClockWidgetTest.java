package com.torlatra.ashell.widget.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ClockWidgetTest {

    private Application context;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field instance = ClockWidgetManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityInfo clock = new ActivityInfo();
        clock.packageName = "org.example.deskclock";
        clock.name = "org.example.deskclock.DeskClock";
        clock.enabled = true;
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = clock;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    private String drawn(View view) {
        Bitmap image = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.main)).getDrawable()).getBitmap();
        return shadowOf(image).getDescription();
    }

    /** What drawing digit value at left gives (the digit strip has ten 30 px cells). */
    private static String digit(int value, int left) {
        return "Bitmap at (" + value * 30 + ",0) with width 30 and height 48 at (" + left + ",19)";
    }

    private ClockWidgetManager widget(String hourFormat) {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, hourFormat);
        ClockWidgetManager manager = ClockWidgetManager.getInstance(activity);
        manager.initWidget();
        return manager;
    }

    @Test
    public void clockDrawsTheTimeFromTheDigitStripIn24And12HourFormats() {
        Date before = new Date();
        String clock24 = drawn(widget("24").getWidgetView());
        String clock12 = drawn(widget("12").getWidgetView());
        Date now = new Date();
        if (now.getMinutes() != before.getMinutes()) {
            return;
        }
        int hour = now.getHours();
        int minute = now.getMinutes();
        assertTrue(clock24, clock24.contains(digit(hour / 10, 50)));
        assertTrue(clock24, clock24.contains(digit(hour % 10, 80)));
        assertTrue(clock24, clock24.contains(digit(minute / 10, 210)));
        assertTrue(clock24, clock24.contains(digit(minute % 10, 240)));
        assertFalse("no AM/PM in 24 hours", clock24.contains("Bitmap at (12,64)"));

        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        assertTrue("AM/PM marker", clock12.contains("Bitmap at (12,64)"));
        assertTrue(clock12, clock12.contains(digit(hour12 % 10, 80)));
        assertEquals(hour12 >= 10, clock12.contains(digit(1, 50)));
        assertTrue(clock12, clock12.contains(digit(minute % 10, 240)));
    }

    @Test
    public void topTapOpensTheClockAndBottomTapCallsTheBuyListener() {
        ClockWidgetManager manager = widget("24");
        final List<String> heard = new ArrayList<String>();
        manager.setOnBuyClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                heard.add("buy");
            }
        });
        manager.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                heard.add("long");
                return true;
            }
        });
        View view = manager.getWidgetView();
        view.findViewById(R.id.up).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.deskclock", "org.example.deskclock.DeskClock"), started.getComponent());
        view.findViewById(R.id.down).performClick();
        view.findViewById(R.id.down).performLongClick();
        assertEquals("[buy, long]", heard.toString());
        manager.removeWidget();
        assertTrue(!manager.isWidgetInWorkspace());
    }

    @Test
    public void weatherStubIsRedrawnByItsUpdateThread() throws Exception {
        View view = AnimatedWeatherStub.getView(activity);
        ImageView main = view.findViewById(R.id.main);
        main.setImageDrawable(null);
        AnimatedWeatherUpdateThread thread = new AnimatedWeatherUpdateThread(activity);
        thread.start();
        long end = System.currentTimeMillis() + 5000;
        while (main.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        thread.stopUpdating();
        assertNotNull(main.getDrawable());
    }
}
