/*
 * Draws drawables into new bitmaps. createIconThumbnail fits an icon into a square of the system
 * icon size through drawIcon, and LauncherModel also uses drawIcon to flatten icons for storage.
 */
package com.torlatra.ashell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Icon helpers of the launcher.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * The icon drawn at the system's launcher icon size, keeping its proportions; an icon of that
     * size already is returned as it is.
     */
    public static Drawable createIconThumbnail(Drawable icon, Context context) {
        int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        if (width == size && height == size) {
            return icon;
        }
        // A drawable without an intrinsic size is drawn over the whole square.
        if (width <= 0 || height <= 0) {
            width = size;
            height = size;
        }
        // The longer side fills the square and the other side keeps the ratio, centred. For size
        // 48 and a 96 x 48 icon, ratio 2 gives w 48 and h 24, so the rectangle runs from 0,12 to
        // 48,36.
        float ratio = (float) width / height;
        int w = ratio >= 1 ? size : (int) (size * ratio);
        int h = ratio >= 1 ? (int) (size / ratio) : size;
        return new BitmapDrawable(context.getResources(),
                drawIcon(icon, size, size, new Rect((size - w) / 2, (size - h) / 2, (size + w) / 2, (size + h) / 2)));
    }

    /**
     * A width x height bitmap with the icon drawn into the given rectangle; the icon's own bounds
     * are left as they were.
     */
    public static Bitmap drawIcon(Drawable icon, int width, int height, Rect into) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds are restored after drawing, so a drawable shared with views keeps its own
        // size.
        Rect old = icon.copyBounds();
        icon.setBounds(into);
        icon.draw(new Canvas(bitmap));
        icon.setBounds(old);
        return bitmap;
    }
}
