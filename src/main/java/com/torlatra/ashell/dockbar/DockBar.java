/*
 * Implements a vertical panel whose height moves between a collapsed size and its full laid-out
 * content height, in response to drags, flings and animated moves. The collapsed size is the
 * height of its first child. setHeight changes the layout height, records the matching top margin
 * and resets mPosition, so each opened or collapsed path sets the state after calling it. A drag
 * first expands the view to full height and then draws it shifted by mTrackY in dispatchDraw; on
 * release the touch code picks a resting height from the drop point, the fling speed from the
 * inner velocity tracker, or the anchor set by setTopAnchor. Animations translate the view and
 * then commit the height in their end callbacks, while a listener hears of position changes and of
 * tracking start and stop.
 */
package com.torlatra.ashell.dockbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torlatra.common.view.AnimatedFlipper;

import java.util.ArrayList;
import java.util.List;

public class DockBar extends LinearLayout
{
	/**
	 * Height of the first child, used as the collapsed height of the bar.
	 */
	private int mTopPanelHeight;
	/**
	 * Recorded at the first layout and stays 0 until then, which onLayout uses to detect that
	 * first pass; correctLayout shifts it by the status bar height.
	 */
	private int mContentHeight = 0;//from up to dn
	private int mActualheight;//current height
	/**
	 * Top margin matching the current height, mContentHeight minus mActualheight; it is written
	 * into the layout params only when onLayout handles a status bar change.
	 */
	private int mMarginTop;
	/**
	 * Distance above the collapsed height at which a slowly released drag can snap; 0 unless
	 * setTopAnchor is called.
	 */
	private int mTopAnchor;
	/**
	 * Target of moveToPositionBeforeCollapse: half the content height after the first layout, then
	 * the starting height of a collapse that began at or above the anchor height.
	 */
	private int mPositionBeforeCollapse;
	private View mTopPanel;
	/**
	 * Last ListView found by searchContent, or null when the current content holds none.
	 */
	private View mListView;
	private View mFlipper;
	/**
	 * Set on each intercepted down; while true, moves are not intercepted, so the list keeps the
	 * gesture.
	 */
	private boolean mIsListViewPointed;
	/**
	 * Height forced onto the flipper on every rest layout, so the flipper's size does not follow
	 * the bar's height.
	 */
	private int mFlipperHeight;
	/**
	 * -1 means not yet measured; measureStatusBarHeight reads the frame only while the value is
	 * negative.
	 */
	private int mStatusBarHeight = -1;
	private boolean mStatusBarVisibilityChanged;
	private boolean mStatusBarVisible;
	
	/**
	 * Vertical canvas offset used by dispatchDraw while tracking, clamped to 0 through
	 * mContentHeight - mTopPanelHeight.
	 */
	private float mTrackY;
	/**
	 * Y of the down event; it is subtracted from move and up positions to get the drag distance.
	 */
	private float mOffsetY;
	private float mLastDownY;
	private float mLastDownX;
	/**
	 * Bar height at the last down; when a drag ends collapsed from at least the anchor height, it
	 * becomes mPositionBeforeCollapse.
	 */
	private float mLastDownHeight;

	private Context mContext;
	
	
	/**
	 * Speed ratios are pixels per millisecond: a move's duration is its distance divided by the
	 * ratio, so 1 gives one millisecond per pixel before the 50 to 500 ms clamp.
	 */
	private static final int ANIMATION_SPEED_MOVE_TO = 1;
	private static final int ANIMATION_SPEED_COLLAPSE = 1;
	private static final int ANIMATION_SPEED_OPEN = 1;
	
	private static final int ANIMATION_DURATION_SHOW_HIDE  = 400;
	private static final int ANIMATION_DURATION_MINIMUM = 50;
	private static final int ANIMATION_DURATION_MAXIMUM = 500;
	
	private static final int ANIMATION_DURATION_BOUNCE_SLIDE_UP = 100;
	private static final int ANIMATION_DURATION_BOUNCE_SLIDE_DOWN = 500;
	
	
	/**
	 * Values of mPosition and of OnPositionChanged. POSITION_REST covers any height other than
	 * fully open or collapsed.
	 */
	public static final int POSITION_OPENED = 1;
	public static final int POSITION_COLLAPSED = 2;
	public static final int POSITION_REST = 3;
	private int mPosition;//states
	
	private DockBarVelocityTracker mVelocityTracker;
	private int mSnapVelocity;
	
	
	//TOUCH parameters
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_TRACKING = 1;
	/**
	 * Set when a touch arrives while an animation runs; the rest of that gesture is ignored until
	 * the next down.
	 */
	private static final int TOUCH_STATE_DENIED = 2;
	
	private int mTouchSlop;
	private int mTouchState;
	
	private DockBarListener mDockBarListener;
	/**
	 * Last animation recorded by a start call or start callback, read by isAnimationInProgress and
	 * cancelCurrentAnimation.
	 */
	private AnimationSet mCurrentAnimation;
	private AnimationSet mShowAnimation;
	private AnimationSet mHideAnimation;
	
	private float mBounceDistance;
	
	/**
	 * Fling threshold in dp per second, converted to pixels in the constructor.
	 */
	private static final int SNAP_VELOCITY = 350;


	public DockBar(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    
	    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	    // Halving the system slop lets vertical drags start tracking sooner, e.g. a scaled slop of
	    // 16 px becomes 8.
	    mTouchSlop = mTouchSlop /2;
		setOrientation(LinearLayout.VERTICAL);
		mTouchState = TOUCH_STATE_REST;
		mPosition = POSITION_REST;
		mContext = context;
		
		createAnimations();
		
		mVelocityTracker = new DockBarVelocityTracker();
		
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: at density 2, 350 * 2 + 0.5 = 700.5, which truncates to 700 px/s.
        mSnapVelocity = (int)(SNAP_VELOCITY * density + 0.5f);
	}
	
	/**
	 * Builds the shared hide and show animations. Both fade and slide by the view's own height
	 * over 400 ms, hide out downward and show in upward, and their start callbacks record them in
	 * mCurrentAnimation so isAnimationInProgress sees them.
	 */
	private void createAnimations()
	{
		mHideAnimation = new AnimationSet(false);
		mHideAnimation.setInterpolator(new AccelerateInterpolator());
		mHideAnimation.addAnimation(new AlphaAnimation(1, 0));
		mHideAnimation.addAnimation(new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1));
		mHideAnimation.setDuration(ANIMATION_DURATION_SHOW_HIDE);
		
		mHideAnimation.setAnimationListener(new AnimationListener()
        {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				mCurrentAnimation = mHideAnimation;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Without GONE the view would snap back once the slide ends, since no fill-after
				// is set.
				setVisibility(GONE);
			}
        });
		
		mShowAnimation = new AnimationSet(false);
		mShowAnimation.setInterpolator(new AccelerateInterpolator());
		mShowAnimation.addAnimation(new AlphaAnimation(0, 1));
		mShowAnimation.addAnimation(new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0));
		mShowAnimation.setDuration(ANIMATION_DURATION_SHOW_HIDE);
		
		mShowAnimation.setAnimationListener(new AnimationListener()
        {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				mCurrentAnimation = mShowAnimation;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				setVisibility(VISIBLE);
			}
        });
	}
	
	public boolean isOpened()
	{
		return (mPosition == POSITION_OPENED);
	}
	
	public boolean isCollapsed()
	{
		return (mPosition == POSITION_COLLAPSED);
	}
	
	public int getPosition()
	{
		return mPosition;
	}
	
	/**
	 * True when a ListView was found in the current content, as kept up to date by updateContent.
	 */
	public boolean isListViewShowed()
	{
		return (mListView != null);
	}
	
	
	
	public void hide()
	{
		startAnimation(mHideAnimation);
	}
	
	public void show()
	{
		// The view is made visible before the animation starts, so a GONE bar gets drawn while it
		// slides in.
		setVisibility(VISIBLE);
		startAnimation(mShowAnimation);
	}
	
	/**
	 * Depth-first walk that descends only into LinearLayout and RelativeLayout children and into
	 * an AnimatedFlipper's current view. Each match overwrites the field, so the last ListView and
	 * flipper in traversal order are kept.
	 */
	private void searchContent(View v)
	{
		if (v instanceof ListView) mListView = v;
		if (v instanceof AnimatedFlipper) mFlipper = v;
		
		if ((v instanceof LinearLayout) || (v instanceof RelativeLayout))
		{
			ViewGroup parent = (ViewGroup)v;
			for (int i =0 ; i < parent.getChildCount(); i++)
			{
				View child = parent.getChildAt(i);
				searchContent(child);
			}
		}
		else if (v instanceof AnimatedFlipper)
		{
			AnimatedFlipper parent = (AnimatedFlipper)v;
			View currentView = parent.getCurrentView();
			if (currentView != null)
				searchContent(currentView);
		}
	}
	
	/**
	 * Call after the flipper changes its shown child, so mListView points into the current page;
	 * mFlipper is not cleared and keeps its last match.
	 */
	public void updateContent()
	{
		mListView = null;
		searchContent(this);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		updateContent();
		
		mTopPanel = getChildAt(0);
	}
	
	/**
	 * Every height change goes through here, e.g. a content height of 800 and a height of 300 give
	 * a margin of 500. It also sets the state to REST, so callers that end open or collapsed must
	 * set mPosition after it.
	 */
	private void setHeight(int height)
	{
		getLayoutParams().height = height;
		mMarginTop = mContentHeight - height;
		mActualheight = height;
		if (mPosition != POSITION_REST) mPosition = POSITION_REST;
		requestLayout();
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// While tracking, layout is skipped entirely, so children keep their full-height positions
		// and only the canvas offset moves them.
		if (mTouchState == TOUCH_STATE_REST)
		{
			boolean firstLayout = false;
			
			if (mStatusBarVisibilityChanged)
			{
				mStatusBarVisibilityChanged = false;
				
				if (mStatusBarHeight <=0)
				{
					this.measureStatusBarHeight();
					mContentHeight -= mStatusBarHeight;
					mFlipperHeight -= mStatusBarHeight;
					mMarginTop -= mStatusBarHeight;
				}
				((MarginLayoutParams)this.getLayoutParams()).topMargin = mMarginTop;
				// After the status bar changes, an opened bar is shifted and opened again at speed
				// 0.1, which gives ten milliseconds per pixel up to the 500 ms cap.
				if (isOpened())
				{
					this.layout(l, t-mStatusBarHeight, r, b);
					
					open(0.1f);
				}
				else
				{
					// A collapsed or partly open bar is moved down when the status bar appears and
					// up when it goes away.
					if (mStatusBarVisible)
					{
						this.layout(l, t+mStatusBarHeight, r, b);
					}
					else
					{
						this.layout(l, t-mStatusBarHeight, r, b);
					}
				}
			}
			
			super.onLayout(changed, l, t, r, b);
	        
	       
			// All reference heights are taken from the children as laid out on that first pass,
			// and the bar then starts collapsed.
			if (mContentHeight == 0 ) firstLayout = true;
			
			if (firstLayout == true)
			{
				mFlipperHeight = this.mFlipper.getHeight();
				mContentHeight = this.getHeight();
				mPositionBeforeCollapse = mContentHeight/2;
				mTopPanelHeight = this.mTopPanel.getHeight();
				setHeight(mTopPanelHeight);
				mPosition = POSITION_COLLAPSED;
				// e.g. a 100 px top panel gives a bounce height of 140 px.
				mBounceDistance = mTopPanelHeight*1.4f;
			}
			// Applied on every rest pass, so the flipper keeps its recorded height whatever height
			// the bar has.
			this.mFlipper.getLayoutParams().height = mFlipperHeight;
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (mTouchState == TOUCH_STATE_TRACKING)
		{
			// Children are drawn shifted by the drag offset, instead of being laid out again on
			// each move.
			canvas.translate(0, mTrackY);
		}
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Adds or removes the status bar height from the content, flipper and margin values, then
	 * flags onLayout to reposition the view on its next rest pass. The context must be an
	 * Activity, because measuring casts it to one.
	 */
	public void correctLayout(boolean statusBarVisible)
	{
		mStatusBarVisible = statusBarVisible;
		
		if (mStatusBarHeight <=0) measureStatusBarHeight();
		if (statusBarVisible)
		{
			mContentHeight += mStatusBarHeight;
			mFlipperHeight += mStatusBarHeight;
			mMarginTop += mStatusBarHeight;
		}
		else
		{
			if ((!statusBarVisible) && (mStatusBarHeight > 0))
			{
				mContentHeight -= mStatusBarHeight;
				mFlipperHeight -= mStatusBarHeight;
				mMarginTop -= mStatusBarHeight;
			}
		}
		mStatusBarVisibilityChanged = true;
	}
	
	/**
	 * Reads the top of the window's visible frame as the status bar height, once; a result of 0 is
	 * kept and not measured again.
	 */
	private void measureStatusBarHeight() {
		if (mStatusBarHeight <0)
		{
			Rect r = new Rect();
			Window w = ((Activity)mContext).getWindow();
			w.getDecorView().getWindowVisibleDisplayFrame(r);
			mStatusBarHeight = r.top;
		}
	}
	


	/**
	 * Does nothing while no position is recorded, as before the first layout.
	 */
	public void moveToPositionBeforeCollapse()
	{
		if (mPositionBeforeCollapse != 0) 
			moveToPosition(mPositionBeforeCollapse);
	}
	
	public void moveToPosition(final int positionInPx)
	{
		moveToPosition(positionInPx, ANIMATION_SPEED_MOVE_TO);
	}
	
	/**
	 * A move to a greater height commits the new height first and animates from the old look
	 * toward it. A move to a smaller height animates down first and commits the height at the end.
	 * E.g. from 100 to 400 at ratio 1, the height becomes 400 and the translation runs from 300 to
	 * 0 over 300 ms. An equal height does nothing.
	 */
	public void moveToPosition(final int positionInPx, float speedRatio)
	{
		if (mActualheight != positionInPx)
		{
			TranslateAnimation translateAnimation = null;
			int duration = 0;
			if (mActualheight < positionInPx)
			{
				int offset = positionInPx -mActualheight;
				duration = (int)(offset/speedRatio);
				setHeight(positionInPx);
				translateAnimation = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, offset,
						TranslateAnimation.ABSOLUTE, 0);
			}
			else
			{
				int offset = mActualheight -positionInPx;
				duration = (int)(offset/speedRatio);
				translateAnimation = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, 0,
						TranslateAnimation.ABSOLUTE, offset);
			}
			
			// Clamps to 50 to 500 ms: a 20 px move takes 50 ms and an 800 px move takes 500 ms.
			if (duration < ANIMATION_DURATION_MINIMUM) duration = ANIMATION_DURATION_MINIMUM;
			else if (duration > ANIMATION_DURATION_MAXIMUM ) duration = ANIMATION_DURATION_MAXIMUM;
			
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setDuration(duration);
			
			translateAnimation.setAnimationListener(new AnimationListener()
	        {
				
				@Override
				public void onAnimationStart(Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// The fill-after transform is dropped before the real height is committed, so
					// the view is not offset twice.
					clearAnimation();
						
					// Listeners hear REST first; setOpenedState or setCollapsedState below may
					// then report a second change.
					if (mDockBarListener != null) mDockBarListener.OnPositionChanged(POSITION_REST, true);
					
					// A target equal to the content height ends opened, one equal to the top panel
					// height ends collapsed, and any other ends at rest.
					DockBar.this.setHeight(positionInPx);
					
					if (positionInPx == mContentHeight)
					{
						setOpenedState();
					}
					else if (positionInPx == mTopPanelHeight)
					{
						setCollapsedState();
					}
					else mPosition = POSITION_REST;
					
				}
	        });
			
			
			AnimationSet animationSet  = new AnimationSet(false);
			animationSet.addAnimation(translateAnimation);
			
	        // Holds the final translation until onAnimationEnd replaces it with the real height.
	        animationSet.setFillAfter(true);
	        
	        mCurrentAnimation = animationSet;
	        this.startAnimation(animationSet);
		}
	}
	
	
	
	public void collapse()
	{
		collapse(ANIMATION_SPEED_COLLAPSE);
	}
	
	/**
	 * Animates the bar down to the top panel height. It first records the starting height if it is
	 * at or above the anchor height, so moveToPositionBeforeCollapse can return there. Duration is
	 * distance divided by the ratio, clamped to 50 to 500 ms.
	 */
	public void collapse(float speedRatio)
	{
		
		if (mActualheight >= mTopPanelHeight+mTopAnchor)
		{
			mPositionBeforeCollapse = mActualheight;
		}

		int startY = mActualheight;
		int endY = mTopPanelHeight;

		final int distance = (startY - endY);
		long duration = (long)(distance/speedRatio);
		
		if (duration < ANIMATION_DURATION_MINIMUM) duration = ANIMATION_DURATION_MINIMUM;
		else if (duration > ANIMATION_DURATION_MAXIMUM ) duration = ANIMATION_DURATION_MAXIMUM;

		final TranslateAnimation transanimation = new TranslateAnimation(0, 0,
				TranslateAnimation.ABSOLUTE, 0, 
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, distance);
		
		transanimation.setAnimationListener(new AnimationListener()
        {

			@Override
			public void onAnimationEnd(Animation animation)
			{
				clearAnimation();
				setCollapsedState();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
				// Marks the bar collapsed as soon as the slide starts, so isCollapsed is already
				// true while it still moves.
				mPosition = POSITION_COLLAPSED;
			}
        });
		
		AnimationSet animationSet  = new AnimationSet(false);
		animationSet.addAnimation(transanimation);
        
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillAfter(true);
        
        mCurrentAnimation = animationSet;
        this.startAnimation(animationSet);
	}
	
	


	
	
	public void open()
	{
		open(ANIMATION_SPEED_OPEN);
	}
	
	/**
	 * Commits the full content height first, then slides from an offset equal to the missing
	 * distance up to 0. E.g. from 100 to 800, the distance is 700 and the duration clamps to 500
	 * ms.
	 */
	public void open(float speedRatio)
	{
		
		int startY = mActualheight;
		int endY = mContentHeight;

		final int distance = (endY - startY);
		long duration = (long)(distance/speedRatio);
		
		if (duration < ANIMATION_DURATION_MINIMUM) duration = ANIMATION_DURATION_MINIMUM;
		else if (duration > ANIMATION_DURATION_MAXIMUM ) duration = ANIMATION_DURATION_MAXIMUM;
		
		setHeight(mContentHeight);
		final TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, distance,
				TranslateAnimation.ABSOLUTE, 0);
		
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setDuration(duration);
        
        translateAnimation.setAnimationListener(new AnimationListener()
        {

			@Override
			public void onAnimationEnd(Animation animation)
			{
				clearAnimation();
				setOpenedState();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
				// Requests a layout so the full height set before the start takes effect while the
				// slide runs.
				DockBar.this.requestLayout();
			}
        });
        
        AnimationSet animationSet  = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        
        animationSet.setFillAfter(true);
        mCurrentAnimation = animationSet;
        this.startAnimation(animationSet);
	}
	
	
	/**
	 * Plays a two-stage hop. The height is set to mBounceDistance, a 100 ms linear slide shows the
	 * bar rising from the collapsed look, then a 500 ms bounce-interpolated slide drops it back to
	 * that look. E.g. with a 100 px top panel and a 140 px bounce, both slides cover 40 px.
	 */
	public void bounce()
	{
		setHeight((int)(mBounceDistance ));
		final TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				(mBounceDistance  - this.mTopPanelHeight));
        
		translateAnimation.setInterpolator(new BounceInterpolator());
        
        final AnimationSet slideDownAnimation  = new AnimationSet(false);
        slideDownAnimation.addAnimation(translateAnimation);
        
        slideDownAnimation.setDuration(ANIMATION_DURATION_BOUNCE_SLIDE_DOWN);
        slideDownAnimation.setFillAfter(true);
        
        slideDownAnimation.setAnimationListener(new AnimationListener()
        {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				mCurrentAnimation = slideDownAnimation;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				clearAnimation();
				// The animation ended at the collapsed look, so the bar is set back to the top
				// panel and collapsed.
				setCollapsedState();
			}
        });
        
        
        final TranslateAnimation translateUpAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				0,
				TranslateAnimation.ABSOLUTE,
				(mBounceDistance-this.mTopPanelHeight),
				TranslateAnimation.ABSOLUTE,
				0);
        
        translateUpAnimation.setInterpolator(new LinearInterpolator());
        final AnimationSet slideUpAnimation  = new AnimationSet(false);
        slideUpAnimation.addAnimation(translateUpAnimation);
        
        // fillBefore applies the starting offset before the slide begins, and fillAfter stays off
        // because slideDownAnimation takes over at the end.
        slideUpAnimation.setFillEnabled(true);
        slideUpAnimation.setFillBefore(true);
        slideUpAnimation.setFillAfter(false);
        slideUpAnimation.setDuration(ANIMATION_DURATION_BOUNCE_SLIDE_UP);
        
        slideUpAnimation.setAnimationListener(new AnimationListener()
        {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				mCurrentAnimation = slideUpAnimation;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Starting the drop replaces the finished rise on the view.
				DockBar.this.startAnimation(slideDownAnimation);
			}
        });
        
        
        this.startAnimation(slideUpAnimation);
   }
	
	
	/**
	 * Unlike hide, the end callback collapses the bar before making it GONE, so a later
	 * showAfterCollapse brings it back at the top panel height.
	 */
	public void hideAndCollapse()
	{
		final AnimationSet hideAnimation = new AnimationSet(false);
		hideAnimation.setInterpolator(new AccelerateInterpolator());
		hideAnimation.addAnimation(new AlphaAnimation(1, 0));
		hideAnimation.addAnimation(new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1));
		hideAnimation.setDuration(ANIMATION_DURATION_SHOW_HIDE);
		
		hideAnimation.setAnimationListener(new AnimationListener()
        {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				mCurrentAnimation = hideAnimation;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				setCollapsedState();
				setVisibility(GONE);
			}
        });
		startAnimation(hideAnimation);
	}
	
	/**
	 * Same fade and upward slide as show, built new with its own listener.
	 */
	public void showAfterCollapse()
	{
		setVisibility(VISIBLE);
		final AnimationSet showAnimation = new AnimationSet(false);
		showAnimation.setInterpolator(new AccelerateInterpolator());
		showAnimation.addAnimation(new AlphaAnimation(0, 1));
		showAnimation.addAnimation(new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0));
		showAnimation.setDuration(ANIMATION_DURATION_SHOW_HIDE);
		
		showAnimation.setAnimationListener(new AnimationListener()
        {
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				mCurrentAnimation = showAnimation;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation){}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				setVisibility(VISIBLE);
			}
        });
		startAnimation(showAnimation);
	}
	
	
	/**
	 * Commits the full height, then marks the bar opened and notifies with isAnimated true.
	 */
	private void setOpenedState()
	{
		setHeight(mContentHeight);
		mPosition = POSITION_OPENED;
		
		if (mDockBarListener != null) mDockBarListener.OnPositionChanged(POSITION_OPENED, true);
	}
	
	
	private int getTopOnScreen(View v)
	{
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return location[1];
	}
	
	/**
	 * False before any animation is recorded, and true only between the start and the end of the
	 * last recorded one.
	 */
	public boolean isAnimationInProgress()
	{
		return ((mCurrentAnimation!= null) && (mCurrentAnimation.hasStarted()) && (!mCurrentAnimation.hasEnded()));
	}
	
	/**
	 * On API level 7 the view's animation is cleared; on other levels mCurrentAnimation is
	 * cancelled, so an animation must have been recorded before this is called.
	 */
	public void cancelCurrentAnimation()
	{
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1)
		{
			clearAnimation();
		}
		else
		{
			mCurrentAnimation.cancel();
		}
	}
	
	/**
	 * Checks if the finger has scrolled beyond the threshold.
	 */
	private void checkForScrolled(float x, float y)
	{
	    // Once tracking has started, it stays on until up or cancel.
	    if (mTouchState != TOUCH_STATE_TRACKING)
	    {
	        final int xDiff = (int) Math.abs(x - mLastDownX);
	        final int yDiff = (int) Math.abs(y - mLastDownY);

	        final boolean yMoved = yDiff > mTouchSlop;

	        // Vertical movement must exceed both the slop and the horizontal movement: with a slop
	        // of 8, dy 10 and dx 4 start tracking, but dy 10 and dx 12 do not.
	        if (yMoved && yDiff > xDiff)
	        {
	        	// The offset is set to the height the view is about to gain, e.g. 700 for a
	        	// content height of 800 and a current height of 100.
	        	mTrackY = mContentHeight - getHeight();
	        	setHeight(mContentHeight);
	        	mTouchState = TOUCH_STATE_TRACKING;
	        	if (mDockBarListener != null) mDockBarListener.OnStartTracking();
	        }
	        else
	        {
	        	mTouchState = TOUCH_STATE_REST;
	        }
	    }
	}
	
	
	/**
	 * Whether the touch lies vertically within the list view on screen.
	 */
	 private boolean isListViewPointed(MotionEvent event)
	 {
		 boolean result = false;
		 if (mListView != null)
		 {
			 float topY = event.getRawY();
			 int top = getTopOnScreen(mListView);
			 int down = top + mListView.getHeight();
			 // The bounds are strict, so a touch exactly on the list's top or bottom edge counts
			 // as outside.
			 if ((top < topY) && (topY< down))
			 {
				 result = true;
			 }
		 }
		 return result;
	 }
	
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent event)
	 {
	 	// While an animation runs, every event is intercepted, so children get none and
	 	// onTouchEvent marks the gesture denied.
	 	if (!isAnimationInProgress())
	 	{
	 		float x = event.getX();
	 		float y = event.getY();
	 		final int action = event.getAction();
	 		switch (action)
	 		{
		 		case MotionEvent.ACTION_DOWN:
		 			// Only the down is fed to the tracker here; later moves reach it from
		 			// onTouchEvent while tracking.
		 			mVelocityTracker.addMovement(event);
		 			
		 			mIsListViewPointed = isListViewPointed(event);
		 			
		            mLastDownX = x;
			        mLastDownY = y;
			        
			        mLastDownHeight = mActualheight;
			        
			        mOffsetY = y;
		            
	                mTouchState = TOUCH_STATE_REST;
		            break;
		 		case MotionEvent.ACTION_MOVE :
		 			if (!mIsListViewPointed) checkForScrolled(x, y);
		 			break;
		 			
		 		case MotionEvent.ACTION_CANCEL :
		 		case MotionEvent.ACTION_UP :
		 			mTouchState = TOUCH_STATE_REST;
		            break;
	        
	 		}
	 	
	        // Events are taken from children only after checkForScrolled has switched to tracking.
	        return mTouchState != TOUCH_STATE_REST;
	 	}
	 	return true;
	 }
	 
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// During an animation the gesture is marked denied. Its later moves match no case, its up
		// or cancel fall into the empty branch, and the next down resets the state to REST.
		if (isAnimationInProgress()) mTouchState = TOUCH_STATE_DENIED;
		else if ((mTouchState == TOUCH_STATE_DENIED) && ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)))
		{
			// a denied gesture ends without any action
		}
		else
		{
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					mLastDownY = y;
					mLastDownHeight = mActualheight;
					
					mLastDownX = x;
					mOffsetY = y;
					mTouchState = TOUCH_STATE_REST;
					break;
					
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL:
					
					if (mTouchState == TOUCH_STATE_DENIED)
					{
						mTouchState = TOUCH_STATE_REST;
					}
					else
					{
						mVelocityTracker.computeCurrentVelocity();
						
						// getHeight minus the drag distance: a height of 800, y of 400 and
						// mOffsetY of 100 give 500.
						int actualY = (int)(getHeight() - y + mOffsetY);
						
		            	// A release at or below the collapsed height snaps collapsed, and one at
		            	// or above the full height snaps open.
		            	if (actualY <= mTopPanelHeight)
		            	{
		            		if (mLastDownHeight >= mTopPanelHeight+mTopAnchor)
		                	{
		                		mPositionBeforeCollapse = (int)mLastDownHeight;
		                	}
		                	
		            		setCollapsedState();
		            	}
		            	else if (actualY >= mContentHeight)
		            	{
		            		setOpenedState();
		            	}
		            	else
		            	{
		            		setHeight(actualY);
						
							float velocityY = mVelocityTracker.getVelocityY();
							// Fast flings decide by direction: the tracker reports upward motion
							// as negative, so a quick upward flick opens and a quick downward one
							// collapses.
							if (Math.abs(velocityY) > mSnapVelocity)
							{
								if (velocityY < 0)
								{
									open();
								}
								else
								{
									collapse();
								}
							}
							else
							{
								// Slow releases snap by the anchor: with a top panel of 100 and an
								// anchor of 200, a release at 220 (residual 120) moves to 300, one
								// at 180 (residual 80) collapses, and one at 350 stays where
								// dropped. With an anchor of 0, every slow release stays.
								int residual = actualY - mTopPanelHeight;
								if ((residual < mTopAnchor) && (residual >= (mTopAnchor/2)))//center
								{
									if (!isAnimationInProgress()) moveToPosition(mTopAnchor+mTopPanelHeight);
								}
								else if ((residual < mTopAnchor) && (residual < (mTopAnchor/2)))
								{
									if (!isAnimationInProgress())
									{
										collapse();
										
										if (mLastDownHeight >= mTopPanelHeight+mTopAnchor)
										{
											mPositionBeforeCollapse = (int)mLastDownHeight;
										}
									}
								}
								else 
								{
									mPosition = POSITION_REST;
									if (mDockBarListener != null) mDockBarListener.OnPositionChanged(POSITION_REST, false);
								}
							}
		            	}
						
						// OnStopTracking fires only if the gesture had started tracking.
						if (mTouchState == TOUCH_STATE_TRACKING)
						{
							mOffsetY = y - getHeight();
							
							if (mDockBarListener != null) mDockBarListener.OnStopTracking();
						}
						mTouchState = TOUCH_STATE_REST;
						
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mTouchState == TOUCH_STATE_REST)
					{
						checkForScrolled(x, y);
					}
					else if (mTouchState == TOUCH_STATE_TRACKING)
					{
						mVelocityTracker.addMovement(event);
						
						if (getHeight() != mContentHeight)
						{
							// While getHeight still shows the pre-drag height, the gap to full
							// height is added, so the offset continues from the value set when
							// tracking began.
							mTrackY = mContentHeight - getHeight() + (y - mOffsetY);
						}
						else
						{
							mTrackY = y - mOffsetY;
						}
					
						// 0 shows the bar fully open, and mContentHeight - mTopPanelHeight leaves
						// only the top panel.
						mTrackY = ensureRange(mTrackY, 0, mContentHeight-mTopPanelHeight);
			            invalidate();
					}
					break;
				}
			}
		return true;
	}

	/**
	 * OnPositionChanged takes one of the POSITION_ values. isAnimated is true from setOpenedState
	 * and the move end, and false from setCollapsedState and a drag left at rest. The tracking
	 * pair brackets a drag.
	 */
	public static interface DockBarListener
	{
		public abstract void OnPositionChanged(final int position, final boolean isAnimated);
		public abstract void OnStartTracking();
		public abstract void OnStopTracking();
	}
	
	public void setListener(DockBarListener dockBarListener)
	{
		this.mDockBarListener = dockBarListener;
	}
	
	/**
	 * Pixel distance above the top panel height, used by drag releases and by the check that
	 * records the height before a collapse.
	 */
	public void setTopAnchor(int topAnchor)
	{
		mTopAnchor = topAnchor;
	}
	
	/**
	 * Commits the top panel height, then marks the bar collapsed and notifies with isAnimated
	 * false.
	 */
	private void setCollapsedState()
	{
		setHeight(mTopPanelHeight);
		mPosition = POSITION_COLLAPSED;
		if (mDockBarListener != null) mDockBarListener.OnPositionChanged(POSITION_COLLAPSED, false);
	}
	
	private float ensureRange(float value, int min, int max)
	{
	    return Math.min(Math.max(value, min), max);
	}
	
	
	/**
	 * Scrolls the current list back to the first item after its headers; the instanceof check also
	 * rejects null.
	 */
	public void rewindCurrentListView()
	{
		if ((mListView != null) && (mListView instanceof ListView))
		{
			((ListView) mListView).setSelectionAfterHeaderView();
		}
	}
	

	/**
	 * Estimates release speed from raw screen Y samples gathered during one drag.
	 * computeCurrentVelocity consumes the samples, so each drag starts a new list.
	 */
	class DockBarVelocityTracker
	{
		/**
		 * -1 until the second sample sets a direction.
		 */
		private int mDirection = -1;
		private final int DIRECTION_UP = 0;
		private final int DIRECTION_DOWN = 1;
		
		private float mVelocityY;
		
		private SimpleMotionEvent mPrevEvent;
		private List<SimpleMotionEvent> mEventList = null;
		
		
		
		public void addMovement(final MotionEvent event)
		{
			if (mEventList == null)
			{
				mEventList = new ArrayList<SimpleMotionEvent>();
				
				mDirection = -1;
			}
						
			// A reversal clears earlier samples, so only movement in the latest direction counts;
			// an unchanged Y counts as downward.
			if (mEventList.size() > 0)
			{
				mPrevEvent = mEventList.get(mEventList.size()-1);
						
				//keep only the events of the current direction
				if (mPrevEvent.y > event.getRawY())//up
				{
					if (mDirection == DIRECTION_DOWN) mEventList.clear();//direction changed - start over
					mDirection = DIRECTION_UP;
				}
				else //down
				{
					if (mDirection == DIRECTION_UP) mEventList.clear();//direction changed - start over
					mDirection = DIRECTION_DOWN;
				}
			}
			
			// Raw screen Y is used because the view's own coordinates shift when it is resized
			// during a drag.
			mEventList.add(new SimpleMotionEvent(event.getRawY(), event.getEventTime()));
		}
		
		
		/**
		 * Speeds between neighbouring samples, in px per second, are blended: each new speed is
		 * added to the running value and scaled by 0.3, so 1000 then 2000 gives 900. A two-sample
		 * list is doubled, and the sign comes from the direction, negative for upward.
		 */
		public void computeCurrentVelocity()
		{
			// With no samples, the earlier result stays in mVelocityY.
			if ((mEventList == null) || (mEventList.size() == 0)) return;
			
			
			mVelocityY = 0;
			
			final int cnt = mEventList.size();
			for (int i=1; i<cnt;++i)
			{
				float offsetY = mEventList.get(i).y - mEventList.get(i-1).y;
				long offsetT = mEventList.get(i).time - mEventList.get(i-1).time;
				
				if (offsetY != 0)
				{
					float speed = ((offsetY/offsetT)*1000);
					
					if (mVelocityY != 0) speed = (mVelocityY + speed)*0.3f;
					mVelocityY = speed;
				}
			}
			
			if (mEventList.size() == 2) mVelocityY *= 2;
			
			mVelocityY = Math.abs(mVelocityY);
			mVelocityY = (mDirection == DIRECTION_UP) ? -mVelocityY : mVelocityY;
			
			// Dropping the list makes the next addMovement start fresh and reset the direction.
			mEventList = null;
		}
		
		public float getVelocityY() {return mVelocityY;}
		
		/**
		 * One sample: raw screen Y and event time in milliseconds.
		 */
		private class SimpleMotionEvent
		{
			
			float y;
			long time;
			
			SimpleMotionEvent(final float y, final long time)
			{
				this.y = y;
				this.time = time;
			}
		}
		
	}
}
