/*
 * Robolectric tests of several small views, each built on a plain activity: the animated toggle's
 * state steps and listener order, the track bar's clamping, the counter badge and the
 * recent-contacts gallery. Listeners append to the events list, whose toString gives a compact
 * trace to compare. JUnit builds a new test object for each test, so the list starts empty each
 * time.
 */
package com.torlatra.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.torlatra.ashell.CounterImageView;
import com.torlatra.ashell.LauncherTest;
import com.torlatra.ashell.R;
import com.torlatra.ashell.dockbar.AvatarCache;
import com.torlatra.ashell.dockbar.RecentContactsGalleryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void toggleRunsTheClickListenerFirstThenTurnsAndNotifies() {
        final AnimatedToggleView toggle = new AnimatedToggleView(activity, null);
        // Trace: a click in state 2 goes to 3 and reports checked true, and a click in state 1
        // goes to 4 and reports checked false.
        assertEquals(2, toggle.getState());
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add("click in state " + toggle.getState());
            }
        });
        toggle.setOnCheckedChangeListener(new AnimatedToggleView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AnimatedToggleView view, boolean isChecked) {
                events.add("checked " + isChecked);
            }
        });

        toggle.performClick();
        // The click listener sees state 2, which shows that it runs before the state changes and
        // before the checked listener.
        assertEquals("[click in state 2, checked true]", events.toString());
        assertEquals(3, toggle.getState());
        // setStateWithoutNotification adds no event, so the next click adds events 2 and 3, and
        // index 3 is its checked event.
        toggle.setStateWithoutNotification(1);
        toggle.performClick();
        assertEquals(4, toggle.getState());
        assertEquals("checked false", events.get(3));

        events.clear();
        toggle.setStateWithoutNotification(1);
        // skipNextToggle lets the click listener run but keeps state 1 and sends no checked event.
        // It lasts one click only, since the next click goes to 4.
        toggle.skipNextToggle();
        toggle.performClick();
        assertEquals("[click in state 1]", events.toString());
        assertEquals(1, toggle.getState());
        toggle.performClick();
        assertEquals(4, toggle.getState());
    }

    @Test
    public void trackBarKeepsItsRangeAndReportsTheValue() {
        // The range comes from an attribute set built here, with min 10 and max 60.
        TrackBar bar = new TrackBar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.min, "10")
                .addAttribute(R.attr.max, "60").build());
        bar.setOnTrackBarChangeListener(new TrackBar.OnTrackBarChangeListener() {
            public void onStopTrackingTouch(int currentValue) {
                events.add("stop " + currentValue);
            }

            public void onProgressChanged(int progress, boolean fromUser) {
                events.add("progress " + progress);
            }

            public void onStartTrackingTouch() {
                events.add("start");
            }
        });
        // Out-of-range values are clamped, so 100 gives 60 and 0 gives 10. Each is reported once
        // through onProgressChanged, and no start or stop event comes because no touch took place.
        bar.setValue(100);
        assertEquals(60, bar.getValue());
        bar.setValue(0);
        assertEquals(10, bar.getValue());
        assertEquals("[progress 60, progress 10]", events.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void counterBadgeShowsOnlyAboveZero() {
        CounterImageView view = new CounterImageView(activity, null, 0);
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        // Laid out at 100×100 so the view has a size to draw into.
        view.layout(0, 0, 100, 100);
        view.setCounter(3, Color.RED);
        assertEquals(Color.RED, LauncherTest.drawn(view).getPixel(64, 20));
        view.setCounter(0, Color.RED);
        // The same pixel is red with a count of 3 and not red with a count of 0.
        assertNotEquals(Color.RED, LauncherTest.drawn(view).getPixel(64, 20));
    }

    @Test
    public void contactsGalleryKeepsCallLogOrderAndShowsLoadedNumbersOnce() {
        // preAdd records the call-log order, with duplicates; add then shows numbers as they load.
        // Here 333 and 111 are added, and the gallery lists 111 before 333, as the call log has
        // them. 222 is never added, so it is not shown, and 111 appears once.
        RecentContactsGalleryAdapter adapter = new RecentContactsGalleryAdapter(activity, new AvatarCache(activity));
        adapter.preAdd("111");
        adapter.preAdd("222");
        adapter.preAdd("111");
        adapter.preAdd("333");
        adapter.add("333");
        adapter.add("111");
        assertEquals(2, adapter.getCount());
        assertEquals("111", adapter.getItem(0));
        assertEquals("333", adapter.getItem(1));
        // The view made for position 0 carries its number as the tag.
        assertEquals("111", adapter.getView(0, null, new LinearLayout(activity)).getTag());
        adapter.clear();
        assertEquals(0, adapter.getCount());
    }
}
