/*
 * A Robolectric shadow that keeps one wallpaper bitmap in a static field, shared by every
 * WallpaperManager instance. The three setters decode or take a bitmap and pass it to set(), which
 * stores it and broadcasts the change. getDrawable wraps whatever is stored, and the @Resetter
 * clears it between tests.
 */
package com.torlatra.ashell.host;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;

/**
 * Plays Android's part for the system wallpaper where Robolectric 4.18.1's own shadow does not
 * load on SDK 35: it keeps the wallpaper set, gives it back, and broadcasts the change as the
 * system does.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerSdk35 {

    private static Bitmap sWallpaper;

    @Resetter
    public static void reset() {
        sWallpaper = null;
    }

    private static void set(Bitmap bitmap) {
        sWallpaper = bitmap;
        // The bitmap is stored before the broadcast is sent, so a receiver that calls getDrawable
        // sees the new wallpaper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    }

    /**
     * BitmapFactory gives null for a stream it cannot decode, so a bad stream clears the wallpaper
     * and still sends the broadcast.
     */
    @Implementation
    protected void setStream(InputStream stream) {
        set(BitmapFactory.decodeStream(stream));
    }

    @Implementation
    protected void setResource(int resid) {
        set(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resid));
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        set(bitmap);
    }

    @Implementation
    protected Drawable getDrawable() {
        // A new BitmapDrawable is made on each call, but every one wraps the same stored bitmap. A
        // null wallpaper gives a null drawable.
        return sWallpaper == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), sWallpaper);
    }
}
