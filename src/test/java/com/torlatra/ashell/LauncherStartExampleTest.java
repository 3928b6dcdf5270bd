/*
 * Starts the Launcher the way the system would start a home screen, saves a screenshot and prints
 * a summary of what it shows. The summary covers the workspace screens, the clock widget and the
 * five dock bar slots. The assertions then check that same state: five workspace screens with the
 * default one showing, the clock present, the first slot bound to an application, the clock update
 * service started and more than one dock bar content page.
 */
package com.torlatra.ashell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ViewFlipper;

import com.torlatra.ashell.dockbar.DockBarTab;
import com.torlatra.ashell.host.LauncherHost;
import com.torlatra.ashell.widget.clock.ClockWidgetUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start example: plays Android's part, starting the Launcher as the home screen, writes what
 * the screen shows to target/launcher.png and prints it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class LauncherStartExampleTest {

    @Test
    public void launcherStartsWithWorkspaceClockAndDockSlots() throws Exception {
        Launcher launcher = LauncherHost.start().get();
        LauncherHost.screenshot(launcher, "target/launcher.png");
        View root = launcher.getWindow().getDecorView();

        Workspace workspace = launcher.getWorkspace();
        System.out.println("Launcher on screen (" + root.getWidth() + "x" + root.getHeight() + ", target/launcher.png):");
        // The shown screen index is the scroll offset divided by the screen width. For example, a
        // scroll of 822 px at a width of 411 px prints screen 2.
        System.out.println("  workspace: " + workspace.getChildCount() + " screens, showing screen "
                + workspace.getScrollX() / workspace.getWidth() + ", clock widget " + (launcher.findViewById(R.id.main) != null ? "shown" : "missing"));
        StringBuilder slots = new StringBuilder("  dock bar slots:");
        // The slots are listed from left to right, and each slot's tag holds its item.
        for (int id : new int[] { R.id.btn_lab, R.id.btn_lab2, R.id.btn_mab, R.id.btn_rab, R.id.btn_rab2 }) {
            Object item = launcher.findViewById(id).getTag();
            // A slot holding an application prints the intent's binding-value extra, which is 0
            // when the extra is absent. Any other tag, including null, prints as empty.
            slots.append(" [").append(item instanceof ApplicationInfo
                    ? ((ApplicationInfo) item).intent.getIntExtra(Launcher.EXTRA_BINDINGVALUE, 0) : "empty").append(']');
        }
        System.out.println(slots);

        assertEquals(5, workspace.getChildCount());
        assertTrue(workspace.isDefaultScreenShowing());
        assertNotNull(launcher.findViewById(R.id.main));
        assertTrue(((DockBarTab) launcher.findViewById(R.id.btn_lab)).getTag() instanceof ApplicationInfo);
        // The next started service the shadow records must be the clock update service, so the
        // clock is being kept current from the start.
        assertEquals(ClockWidgetUpdateService.class.getName(),
                shadowOf(launcher).getNextStartedService().getComponent().getClassName());
        assertTrue(((ViewFlipper) launcher.findViewById(R.id.dockbar_content)).getChildCount() > 1);
    }
}
