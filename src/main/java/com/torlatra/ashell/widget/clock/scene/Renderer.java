/*
 * Draws the clock scene: a sky plane and two flip pages loaded from an OBJ resource, each textured
 * with images from TextureGenerationHelper. update turns the hours page when the count of hours
 * since the epoch changes and the minutes page otherwise, and the end of an hours turn starts a
 * minutes turn. Texture swaps are queued onto the GL thread midway through each turn. After a
 * minutes turn ends, the next drawn frame is read back into a bitmap and handed to the cache
 * listener. Picking uses a color picker over the three registered objects.
 */
package com.torlatra.ashell.widget.clock.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torlatra.ashell.R;
import com.torlatra.common.util.RendererUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.animation.Animation3D;
import rajawali.animation.Animation3DListener;
import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureManager;
import rajawali.parser.ObjParser;
import rajawali.renderer.RajawaliRenderer;
import rajawali.util.ObjectColorPicker;
import rajawali.util.OnObjectPickedListener;

public class Renderer extends RajawaliRenderer {

    private Context mContext;
    private BaseObject3D mHoursPage;
    private BaseObject3D mMinutesPage;
    private TextureManager.TextureInfo mMinutesTexture;
    private TextureManager.TextureInfo mHoursTexture;
    private BaseObject3D mSkyPlane;
    private TextureManager.TextureInfo mSkyTexture;
    /**
     * -1 never equals a real hour count, so the first update after setup always turns the hours
     * page.
     */
    private long mLastHour = -1;
    private OnCacheUpdateListener mCacheUpdateListener;

    public interface OnCacheUpdateListener {
        public void onCacheUpdated(Bitmap cacheBitmap);
    }

    /**
     * Stays false until onSurfaceCreated has finished, so update ignores calls that come earlier.
     */
    private boolean mSceneInitialized;
    private PageTurnAnimation mTurnHoursPageAnimation;
    private PageTurnAnimation mTurnMinutesPageAnimation;
    private OnObjectPickedListener mObjectPickedListener;
    private TextureGenerationHelper mTextureGenerationHelper;
    private PagesBounceAnimation mPagesBounceAnimation;
    private Bitmap mCacheBitmap;
    /**
     * Starts true so that the first drawn frame is cached; the end of each minutes turn sets it
     * again.
     */
    private boolean mReadyToCache = true;
    private ObjectColorPicker mPicker;

    public Renderer(Context context) {
        super(context);

        setFrameRate(20);
        mContext = context;
        mClearChildren = false;
    }

    /**
     * The bounce animation is built in onSurfaceCreated, so this needs the surface to have been
     * created first.
     */
    public void bouncePages() {
        mPagesBounceAnimation.start();
    }

    public void update() {
        if ( mSceneInitialized ) {
            // Whole hours since the epoch: 7,200,000 ms divided by 60,000 gives 120 minutes, and
            // dividing by 60 gives 2.
            long currentHour = System.currentTimeMillis() / (60 * 1000) / 60;

            // On a new hour, the sky texture is regenerated at once, while the minutes page
            // follows when the hours turn ends.
            if ( mLastHour != currentHour ) {
                mTurnHoursPageAnimation.start();
                mLastHour = currentHour;
                mTextureManager.updateTexture(mSkyTexture, mTextureGenerationHelper.generateSkyTexture());
            }
            else {
                mTurnMinutesPageAnimation.start();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        super.onDrawFrame(glUnused);

        // The readback happens once and then the flag is cleared, so frames are not read back
        // every time. The listener runs on the GL thread, which is why ClockWidget3D hands the
        // work to the UI thread.
        if ( mReadyToCache ) {
            updateCache();
            if ( mCacheUpdateListener != null ) {
                mCacheUpdateListener.onCacheUpdated(mCacheBitmap);
            }

            mReadyToCache = false;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // The scene is built only once, while textures are reloaded on every surface creation,
        // since GL textures belong to the context that made them.
        if ( mSceneInitialized == false ) {

            mPicker = new ObjectColorPicker(this);
            // Applies a listener that was set before the picker existed.
            mPicker.setOnObjectPickedListener(mObjectPickedListener);

            ObjParser objParser = new ObjParser(mContext.getResources(), mTextureManager, R.raw.clock_widget_scene);
            objParser.parse();

            // These names must match the objects in the OBJ file; "Hours" and "Minutes" are also
            // the names ClockWidget3D checks on a pick.
            mSkyPlane = objParser.getParsedObject().getChildByName("Sky");
            mSkyPlane.setPosition(0, -0.2f, 1.7f);
            mPicker.registerObject(mSkyPlane);
            addChild(mSkyPlane);

            mHoursPage = objParser.getParsedObject().getChildByName("Hours");
            mHoursPage.setPosition(-0.85f, 0.3f, 1.3f);
            mPicker.registerObject(mHoursPage);
            addChild(mHoursPage);

            mMinutesPage = objParser.getParsedObject().getChildByName("Minutes");
            mMinutesPage.setPosition(0.85f, 0.3f, 1.3f);
            mPicker.registerObject(mMinutesPage);
            addChild(mMinutesPage);

            mCamera.setZ(-1.125f);

            mTextureGenerationHelper = new TextureGenerationHelper(mContext);

            // Needs the two pages assigned above, because the animations capture them.
            createAnimations();

            startRendering();
        }

        mHoursTexture = mTextureManager.addTexture(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_widget_hours_texture));
        mHoursPage.setMaterial(new SimpleMaterial(), false);
        mHoursPage.addTexture(mHoursTexture);

        mMinutesTexture = mTextureManager.addTexture(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_widget_minutes_texture));
        mMinutesPage.setMaterial(new SimpleMaterial(), false);
        mMinutesPage.addTexture(mMinutesTexture);

        mSkyTexture = mTextureManager.addTexture(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_widget_sky_texture));
        mSkyPlane.setMaterial(new SimpleMaterial(), false);
        mSkyPlane.addTexture(mSkyTexture);

        // fill the textures with the generated clock and sky images
        mTextureManager.updateTexture(mMinutesTexture, mTextureGenerationHelper.generateMinutesTexture());
        mTextureManager.updateTexture(mHoursTexture, mTextureGenerationHelper.generateHoursTexture());
        mTextureManager.updateTexture(mSkyTexture, mTextureGenerationHelper.generateSkyTexture());

        mSceneInitialized = true;
    }

    private void createAnimations() {
        mTurnMinutesPageAnimation = new PageTurnAnimation(mMinutesPage);
        mTurnMinutesPageAnimation.setTextureNeedsToChangeListener(new PageTurnAnimation.OnTextureChangeListener() {
            @Override
            public void onTextureChange(final BaseObject3D object) {
                // The texture-change callback comes from the animation; queueEvent moves the
                // texture upload onto the GL thread, where the texture manager can use the
                // context.
                mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mTextureManager.updateTexture(mMinutesTexture, mTextureGenerationHelper.generateMinutesTexture());
                    }
                });
            }
        });

        mTurnMinutesPageAnimation.setAnimationListener(new Animation3DListener() {
            @Override
            public void onAnimationStart(Animation3D animation) {

            }

            @Override
            public void onAnimationRepeat(Animation3D animation) {

            }

            @Override
            public void onAnimationEnd(Animation3D animation) {
                // Marks the cache as stale, so the next onDrawFrame snapshots the page at rest
                // after its flip.
                mReadyToCache = true;
            }
        });

        mTurnHoursPageAnimation = new PageTurnAnimation(mHoursPage);
        mTurnHoursPageAnimation.setTextureNeedsToChangeListener(new PageTurnAnimation.OnTextureChangeListener() {
            @Override
            public void onTextureChange(final BaseObject3D object) {
                mSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mTextureManager.updateTexture(mHoursTexture, mTextureGenerationHelper.generateHoursTexture());
                    }
                });
            }
        });
        mTurnHoursPageAnimation.setAnimationListener(new Animation3DListener() {
            @Override
            public void onAnimationStart(Animation3D animation) {

            }

            @Override
            public void onAnimationRepeat(Animation3D animation) {

            }

            @Override
            public void onAnimationEnd(Animation3D animation) {
                // Chaining the turns means an hour change refreshes the minutes page too, and its
                // end then triggers the cache update.
                mTurnMinutesPageAnimation.start();
            }
        });

        mPagesBounceAnimation = new PagesBounceAnimation(mHoursPage, mMinutesPage);
    }

    // Reads the current GL frame into a bitmap; must be called on the GL thread
    public void updateCache() {
        mCacheBitmap = RendererUtils.getGLBitmapInGLThread(mSurfaceView.getWidth(), mSurfaceView.getHeight());
    }

    public Bitmap getCacheBitmap() {
        return mCacheBitmap;
    }

    /**
     * May be called before the picker exists; the listener is kept and handed over in
     * onSurfaceCreated.
     */
    public void setOnObjectPickedListener(OnObjectPickedListener objectPickedListener) {
        mObjectPickedListener = objectPickedListener;
        if ( mPicker != null ) {
            mPicker.setOnObjectPickedListener(mObjectPickedListener);
        }
    }

    public void setOnCacheUpdateListener(OnCacheUpdateListener cacheUpdateListener) {
        mCacheUpdateListener = cacheUpdateListener;
    }

    /**
     * Needs the picker from onSurfaceCreated; a hit is reported through the picked listener, not
     * returned.
     */
    public void getObjectAt(float x, float y) {
        mPicker.getObjectAt(x, y);
    }

}
