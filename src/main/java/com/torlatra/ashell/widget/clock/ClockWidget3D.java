/*
 * Three-dimensional clock widget. init builds a translucent OpenGL ES 2.0 surface driven by the
 * scene Renderer and wraps it in a FrameLayout, which becomes the widget's view. A touch listener
 * records where each touch went down, and the click handler reuses that point: taps near the
 * bottom edge go to the buy listener, and the renderer is asked to pick the object there. Picking
 * the hours or minutes page launches the system clock. Frame snapshots from the renderer become
 * the layout's background, so hiding the surface in drawing-cache mode leaves the last frame
 * visible.
 */
package com.torlatra.ashell.widget.clock;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.widget.clock.scene.Renderer;

import rajawali.BaseObject3D;
import rajawali.util.OnObjectPickedListener;

@TargetApi(8)
public class ClockWidget3D extends ClockWidget {

    private GLSurfaceView mSurfaceView = null;
    private FrameLayout mView = null;
    private Renderer mRenderer;
    /**
     * True while the surface is hidden and the cached bitmap shows through as the background.
     */
    private boolean mIsDrawingCache;
    private Bitmap mCacheBitmap;
    /**
     * Position of the last ACTION_DOWN in view pixels, kept for the click handler that fires after
     * the finger lifts.
     */
    private float mDownX;
    private float mDownY;

    public ClockWidget3D(Context context) {
        super(context);
    }

    /**
     * Does nothing until init has created the view; the other lifecycle and visibility overrides
     * guard the same way.
     */
    @Override
    public void update() {
        if ( mView != null ) {
            mRenderer.update();
        }
    }

    /**
     * Reached only through runOnUiThread, because it changes the view; it copies the renderer's
     * latest snapshot into the layout background.
     */
    private void updateCache() {
        mCacheBitmap = mRenderer.getCacheBitmap();
        mView.setBackgroundDrawable(new BitmapDrawable(mCacheBitmap));
    }

    @Override
    public Bitmap getDrawingCache() {
        return mCacheBitmap;
    }

    @Override
    public void init() {
        super.init();

        mSurfaceView = new GLSurfaceView(mContext);
        mSurfaceView.setEGLContextClientVersion(2);
        // Eight bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil.
        // Together with the translucent holder format, the alpha channel lets content behind the
        // widget show through.
        mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mRenderer = new Renderer(mContext);
        mRenderer.setSurfaceView(mSurfaceView);
        // The pick result is posted to the UI thread before the activity starts. Only the two page
        // names match, so a pick on the sky plane does nothing.
        mRenderer.setOnObjectPickedListener(new OnObjectPickedListener() {
            @Override
            public void onObjectPicked(BaseObject3D object) {
                if ( object.getName().equals("Minutes") || object.getName().equals("Hours") ) {
                    Launcher.sLauncher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startSystemClockActivity();
                        }
                    });
                }
            }
        });
        // The snapshot callback comes from the renderer's draw loop, so the background update is
        // posted to the UI thread.
        mRenderer.setOnCacheUpdateListener(new Renderer.OnCacheUpdateListener() {
            @Override
            public void onCacheUpdated(Bitmap bitmap) {
                Launcher.sLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCache();
                    }
                });
            }
        });
        // GLSurfaceView needs the context version and config chooser to be set before setRenderer,
        // which is why this call comes last.
        mSurfaceView.setRenderer(mRenderer);

        mView = new FrameLayout(mContext);
        mView.addView(mSurfaceView);

        // Returns false so the event still reaches the click listener below.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
                    mDownX = motionEvent.getX();
                    mDownY = motionEvent.getY();
                }
                return false;
            }
        });

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bottom 90 pixels act as the buy strip: in a 300-pixel-tall view, a touch at
                // y 250 is past 210 and calls the buy listener. The buy listener must be set
                // before such a tap, and the pick request still runs afterwards.
                if ( mDownY > mView.getHeight() - 90 ) {
                    mBuyClickListener.onClick(mView);
                }

                // Returns nothing; any hit arrives later through the picked listener set in init.
                mRenderer.getObjectAt(mDownX, mDownY);
            }
        });

        mIsDrawingCache = false;
    }

    @Override
    public void resume() {
        if ( mView != null ) {
            mSurfaceView.onResume();
        }
    }

    @Override
    public void bounceOnDrop() {
        if ( mView != null ) {
            mRenderer.bouncePages();
        }
    }

    @Override
    public void pause() {
        if ( mView != null ) {
            mSurfaceView.onPause();
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void hide() {
        if ( mView != null ) {
            mView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        if ( mView != null ) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void disableDrawingCache() {
        if ( mView != null ) {
            if ( mIsDrawingCache ) {
                mSurfaceView.setVisibility(View.VISIBLE);
                mIsDrawingCache = false;
            }
        }
    }

    @Override
    public void enableDrawingCache() {
        if ( mView != null ) {
            if ( !mIsDrawingCache ) {
                // GONE removes the surface so the FrameLayout background, which holds the last
                // snapshot, is what shows. The flag keeps repeated calls from toggling it again.
                mSurfaceView.setVisibility(View.GONE);
                mIsDrawingCache = true;
            }
        }
    }

}
