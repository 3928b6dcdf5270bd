/*
 * Wobbles the hours and minutes pages. Each page has its own two-step queue: it tips to 20 degrees
 * about X with acceleration over 300 ms, then bounces back to 0 over 500 ms. Only the minutes
 * queue's first step has a 250 ms delay, so the pages move one after the other. start launches
 * both queues, which are built once in the constructor and reused on every call.
 */
package com.torlatra.ashell.widget.clock.scene;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

import rajawali.BaseObject3D;
import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DQueue;
import rajawali.animation.RotateAnimation3D;
import rajawali.math.Number3D;

public class PagesBounceAnimation {

    private Animation3DQueue mHoursAnimation;
    private Animation3DQueue mMinutesAnimation;
    private BaseObject3D mHoursPage;
    private BaseObject3D mMinutesPage;
    /**
     * Applied only to the minutes overshoot, so the minutes page settles about 250 ms after the
     * hours page, at 1050 ms against 800 ms.
     */
    private static final int DELAY = 250;
    private static final int OVERSHOOT_ANIMATION_DURATION = 300;
    private static final int BOUNCE_ANIMATION_DURATION = 500;
    /**
     * Both pages tilt by the same amount, but separate constants let either tilt change on its
     * own.
     */
    private static final Number3D mMinutesOvershootPoint = new Number3D(20, 0, 0);
    private static final Number3D mHoursOvershootPoint = new Number3D(20, 0, 0);
    /**
     * Zero rotation, the rest pose that each bounce returns to.
     */
    private static final Number3D mStartPoint = new Number3D(0, 0, 0);

    public PagesBounceAnimation(BaseObject3D hours, BaseObject3D minutes) {

        mHoursPage   = hours;
        mMinutesPage = minutes;

        mHoursAnimation = new Animation3DQueue();
        Animation3D overshoot = new RotateAnimation3D(mHoursOvershootPoint);
        overshoot.setDuration(OVERSHOOT_ANIMATION_DURATION);
        overshoot.setTransformable3D(mHoursPage);
        overshoot.setRepeatCount(0);
        overshoot.setInterpolator(new AccelerateInterpolator());

        mHoursAnimation.addAnimation(overshoot);

        Animation3D bounce = new RotateAnimation3D(mHoursOvershootPoint, mStartPoint);
        bounce.setDuration(BOUNCE_ANIMATION_DURATION);
        bounce.setInterpolator(new BounceInterpolator());
        bounce.setTransformable3D(mHoursPage);

        mHoursAnimation.addAnimation(bounce);

        mMinutesAnimation  = new Animation3DQueue();
        // Reusing the local variable is fine, because the hours animations already sit in their
        // own queue.
        overshoot = new RotateAnimation3D(mMinutesOvershootPoint);
        overshoot.setDelay(DELAY);
        overshoot.setDuration(OVERSHOOT_ANIMATION_DURATION);
        overshoot.setTransformable3D(mMinutesPage);
        overshoot.setInterpolator(new AccelerateInterpolator());

        mMinutesAnimation.addAnimation(overshoot);

        bounce = new RotateAnimation3D(mMinutesOvershootPoint, mStartPoint);
        bounce.setDuration(BOUNCE_ANIMATION_DURATION);
        bounce.setInterpolator(new BounceInterpolator());
        bounce.setTransformable3D(mMinutesPage);

        mMinutesAnimation.addAnimation(bounce);
    }

    public void start() {
        mHoursAnimation.start();
        mMinutesAnimation.start();
    }
}
