/*
 * Describes one wallpaper choice, either a drawable resource or an image file path, with an
 * optional thumbnail bitmap and thumbnail path supplied by the caller. getBitmap loads the full
 * image on each call from whichever source the type names.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class Wallpaper {
	public static final int TYPE_RESOURCE = 0;
	public static final int TYPE_SDCARD = 1;
	public static final int TYPE_ADD = 2;
	private Bitmap mThumb;
	private int mResourceId;
	private String mSourcePath;
	private int mType;
	private int mHash;
	private String mThumbPath;
	
	public Wallpaper(String path, Bitmap b) {
		mThumb = b;
		mSourcePath = path;
		mType = TYPE_SDCARD;
	}

	public Wallpaper(int id, Bitmap b) {
		mThumb = b;
		mResourceId = id;
		mType = TYPE_RESOURCE;
	}
	
	public Wallpaper(String path, String thumbPath, Bitmap b) {
		mSourcePath = path;
		mThumbPath = thumbPath;
		mThumb = b;
		mType = TYPE_SDCARD;
	}

	/**
	 * Used for entries with no image source, such as TYPE_ADD; getBitmap then returns null.
	 */
	public Wallpaper(int type) {
		mType = type;
	}

	public Bitmap getBitmap(Context context) {
		Bitmap result = null;
		if (mType == TYPE_RESOURCE) {
			// The resource must be a bitmap drawable, or the cast throws.
			result = ((BitmapDrawable) context.getResources().getDrawable(
					mResourceId)).getBitmap();
		} else if (mType == TYPE_SDCARD) {
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
			result = BitmapFactory.decodeFile(mSourcePath);
		}
		return result;
	}

	public Bitmap getThumb() {
		return mThumb;
	}

	public void setThumb(Bitmap thumb) {
		mThumb = thumb;
	}

	public String getSourcePath() {
		return mSourcePath;
	}

	public void setSourcePath(String sourcePath) {
		mSourcePath = sourcePath;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public void setResourceId(int resourceId) {
		mResourceId = resourceId;
	}

	public int getType() {
		return mType;
	}

	public int getHash() {
		return mHash;
	}

	public void setHash(int hash) {
		mHash = hash;
	}

	public String getThumbPath() {
		return mThumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.mThumbPath = thumbPath;
	}
}
