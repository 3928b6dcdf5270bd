/*
 * Keeps one shared, ordered list of wallpaper choices and applies, saves, finds and removes them
 * through the system WallpaperManager. loadWallpapers must run first: it rebuilds mWallpapers, and
 * every other list method indexes into that list, so positions handed out earlier go stale after a
 * reload. Saved wallpapers live as PNG data with a .png_ suffix in an aShell/Wallpapers folder on
 * external storage. Each saved wallpaper is paired with a square _small thumbnail.
 * getSystemWallpaper fills mCurrentWallpaper, which saveWallpaper and getWallpaperPosition then
 * read.
 */
package com.torlatra.ashell;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Toast;

import com.torlatra.ashell.dockbar.Wallpaper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class WallpaperProvider {
	public static final int WALLPAPER_NEW = -1;
	
	/**
	 * Created lazily by getInstance; the private constructor makes every caller share this one
	 * instance.
	 */
	private static WallpaperProvider mInstance = null;
	
	private WallpaperManager mWPManager = null; 
	private Bitmap mCurrentWallpaper = null;
	private File mDirectory = null;
	
	/**
	 * Last position passed to setSystemWallpaper; -1 until then.
	 */
	private Integer mCurrentPosition = -1;
	private ArrayList<Wallpaper> mWallpapers = null; 
	
	/**
	 * Set to true by setSystemWallpaper and never reset in this class, so clearing it is up to
	 * whoever reads it.
	 */
	public boolean withoutNotification = false;
	
	private WallpaperProvider() {
		mDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + 
				"aShell" + File.separator + 
				"Wallpapers"
				);
		
		// Creates the folder and its parents if missing, so later writes into mDirectory find it.
		mDirectory.mkdirs();
	}
	
	public static WallpaperProvider getInstance() {
		if (mInstance == null)
		{
			mInstance = new WallpaperProvider();
		}
		
		return mInstance;		
	}
	
	/**
	 * Appends an underscore to every name ending in .png, so abc.png becomes abc.png_ and
	 * abc_small.png becomes abc_small.png_. Names already ending in .png_ do not end in .png, so
	 * repeated calls leave them alone.
	 */
	private void renameWallpapers() {
		//renaming old names
		File directory = new File(Environment.getExternalStorageDirectory() + File.separator
				+ "aShell" + File.separator + "Wallpapers");
		if (directory.isDirectory()) {
			List<File> files = Arrays.asList(directory.listFiles());
			Iterator<File> it = files.iterator();
			while (it.hasNext()) {
				File f = it.next();
				if (f.getName().endsWith(".png")) {
					StringBuilder sb = new StringBuilder(f.getPath());
					sb.append('_');
					f.renameTo(new File(sb.toString()));
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from scratch. The TYPE_ADD entry always sits at index 0, then visible
	 * bundled drawables in array order, then stored files.
	 */
	public void loadWallpapers(Activity context)
	{		
		// Each call replaces the list, so indices from an earlier load no longer apply.
		mWallpapers = new ArrayList<Wallpaper>();
		mWallpapers.add(new Wallpaper(Wallpaper.TYPE_ADD));
		
		// load wallpapers
		
		{
			Resources res = context.getResources();
		    String packageName = context.getApplication().getPackageName();
		    
			String[] wallpapers = res.getStringArray(R.array.wallpapers);
			String[] hidden = SettingsHelper.getHiddenWallpapers(context);
			
			for (String wallpaper : wallpapers)
			{
				boolean isHidden = false;
				// Hidden names are matched exactly against the array entries.
				for (String name : hidden)
					if (wallpaper.equals(name))
					{
						isHidden = true;
						break;
					}
				
				if (isHidden)
					continue;
				
				// A bundled entry needs both a drawable named as in the array and one with _small
				// appended, for example beach and beach_small. If either is missing, the entry is
				// skipped.
				int imageId = res.getIdentifier(wallpaper, "drawable", packageName  );
				if (imageId == 0)
					continue;
				
				int thumbId = res.getIdentifier(wallpaper + "_small", "drawable", packageName );
				if (thumbId == 0)
					continue;
				
				Wallpaper wp = new Wallpaper(imageId, ((BitmapDrawable) res.getDrawable(thumbId)).getBitmap());
				mWallpapers.add(wp);
			}
			
		}
		
		// Without mounted external storage, the list stops after the add entry and the bundled
		// wallpapers.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}

		int thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_item_height);
		
		File directory = new File(Environment.getExternalStorageDirectory() + File.separator
				+ "aShell" + File.separator + "Wallpapers");
		
		if (directory.isDirectory()) 
		{
			// renaming old names
			renameWallpapers();
				
			// Listed after renaming, so every name already carries the .png_ suffix. The
			// comparator puts older files first, so newer files land later in the list.
			List<File> files = Arrays.asList(directory.listFiles());
			Collections.sort(files, new Comparator<File>() {
				public int compare(File object1, File object2) {
					return object2.lastModified() < object1.lastModified() ? 1
							: object2.lastModified() == object1.lastModified() ? 0
									: -1;
				}
			});
			Iterator<File> it = files.iterator();
			while (it.hasNext()) {
				// A failure for one file, in decoding or in writing its thumbnail, only drops that
				// file; the loop goes on with the next.
				try {
					File f = it.next();
					// Thumbnails are paired with their full image below, not listed on their own.
					if (f.getName().endsWith("_small.png_")) {
						continue;
					}

					StringBuilder sb = new StringBuilder(f.getName());
					// abc.png_ becomes abc_small.png_. A name without .png_ makes lastIndexOf
					// return -1, so insert throws and the catch skips that file.
					sb.insert(sb.lastIndexOf(".png_"), "_small");

					Bitmap bmp = null;
					File smallPicture = new File(mDirectory, sb.toString());
					// An existing thumbnail is reused; otherwise one is built and written so the
					// next load can decode it directly.
					if (smallPicture.exists()) {
						bmp = BitmapFactory.decodeFile(smallPicture
								.getAbsolutePath());
					} else {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode only fills outWidth and outHeight, without keeping
						// pixels, so the shorter side can pick a sample size.
						options.inJustDecodeBounds = true;
						
						bmp = BitmapFactory.decodeFile(f.getAbsolutePath(),
								options);
						options.inJustDecodeBounds = false;
						
						if (options.outWidth > options.outHeight) {
							// The sample size is the shorter side divided by the thumbnail height,
							// minus one. For a 1920x1080 image and a height of 100, that is 1080 /
							// 100 - 1 = 9.
							options.inSampleSize = (options.outHeight / thumbnailHeight) - 1;
						} else {
							options.inSampleSize = (options.outWidth / thumbnailHeight) - 1;
						}
						
						bmp = BitmapFactory.decodeFile(f.getAbsolutePath(),
								options);
						
						// Cropped to a centered square and scaled to the item width before being
						// saved as the thumbnail.
						bmp = resizeAndCrop(context, bmp);
						
						FileOutputStream out = new FileOutputStream(smallPicture);
						bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					}

					mWallpapers.add(new Wallpaper(f.getAbsolutePath(),
							smallPicture.getAbsolutePath(), bmp));
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	/**
	 * Returns the position last recorded by setSystemWallpaper, or -1 before any call.
	 */
	public int getCurrentWallpaperPosition() 
	{	
		if (mCurrentPosition != null)
			return mCurrentPosition;
		
		return 1;
	}
	
	/**
	 * The position is recorded even if applying fails. TYPE_SDCARD entries are applied from their
	 * source file, TYPE_RESOURCE from their resource id, and other types change only the position.
	 */
	public void setSystemWallpaper(Context context, int position) 
	{
		mCurrentPosition = position;
		// The change broadcast that follows is the launcher's own, not a new wallpaper to save.
		withoutNotification = true;
		
		// Needs loadWallpapers to have filled the list and the position to be in range; otherwise
		// get throws before the system wallpaper changes.
		Wallpaper wp = mWallpapers.get(position);
		WallpaperManager wpm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
		
		if (wp.getType() == Wallpaper.TYPE_SDCARD)
		{
			try {						
				FileInputStream in = new FileInputStream(wp.getSourcePath());
				// setStream reads the stream before it is closed; any failure is printed and
				// swallowed.
				wpm.setStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		else if (wp.getType() == Wallpaper.TYPE_RESOURCE)
		{
			try {		
				wpm.setResource(wp.getResourceId());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the index of the stored file matching the current system wallpaper, or -1. Only
	 * TYPE_SDCARD entries can match.
	 */
	public int getWallpaperPosition(Context context) 
	{		
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast toast = Toast.makeText(context, R.string.sdCardNotFound, Toast.LENGTH_LONG);
		    toast.show();
		    return -1;
		}

		// A missing or unreadable folder gives null here, so no stored file can match.
		if (mDirectory.listFiles() == null)
			return -1;
		
		if (getSystemWallpaper(context))
		{
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();  
			// Re-encodes the system wallpaper with the same PNG call and quality that
			// saveWallpaper uses for its files, so a saved copy can match byte for byte.
			mCurrentWallpaper.compress(Bitmap.CompressFormat.PNG, 100, bStream);
				
			Iterator<Wallpaper>  itr = mWallpapers.iterator();
			while (itr.hasNext())
			{
				Wallpaper wp = itr.next();
				if (wp.getType() != Wallpaper.TYPE_SDCARD)
					continue;
				
				// A length mismatch rules a file out cheaply, before any hashing.
				if (bStream.size() != new File(wp.getSourcePath()).length())
					continue;
				
				try
				{
				   // digest() resets the MessageDigest, so the same instance can hash the stored
				   // file next.
				   MessageDigest md = MessageDigest.getInstance("MD5");
				   byte currentWallpaperDigest[] = md.digest(bStream.toByteArray());
				
				   // read stored wallpaper file
				   
				   FileInputStream instream = new FileInputStream(wp.getSourcePath());
				   byte wallpaperBuffer[] = new byte[(int) new File(wp.getSourcePath()).length()];
				   instream.read(wallpaperBuffer);
				   instream.close();
				   
				   byte digest[] = md.digest(wallpaperBuffer);
				   
				   // The returned index counts the add entry at 0, like every other position in
				   // the list.
				   if (Arrays.equals(currentWallpaperDigest, digest))
					   return mWallpapers.indexOf(wp);
				}
				catch(Exception e)
				{
					// An error reading or hashing one file ends the search with -1 rather than
					// trying the remaining entries.
					return -1;
				}
			}
		}			
		
		return -1;
	}
	
	public void moveToLast(int position)
	{
		// Appending first leaves the original index unchanged, so the remove takes out the old
		// slot. For example, [A, B, C] with position 0 becomes [A, B, C, A] and then [B, C, A].
		mWallpapers.add(mWallpapers.get(position));
		mWallpapers.remove(position);		
	}
	
	public ArrayList<Wallpaper> getWallpapers()
	{
		// Returns the live list, so changes made by the caller affect every later position lookup.
		return mWallpapers;
	}

	public Wallpaper getWallpaper(int position)
	{
		return mWallpapers.get(position);
	}

	public void saveWallpaper(Context context) throws IOException {
		// Nothing is written when the system wallpaper gives no bitmap.
		if (getSystemWallpaper(context)) {
			String uuid = UUID.randomUUID().toString();
			
			// The .png_ suffix and the _small thumbnail name follow the scheme loadWallpapers
			// reads back.
			File file = new File(mDirectory, uuid + ".png_");
			FileOutputStream out = new FileOutputStream(file);
			mCurrentWallpaper.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			
			// An IOException from either write propagates. If the thumbnail write fails, the full
			// image stays on disk and the list is unchanged.
			File smallFile = new File(mDirectory, uuid + "_small.png_");
			Bitmap currentWallpaperSmall = resizeAndCrop(context, mCurrentWallpaper);
			
			out = new FileOutputStream(smallFile);
			currentWallpaperSmall.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			// Appended at the end, which is also where a reload places the newest file.
			mWallpapers.add(new Wallpaper(file.getAbsolutePath(), smallFile.getAbsolutePath(), currentWallpaperSmall));
		}
	}

	/**
	 * A TYPE_SDCARD entry leaves the list only if its source file was deleted. A TYPE_RESOURCE
	 * entry is recorded as hidden so loadWallpapers skips it. Returns false for other types or on
	 * any exception.
	 */
	public boolean removeWallpaper(Context context, int position) {
		try {
			Wallpaper wp = mWallpapers.get(position);
			if (wp.getType() == Wallpaper.TYPE_SDCARD)
			{
				// The thumbnail is deleted only after the source file is gone, and its own result
				// is ignored. If the source cannot be deleted, the entry stays and false is
				// returned.
				if (new File(wp.getSourcePath()).delete() == true) {
					File f = new File(wp.getThumbPath());
					if (f != null)
						f.delete();
					
					mWallpapers.remove(position);
					return true;
				}
			}
			else if (wp.getType() == Wallpaper.TYPE_RESOURCE)
			{
				// The hidden name is the resource entry name, which is what loadWallpapers
				// compares against the wallpapers array.
				SettingsHelper.setHiddenWallpaper(context, context.getResources().getResourceEntryName(wp.getResourceId()));
				mWallpapers.remove(position);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	private boolean getSystemWallpaper(Context context)
	{
		// Stores the bitmap in mCurrentWallpaper, shared with saveWallpaper and
		// getWallpaperPosition. The cast requires the system drawable to be a BitmapDrawable.
		mWPManager = WallpaperManager.getInstance(context);
		BitmapDrawable drawable = (BitmapDrawable) mWPManager.getDrawable();
		mCurrentWallpaper = drawable.getBitmap();
		if (mCurrentWallpaper != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Crops the center square and scales it to the wallpaper_item_width dimension. A 1920x1080
	 * bitmap gets x = 420 and size 1080; with a width of 96 pixels the scale is 96 / 1080, giving
	 * a 96x96 result.
	 */
	private synchronized Bitmap resizeAndCrop(Context context, Bitmap bitmap) {
		int x = 0, y = 0, size;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			x = (bitmap.getWidth() - bitmap.getHeight()) / 2;
			size = bitmap.getHeight();
		} else {
			y = (bitmap.getHeight() - bitmap.getWidth()) / 2;
			size = bitmap.getWidth();
		}
		bitmap = Bitmap.createBitmap(bitmap, x, y, size, size);

		final int width = bitmap.getWidth();
		final Resources res = context.getResources();

		float newWidth = res.getDimension(R.dimen.wallpaper_item_width);
		float scale = newWidth / width;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		return Bitmap.createBitmap(bitmap, 0, 0, width, width, matrix, true);
	}
}
