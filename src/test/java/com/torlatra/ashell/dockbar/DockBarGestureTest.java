/*
 * Drives the Launcher's dock bar with vertical drags sent straight to its onTouchEvent, and checks
 * where it comes to rest. A drag's length and speed decide whether the bar opens fully, settles at
 * the rest anchor or collapses. Hide and show calls must leave it collapsed and visible or gone as
 * expected.
 */
package com.torlatra.ashell.dockbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.R;
import com.torlatra.ashell.host.LauncherHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dock bar under the finger, in the running Launcher (mdpi: 56 px of slots, 160 px anchor). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-mdpi")
public class DockBarGestureTest {

    private DockBar bar;
    private int panel;
    private int content;

    @Before
    public void setUp() {
        Launcher launcher = LauncherHost.start().get();
        bar = (DockBar) launcher.findViewById(R.id.dockbar);
        // The collapsed height is the height of the bar's first child, the panel of slots.
        panel = bar.getChildAt(0).getHeight();
        // The fully open height is the parent's height less 96 px, which is also the distance used
        // for a complete drag.
        content = ((View) bar.getParent()).getHeight() - 96;
        assertTrue(bar.isCollapsed());
    }

    /** A vertical drag from y0 to y1 (local coordinates), taking the given milliseconds a step. */
    private void drag(float y0, float y1, int stepMs) {
        // The drag runs in ten equal steps of stepMs each. For example, drag(20, -180, 5) moves 20
        // px every 5 ms, a fast pull, while 200 ms steps make it slow.
        long t = 0;
        bar.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 200, y0, 0));
        float y = y0;
        for (int i = 1; i <= 10; i++) {
            y = y0 + (y1 - y0) * i / 10;
            t += stepMs;
            bar.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        bar.onTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 200, y, 0));
        LauncherHost.idle();
    }

    @Test
    public void dragUpOpensAndDragDownCollapses() {
        // A drag up by the full content height opens the bar, and its layout height becomes that
        // content height.
        drag(20, 20 - content, 200);
        assertTrue(bar.isOpened());
        assertEquals(content, bar.getLayoutParams().height);

        drag(20, 20 + content, 200);
        assertTrue(bar.isCollapsed());
        assertEquals(panel, bar.getHeight());
    }

    @Test
    public void aFastShortPullOpensAndASlowOneSettlesAtTheAnchorOrCollapses() {
        // Two hundred pixels in 50 ms is a fling, which opens the bar fully although the drag is
        // short.
        drag(20, -180, 5);
        assertTrue("flung open", bar.isOpened());
        drag(20, 20 + content, 200);

        // A slow 120 px pull settles at the rest position, 160 px above the collapsed panel.
        drag(20, -100, 200);
        assertEquals(DockBar.POSITION_REST, bar.getPosition());
        assertEquals(panel + 160, bar.getHeight());

        drag(20, 20 + content, 200);
        // A slow 50 px pull stays below half of the 160 px anchor, 80 px, so the bar falls back to
        // collapsed.
        drag(20, -30, 200);
        assertTrue("below half the anchor", bar.isCollapsed());
    }

    @Test
    public void hideAndCollapseThenShowAgain() {
        drag(20, 20 - content, 200);
        bar.hideAndCollapse();
        LauncherHost.idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(bar.isCollapsed());
        bar.showAfterCollapse();
        LauncherHost.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.hide();
        LauncherHost.idle();
        assertEquals(View.GONE, bar.getVisibility());
        bar.show();
        // show makes the bar visible at once, before idling, because a gone view would never draw
        // its show animation.
        assertEquals("a GONE bar would not draw its show animation", View.VISIBLE, bar.getVisibility());
        LauncherHost.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
