/*
 * Flips one clock page in two queued half-turns about the X axis, each taking half of the 800 ms
 * total. The first is an accelerating rotation to 90 degrees, and the second bounces from 90 to
 * 180 degrees. When the first half ends, the texture-change listener is told, so a new texture can
 * be swapped in at the midpoint of the flip. When the second half ends, the X rotation is reset to
 * zero. Callers set the listeners and then call start.
 */
package com.torlatra.ashell.widget.clock.scene;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

import rajawali.BaseObject3D;
import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;
import rajawali.animation.Animation3DQueue;
import rajawali.animation.RotateAnimation3D;
import rajawali.math.Number3D;

public class PageTurnAnimation {

    private BaseObject3D mObject;
    private OnTextureChangeListener mTextureChangeListener;
    private Animation3DQueue mAnimation;
    /**
     * Total time in milliseconds, split evenly so each half takes 400 ms.
     */
    private static final int TURN_ANIMATION_DURATION = 800;

    public interface OnTextureChangeListener {

        public void onTextureChange(BaseObject3D object);

    }

    public PageTurnAnimation(BaseObject3D object) {
        mObject = object;

        mAnimation = new Animation3DQueue();

        Animation3D turn = new RotateAnimation3D(new Number3D(90, 0, 0));
        turn.setDuration(TURN_ANIMATION_DURATION / 2);
        turn.setTransformable3D(object);
        // A repeat count of 0 plays the half-turn once.
        turn.setRepeatCount(0);
        turn.setInterpolator(new AccelerateInterpolator());
        turn.setAnimationListener(new Animation3DListener() {
            @Override
            public void onAnimationStart(Animation3D animation) {

            }

            @Override
            public void onAnimationRepeat(Animation3D animation) {

            }

            @Override
            public void onAnimationEnd(Animation3D animation) {
                // The listener is optional; without one, the page keeps its old texture.
                if ( mTextureChangeListener != null ) {
                    mTextureChangeListener.onTextureChange(mObject);
                }
            }
        });

        mAnimation.addAnimation(turn);

        Animation3D bounce = new RotateAnimation3D(new Number3D(90, 0, 0), new Number3D(180, 0, 0));
        bounce.setDuration(TURN_ANIMATION_DURATION / 2);
        bounce.setInterpolator(new BounceInterpolator());
        bounce.setTransformable3D(object);
        bounce.setAnimationListener(new Animation3DListener() {
            @Override
            public void onAnimationStart(Animation3D animation) {

            }

            @Override
            public void onAnimationRepeat(Animation3D animation) {

            }

            @Override
            public void onAnimationEnd(Animation3D animation) {
                // Setting the X rotation back to 0 after ending at 180 degrees lets the next turn
                // begin from the same pose.
                mObject.setRotX(0);
            }
        });

        mAnimation.addAnimation(bounce);

    }

    public void start() {
        mAnimation.start();
    }

    /**
     * Must be set before start for the midpoint callback to fire during that turn.
     */
    public void setTextureNeedsToChangeListener(OnTextureChangeListener textureChangeListener) {
        mTextureChangeListener = textureChangeListener;
    }

    /**
     * Listens to the whole queue rather than a single half; Renderer uses its end callback.
     */
    public void setAnimationListener(Animation3DListener animationListener) {
        mAnimation.setAnimationListener(animationListener);
    }

}
