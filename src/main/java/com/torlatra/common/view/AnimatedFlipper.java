/*
 * Passes its context and XML attributes straight to ViewFlipper, so it behaves as a plain
 * ViewFlipper that layouts can inflate by this name.
 */
package com.torlatra.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper below the dock bar's slots that shows the selected slot's content.
 */
public class AnimatedFlipper extends ViewFlipper {

    public AnimatedFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
