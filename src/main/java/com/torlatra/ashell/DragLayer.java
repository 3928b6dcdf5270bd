/*
 * Records the finger on every intercepted touch, so startDrag knows where a drag begins. While a
 * drag runs, this view takes all touch events and moves a translucent copy of the dragged view
 * under the finger. mTarget remembers the target last entered, so enter and exit are reported in
 * pairs. endDrag completes that sequence, asks for the drop and resets the state before it tells
 * the source and the listeners.
 */
package com.torlatra.ashell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The launcher's root view, which carries out drags: the dragged view's image floats under the
 * finger, the drop target under it hears the drag enter, move over and exit, and on release it is
 * asked to accept the drop and gets it; then the source hears that the drop completed. Drag
 * listeners hear each drag start and end.
 */
public class DragLayer extends FrameLayout implements DragController {

    /**
     * Callbacks walk a copy of this list, so a listener that adds another listener during a
     * callback does not disturb the loop.
     */
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private final int[] mLocation = new int[2];
    private final Rect mHit = new Rect();
    private boolean mDragging;
    private DragSource mSource;
    private Object mDragInfo;
    private ImageView mDragView;
    private DropTarget mTarget;
    private float mTouchX;
    private float mTouchY;
    /**
     * The finger's offset inside the dragged view, kept for the whole drag so the image stays
     * under the same point of the finger.
     */
    private int mOffsetX;
    private int mOffsetY;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDragListener(DragListener listener) {
        mListeners.add(listener);
    }

    public boolean isDragging() {
        return mDragging;
    }

    @Override
    public void startDrag(View view, DragSource source, Object dragInfo, int dragAction) {
        mDragging = true;
        mSource = source;
        mDragInfo = dragInfo;
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragStart(view, source, dragInfo, dragAction);
        }
        int[] layer = new int[2];
        getLocationOnScreen(layer);
        view.getLocationOnScreen(mLocation);
        // Both locations are on-screen, so subtracting the layer's location gives the view's place
        // in layer coordinates. A layer at (0, 50), a view at (100, 250) and a touch at (130, 220)
        // give offsets of 30 and 20.
        mOffsetX = (int) mTouchX - (mLocation[0] - layer[0]);
        mOffsetY = (int) mTouchY - (mLocation[1] - layer[1]);
        mDragView = new ImageView(getContext());
        // createBitmap fails on a zero size, so a view with no size gets an empty drag image
        // instead.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(image));
            mDragView.setImageBitmap(image);
        }
        mDragView.setAlpha(0.7f);
        addView(mDragView, new LayoutParams(view.getWidth(), view.getHeight()));
        moveDragView();
    }

    private void moveDragView() {
        // Touch minus offset puts the image's corner where the view's corner was: from the example
        // above, (130 - 30, 220 - 20) = (100, 200).
        mDragView.setTranslationX(mTouchX - mOffsetX);
        mDragView.setTranslationY(mTouchY - mOffsetY);
    }

    /** The visible drop target under the point, in this layer's coordinates, or null. */
    private DropTarget findDropTarget(int x, int y) {
        getLocationOnScreen(mLocation);
        // Adds the layer's screen position, turning layer coordinates into the screen coordinates
        // that the recursive search compares.
        return findDropTarget(this, x + mLocation[0], y + mLocation[1]);
    }

    /** The visible drop target in the group under the point, in screen coordinates, or null. */
    private DropTarget findDropTarget(ViewGroup group, int x, int y) {
        // Children are tried from last to first, so the one drawn on top comes first. Within a hit
        // group, a target nested inside it wins over the group itself.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child == mDragView || child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getLocationOnScreen(mLocation);
            mHit.set(mLocation[0], mLocation[1], mLocation[0] + child.getWidth(), mLocation[1] + child.getHeight());
            if (!mHit.contains(x, y)) {
                continue;
            }
            if (child instanceof ViewGroup) {
                DropTarget target = findDropTarget((ViewGroup) child, x, y);
                if (target != null) {
                    return target;
                }
            }
            if (child instanceof DropTarget) {
                return (DropTarget) child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The position is stored for every event, even before a drag starts, and startDrag takes
        // its starting point from it.
        mTouchX = ev.getX();
        mTouchY = ev.getY();
        // a lift or cancel taken from the child here never reaches onTouchEvent: it ends the drag now
        if (mDragging && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            onTouchEvent(ev);
            return true;
        }
        // Once a drag runs, returning mDragging takes all later events of the gesture away from
        // the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        mTouchX = ev.getX();
        mTouchY = ev.getY();
        int x = (int) mTouchX;
        int y = (int) mTouchY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveDragView();
                DropTarget target = findDropTarget(x, y);
                // On a change of target, the old one hears exit before the new one hears enter.
                // Staying on the same target reports over, and moving over no target reports
                // nothing.
                if (target != mTarget) {
                    if (mTarget != null) {
                        mTarget.onDragExit(mSource, x, y, mOffsetX, mOffsetY, mDragInfo);
                    }
                    if (target != null) {
                        target.onDragEnter(mSource, x, y, mOffsetX, mOffsetY, mDragInfo);
                    }
                    mTarget = target;
                } else if (target != null) {
                    target.onDragOver(mSource, x, y, mOffsetX, mOffsetY, mDragInfo);
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag(findDropTarget(x, y), x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(null, x, y);
                break;
        }
        return true;
    }

    private void endDrag(DropTarget target, int x, int y) {
        boolean success = false;
        // A target reached without a move event hears enter first, so every target hears enter and
        // then exit before it is asked to accept the drop.
        if (mTarget != null && mTarget != target) {
            mTarget.onDragExit(mSource, x, y, mOffsetX, mOffsetY, mDragInfo);
        }
        if (target != null) {
            if (mTarget != target) {
                target.onDragEnter(mSource, x, y, mOffsetX, mOffsetY, mDragInfo);
            }
            target.onDragExit(mSource, x, y, mOffsetX, mOffsetY, mDragInfo);
            if (target.acceptDrop(mSource, x, y, mOffsetX, mOffsetY, mDragInfo)) {
                target.onDrop(mSource, x, y, mOffsetX, mOffsetY, mDragInfo);
                success = true;
            }
        }
        // The state is reset before the source and the listeners are called, so isDragging already
        // returns false inside their callbacks.
        removeView(mDragView);
        mDragView = null;
        mTarget = null;
        mDragging = false;
        mSource.onDropCompleted(target instanceof View ? (View) target : null, success);
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragEnd();
        }
    }
}
