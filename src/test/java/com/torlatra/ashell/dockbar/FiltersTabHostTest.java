/*
 * Builds a filter tab host by hand with three selectable tabs and checks that tapping one selects
 * only it and reports its id to the listener.
 */
package com.torlatra.ashell.dockbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlatra.ashell.R;
import com.torlatra.common.view.SelectableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltersTabHostTest {

    @Test
    public void aTapSelectsOnlyThatFilterAndReportsItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FiltersTabHost filters = new FiltersTabHost(activity);
        // The tabs carry the filter ids the host handles, and onFinishInflate is called directly
        // because the host is built in code rather than inflated.
        for (int id : new int[] { R.id.filter_all, R.id.filter_user, R.id.filter_system }) {
            SelectableImageView tab = new SelectableImageView(activity, null);
            tab.setId(id);
            filters.addView(tab);
        }
        filters.onFinishInflate();
        final List<Integer> selected = new ArrayList<Integer>();
        filters.setOnFilterSelectedListener(new FiltersTabHost.OnFilterSelectedListener() {
            public void OnFilterSelected(int id) {
                selected.add(id);
            }
        });
        // Tapping the first tab and then the third reports two ids. The second report must be
        // filter_system, and the first tab loses its selection.
        filters.getChildAt(0).performClick();
        filters.getChildAt(2).performClick();
        assertEquals(R.id.filter_system, (int) selected.get(1));
        assertFalse(filters.getChildAt(0).isSelected());
        assertTrue(filters.getChildAt(2).isSelected());
    }
}
