/*
 * Passes its context and attributes straight to the platform Gallery, keeping its horizontal
 * scrolling, item clicks and selection unchanged. The annotation silences Gallery's deprecation
 * warnings.
 */
package com.torlatra.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A list of items laid out side by side that scrolls horizontally, with item clicks, long clicks
 * and a selection.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
