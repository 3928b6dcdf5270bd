/*
 * The constructor reads the two images and the initial checked flag from XML attributes, then
 * settles on on or off without notifying anyone. setStateWithoutNotification is the only place
 * that changes mState, swaps the image and starts or stops the blink. performClick calls it for
 * the user's toggle. mSkipNextToggle is a one-shot flag, cleared by the click it suppresses.
 */
package com.torlatra.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torlatra.ashell.R;

/**
 * A switch for a system state that takes time to change (Wi-Fi, Bluetooth, sync). States: 1 on,
 * 2 off, 3 turning on, 4 turning off. A click runs the click listener first, then turns the switch
 * towards the other side (to 4 from on, to 3 from off) and tells the change listener,
 * unless the listener asked to skip that toggle. The system's broadcasts then set the final state
 * without notification. The in-between states blink.
 */
public class AnimatedToggleView extends ImageView {

    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 2;
    public static final int STATE_TURNING_ON = 3;
    public static final int STATE_TURNING_OFF = 4;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(AnimatedToggleView toggleView, boolean isChecked);
    }

    /**
     * TypedArray.getDrawable returns null for a missing attribute, and that state then shows no
     * image.
     */
    private final Drawable mImageChecked;
    private final Drawable mImageUnchecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private int mState;
    /**
     * Set by skipNextToggle and cleared by the next performClick, even when the view is disabled.
     */
    private boolean mSkipNextToggle;

    public AnimatedToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedToggleView);
        mImageChecked = a.getDrawable(R.styleable.AnimatedToggleView_image_checked);
        mImageUnchecked = a.getDrawable(R.styleable.AnimatedToggleView_image_unchecked);
        boolean checked = a.getBoolean(R.styleable.AnimatedToggleView_checked, false);
        // Recycled once all three attributes are read; the TypedArray must not be used after this.
        a.recycle();
        // An ImageView is not clickable by default, and without this a tap would never reach
        // performClick.
        setClickable(true);
        // Starts settled at 1 or 2, so no blink runs at inflation.
        setStateWithoutNotification(checked ? STATE_ON : STATE_OFF);
    }

    public int getState() {
        return mState;
    }

    /** On, or turning on. */
    public boolean isChecked() {
        // Turning on counts as checked, so a click during the change heads back: from 3, a click
        // goes to 4.
        return mState == STATE_ON || mState == STATE_TURNING_ON;
    }

    /**
     * The value is not validated. Anything other than 1 to 4 shows the unchecked image and stops
     * the animation.
     */
    public void setStateWithoutNotification(int state) {
        mState = state;
        boolean on = isChecked();
        setImageDrawable(on ? mImageChecked : mImageUnchecked);
        if (state == STATE_TURNING_ON || state == STATE_TURNING_OFF) {
            // The animation is reloaded and restarted on every call, even if the state was already
            // in between.
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animated_toggle_view_blink));
        } else {
            clearAnimation();
        }
    }

    /** The next click runs the click listener only. */
    public void skipNextToggle() {
        mSkipNextToggle = true;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs the click listener first, so that listener can call
        // skipNextToggle to cancel this very toggle. Its return value is what this method returns.
        boolean handled = super.performClick();
        if (mSkipNextToggle) {
            mSkipNextToggle = false;
        } else if (isEnabled()) {
            // Example: from STATE_ON, isChecked is true, so checked is false, the state becomes 4,
            // and the listener hears false.
            boolean checked = !isChecked();
            setStateWithoutNotification(checked ? STATE_TURNING_ON : STATE_TURNING_OFF);
            if (mOnCheckedChangeListener != null) {
                // The listener learns the target side while the state is still in between.
                mOnCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
        return handled;
    }
}
