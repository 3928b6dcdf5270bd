/*
 * Eases animation progress with a curve that reaches 1 slightly early and overshoots, more so as
 * tension grows.
 */
package com.torlatra.ashell;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    private final float mTension;

    public ElasticInterpolator(float tension) {
        mTension = tension;
    }

    @Override
    public float getInterpolation(float t) {
        // At t=0 this gives (1)(-(T+1)+T)+1 = 0 and at t=1 gives 1, for any tension T.
        return  (t - 1)*(t - 1)*(t - 1)*(t - 1) * ((mTension + 1)*(t-1) + mTension) + 1;
    }
}
