/*
 * Caches a contact's display name, lookup URI and photo for each phone number, filling every entry
 * through a chain of three asynchronous queries. get creates an entry on first use, gives it the
 * shared default avatar at once and starts a phone lookup. Each stage, recognised in
 * onQueryComplete by its token, starts the next: the phone lookup yields the contact id, the
 * contact row yields the photo id, and the data row yields the photo bytes. If a stage finds
 * nothing, the entry keeps the default avatar and is marked finished.
 */
package com.torlatra.ashell.dockbar;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;

import com.torlatra.ashell.R;

import java.util.HashMap;

public class AvatarCache {

    /**
     * Keyed by address, and entries leave only through clear, so a second get for the same number
     * returns the same object without querying again.
     */
    HashMap<String,ContactData> mImageCache;

    final private Context mContext;
    private final AsyncQueryHandler mQueryHandler;


    private static final int TOKEN_PHONE_LOOKUP = 101;
    private static final int TOKEN_CONTACT_INFO = 201;
    private static final int TOKEN_PHOTO_DATA = 301;

    private final String[] PROJECTION = {Contacts._ID, Contacts.PHOTO_ID};

    /**
     * Column index of Contacts.PHOTO_ID within PROJECTION.
     */
    private final int PHOTO_ID = 1;
    
    private final String[] PHONE_LOOKUP_PROJECTION = new String[] {
  	      PhoneLookup._ID,
  	      PhoneLookup.LOOKUP_KEY,
  	      PhoneLookup.DISPLAY_NAME
  	  };

    /**
     * These indexes follow the column order of PHONE_LOOKUP_PROJECTION.
     */
    private static final int PHONE_LOOKUP_CONTACT_ID_COLUMN_INDEX = 0;
    private static final int PHONE_LOOKUP_CONTACT_LOOKUP_KEY_COLUMN_INDEX = 1;
    private static final int PHONE_LOOKUP_CONTACT_DISPLAY_NAME_COLUMN_INDEX = 2;
    
    /**
     * Decoded once, lazily, and shared by all entries; isDefaultAvatar relies on this single
     * instance because it compares references.
     */
    Drawable mDefaultAvatarDrawable = null;
    
    public interface OnDataLoadedListener
    {
    	void OnDataLoaded(String contactNumber);
    }
    
    private OnDataLoadedListener mOnDataLoadedListener;

    public AvatarCache(Context context)
    {
        mImageCache = new HashMap<String, ContactData>();

        mContext = context;
        // AsyncQueryHandler runs queries on a worker thread and delivers onQueryComplete on the
        // thread that created it, so the constructor needs a thread with a Looper, normally the UI
        // thread.
        mQueryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookieObject, Cursor cursor)
            {
                super.onQueryComplete(token, cookieObject, cursor);

                ContactData cookie = (ContactData) cookieObject;

                switch (token)
                {
                    case TOKEN_PHONE_LOOKUP:
                        // False means no matching contact, so the chain stops here with the
                        // default avatar; true means the contact-info query has been started.
                        if(!cookie.onContactIdLoaded(cursor, PHONE_LOOKUP_CONTACT_ID_COLUMN_INDEX,
                        		PHONE_LOOKUP_CONTACT_LOOKUP_KEY_COLUMN_INDEX,
                        		PHONE_LOOKUP_CONTACT_DISPLAY_NAME_COLUMN_INDEX))
                        {
                        	cookie.loadDefaultAvatar();
                        	cookie.setQueryFinished();
                        }
                        break;
                    case TOKEN_CONTACT_INFO:
                        if(!cookie.onPhotoInfoLoaded(cursor))
                        {
                        	cookie.loadDefaultAvatar();
                        	cookie.setQueryFinished();
                        }
                        break;
                    case TOKEN_PHOTO_DATA:
                    	// Always the last stage: the entry is marked finished whether or not
                    	// decoding worked, and only here is the listener told, so entries that end
                    	// at an earlier stage produce no callback.
                    	if(!cookie.onPhotoDataLoaded(cursor))
                    		cookie.loadDefaultAvatar();
                    		                    	
                    	cookie.setQueryFinished();
                    	
                    	if(mOnDataLoadedListener != null)
                    		mOnDataLoadedListener.OnDataLoaded(cookie.mAddress);
                    	break;
                }

                if (cursor != null)
                    cursor.close();
            }
        };
    }

    public void clear()
    {
        mImageCache.clear();
    }
    

	public void setDataLoadListener(OnDataLoadedListener onDataLoadedListener) {
		this.mOnDataLoadedListener = onDataLoadedListener;
	}

	public ContactData get(String address)
    {
        ContactData cookie;

        if (mImageCache.containsKey(address))
            cookie = mImageCache.get(address);
        else
        {
            cookie = new ContactData(address);
            mImageCache.put(address, cookie);
            // The default avatar is set right after the query starts, so callers get a drawable at
            // once; query results arrive later through the handler, never within this call.
            cookie.startInitialQuery();
            cookie.loadDefaultAvatar();
        }

        return cookie;
    }

    public class ContactData
    {
    	/**
    	 * Set once the chain ends, whatever its outcome, and never reset.
    	 */
    	private boolean mQueryFinished = false;
    	
        private Drawable mPhoto;
        private long mContactId;
        private Uri mContactUri;
        private String mDisplayName;
        private String mAddress;

    	ContactData(String address) 
    	{
    		mAddress = address;
    	}
    	
    	public boolean isQueryFinished()
    	{
    		return mQueryFinished;
    	}
    	
    	public void setQueryFinished()
    	{
    		mQueryFinished = true;
    	}

        public Drawable getAvatar()
        {
            return mPhoto;
        }

        public String getDisplayName()
        {
            return mDisplayName;
        }

        public Uri getContactUri()
        {
            return mContactUri;
        }

        private boolean startInitialQuery()
        {
        	
        	// The number is URI-encoded and appended to the phone-lookup filter URI; the method
        	// always returns true.
        	mQueryHandler.startQuery(TOKEN_PHONE_LOOKUP, this, 
        			Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(mAddress)), PHONE_LOOKUP_PROJECTION, null, null, null);
        	
        	return true;
        }

        private boolean onPhotoDataLoaded(Cursor cursor)
        {
            boolean result = false;
            if(cursor != null && cursor.moveToFirst())
            {
                try
                {
                    // A null blob makes photoData.length throw inside the try, which counts as
                    // failure. Undecodable bytes make b null, so mPhoto briefly wraps a null
                    // bitmap, but the false result makes the caller replace it with the default.
                    byte[] photoData = cursor.getBlob(0);

                    Bitmap b = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, null);
                    mPhoto = new BitmapDrawable(mContext.getResources(), b);
                    result = (b != null);
                }
                catch (Exception e)
                {
                    result = false;
                }
            }

            return result;
        }

        private boolean onPhotoInfoLoaded(Cursor c)
        {
            boolean result;
            if (c != null && c.moveToFirst())
            {
                long photoId = c.getLong(PHOTO_ID);
                Uri photoUri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);
                mQueryHandler.startQuery(TOKEN_PHOTO_DATA, this, photoUri,
                        new String[] {Photo.PHOTO}, null, null, null);
                result = true;
            }
            else
                result = false;
            return result;
        }

        private boolean onContactIdLoaded(Cursor c, int contactIdColumn, int lookupKeyColumn,int displayNameColumn) 
        {
            boolean result;
            
            if (c != null && c.moveToFirst()) 
            {
                mContactId = c.getLong(contactIdColumn);
                mDisplayName = c.getString(displayNameColumn);

                String lookupKey = c.getString(lookupKeyColumn);
                // This lookup URI is both the target of the next query and what getContactUri
                // later returns.
                mContactUri = Contacts.getLookupUri(mContactId, lookupKey);
                mQueryHandler.startQuery(TOKEN_CONTACT_INFO, this, mContactUri, PROJECTION, null, null, null);

                result = true;
            }
            else
                result = false;
            return result;
        }
        
        private void loadDefaultAvatar()
        {
        	try
        	{
	        	// An OutOfMemoryError while decoding is swallowed and mPhoto keeps its previous
	        	// value, which is null for a new entry.
	        	if(mDefaultAvatarDrawable == null)
	        	{
	        		Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_contact_picture);
	        		mDefaultAvatarDrawable = new BitmapDrawable(mContext.getResources(), b);
	        	}
	        	
	        	mPhoto = mDefaultAvatarDrawable;
        	}
        	catch(OutOfMemoryError er)
        	{
        		
        	}
        }
        
        public boolean isDefaultAvatar()
        {
        	// Compares references with the shared default; if the default never decoded and mPhoto
        	// is also null, this returns true as well.
        	return mPhoto == mDefaultAvatarDrawable;
        }
    }

}
