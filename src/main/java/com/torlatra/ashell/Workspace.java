/*
 * Lays out FrameLayout screens side by side, each as wide as the view, and shows one by setting
 * the scroll to its index times the width. A drag scrolls directly, and a Scroller then animates
 * to a screen, one step per computeScroll call. Every scroll change reaches onScrollChanged, which
 * transforms each screen for the transition style. mCurrentScreen changes when a snap starts, not
 * when it ends.
 */
package com.torlatra.ashell;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * The desktop: its screens side by side, one shown at a time, over the system wallpaper. Moves
 * between screens take the set speed and show the transition style SettingsHelper keeps: 1 normal,
 * 2 rotate, 3 page, 4 cube, 5 scatter.
 */
public class Workspace extends ViewGroup {

    private final Scroller mScroller;
    private final int mDefaultScreen;
    private int mCurrentScreen;
    private int mSpeed;
    private int mTransitionStyle;
    private final int mTouchSlop;
    /**
     * Four times the system's minimum fling speed, in pixels per second; a lift faster than this
     * counts as a fling.
     */
    private final int mFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastMotionX;
    private boolean mScrolling;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context,
                new ElasticInterpolator(context.getResources().getInteger(R.integer.config_desktop_bounce)));
        int screens = context.getResources().getInteger(R.integer.config_desktop_screens);
        for (int i = 0; i < screens; i++) {
            addView(new FrameLayout(context));
        }
        mDefaultScreen = context.getResources().getInteger(R.integer.config_default_screen);
        mCurrentScreen = mDefaultScreen;
        mSpeed = SettingsHelper.getDesktopScrollingSpeed(context);
        mTransitionStyle = SettingsHelper.getDesktopTransitionStyle(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
    }

    /** A horizontal move past the touch slop takes the finger from the screens' views. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return followFinger(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        followFinger(ev);
        return true;
    }

    /**
     * The screens move with the finger; on the lift they snap to the next or previous screen when
     * moved past half a screen or flung, else back.
     */
    private boolean followFinger(MotionEvent ev) {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = x;
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the slop, a running snap stops where it is and the
                // transition style is read again, so the drag continues from the current scroll.
                if (!mScrolling && Math.abs(x - mDownX) > mTouchSlop) {
                    mScrolling = true;
                    mScroller.forceFinished(true);
                    mTransitionStyle = SettingsHelper.getDesktopTransitionStyle(getContext());
                }
                if (mScrolling) {
                    // A finger moving left lowers x and raises the scroll, which brings later
                    // screens in.
                    scrollBy((int) (mLastMotionX - x), 0);
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    // Velocity is in pixels per second, and a positive value means the finger
                    // moved right, towards the previous screen. Without a fling the nearest screen
                    // wins: with width 480, a scroll of 700 gives (700 + 240) / 480 = 1, and a
                    // scroll of 730 gives 2.
                    int screen = velocity > mFlingVelocity ? mCurrentScreen - 1
                            : velocity < -mFlingVelocity ? mCurrentScreen + 1
                                    : (getScrollX() + getWidth() / 2) / getWidth();
                    // The clamp keeps a fling from the first or last screen within range.
                    snapToScreen(Math.max(0, Math.min(getChildCount() - 1, screen)));
                }
                mScrolling = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return mScrolling;
    }

    public FrameLayout getScreen(int screen) {
        return (FrameLayout) getChildAt(screen);
    }

    public int getDefaultScreen() {
        return mDefaultScreen;
    }

    public boolean isDefaultScreenShowing() {
        return mCurrentScreen == mDefaultScreen;
    }

    public void moveToDefaultScreen() {
        snapToScreen(mDefaultScreen);
    }

    /** The next screen, after the last the first. */
    public void nextScreen() {
        snapToScreen((mCurrentScreen + 1) % getChildCount());
    }

    /** How long a move to the next screen takes, in milliseconds. */
    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    /** Shows the current system wallpaper behind the screens. */
    public void setWallpaper() {
        Drawable wallpaper = WallpaperManager.getInstance(getContext()).getDrawable();
        setBackground(wallpaper);
    }

    public void snapToScreen(int screen) {
        // The duration grows with the screens crossed: speed 300 over three screens takes 900 ms,
        // and a snap back to the same screen still takes one unit.
        int distance = Math.abs(screen - mCurrentScreen);
        mCurrentScreen = screen;
        mTransitionStyle = SettingsHelper.getDesktopTransitionStyle(getContext());
        // delta is measured from the current scroll, so a snap begun mid-drag or mid-animation
        // still ends exactly on the target screen.
        int delta = screen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, mSpeed * Math.max(1, distance));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int style = mTransitionStyle;
        for (int i = 0; i < getChildCount(); i++) {
            View screen = getChildAt(i);
            // offset is the screen's place relative to the view, clamped to -1..1. With width 480
            // and scroll 240, screen 0 is at 0.5 as it leaves to the left, and screen 1 is at -0.5
            // as it enters from the right.
            float offset = getWidth() == 0 ? 0 : (l - screen.getLeft()) / (float) getWidth();
            offset = Math.max(-1, Math.min(1, offset));
            // A screen leaving to the left turns about its right edge; one on the right turns
            // about its left edge.
            screen.setPivotX(offset > 0 ? getWidth() : 0);
            screen.setPivotY(getHeight() / 2f);
            // Every property is set on each call, and reset to identity when its style is not
            // chosen, so switching style leaves nothing of the old one. Style 1, or any other
            // value, shows the screens untransformed. In style 5, even screens slide down and odd
            // ones slide up.
            screen.setRotation(style == 2 ? offset * 30 : 0);
            screen.setScaleX(style == 3 ? 1 - Math.abs(offset) : 1);
            screen.setRotationY(style == 4 ? offset * -90 : 0);
            screen.setAlpha(style == 5 ? 1 - Math.abs(offset) : 1);
            screen.setTranslationY(style == 5 ? Math.abs(offset) * getHeight() * (i % 2 == 0 ? 1 : -1) : 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // A size change with no snap running jumps to the current screen, so the scroll matches
        // the new width. The first layout counts as a change, which brings the default screen into
        // view.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }
}
