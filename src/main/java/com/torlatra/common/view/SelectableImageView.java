/*
 * select and deselect only toggle the view's selected state, which state-list drawables display.
 * Nothing here deselects the other views of a group.
 */
package com.torlatra.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that shows whether it is the selected one of its group (a filter, a tab) through the
 * selected state of its drawables.
 */
public class SelectableImageView extends ImageView {

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }
}
