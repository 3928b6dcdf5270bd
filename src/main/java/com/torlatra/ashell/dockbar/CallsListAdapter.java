/*
 * Turns call-log cursor rows into CallListItem views. Each row becomes a CallItem once and is kept
 * in an access-ordered cache of at most 50 entries, keyed by row id. The adapter also tracks which
 * list items currently show each phone number, so notifyDataLoaded can rebind only those items
 * when contact data for a number arrives. Content changes are not requeried here; they are passed
 * to a listener that is expected to start a new query.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.torlatra.ashell.R;
import com.torlatra.ashell.dockbar.AvatarCache.ContactData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallsListAdapter extends CursorAdapter {
    /**
     * Once a 51st CallItem is inserted, the least recently accessed entry is dropped.
     */
    private static final int CACHE_SIZE = 50;
    public static final int LIMIT = 100;

    /**
     * The order of these columns must match the COLUMN_ indices below, which read the cursor by
     * position.
     */
    public static final String[] PROJECTION = new String[] {
        Calls._ID, // 0
        Calls.TYPE, // 1
        Calls.NUMBER, // 2
        Calls.DATE, // 3
        Calls.DURATION, // 4
    };
    
    public static final Uri URI = Calls.CONTENT_URI; 

    private final int COLUMN_ID = 0; 
    private final int COLUMN_TYPE = 1; 
    private final int COLUMN_NUMBER = 2; 
    private final int COLUMN_DATE = 3;
    private final int COLUMN_DURATION = 4;

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final LinkedHashMap<Long, CallItem> mItemsCache;
    private final AvatarCache mAvatarCache;
    /**
     * Maps a phone number to the list items showing it. bindView moves an item from its previous
     * number's set to its new one, so a recycled view sits in at most one set.
     */
    private HashMap<String, HashSet<CallListItem>> mNumberToListItems;
    
    private OnContentChangedListener mOnContentChangedListener;

    public CallsListAdapter(Context context, Cursor c, AvatarCache avatarCache) {
        // With auto-requery off, the adapter still observes the cursor, and changes arrive in
        // onContentChanged instead of triggering a requery.
        super(context, c, false /* auto-requery */);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // The third argument, true, makes the map access-ordered. get() moves an entry to the end,
        // so removeEldestEntry evicts the least recently used entry rather than the first one
        // inserted.
        mItemsCache = new LinkedHashMap<Long, CallItem>(10, 1.0f, true) {
            private static final long serialVersionUID = 1L;

            protected boolean removeEldestEntry (Map.Entry<Long,CallItem> eldest) {
                return size() > CACHE_SIZE;
            }
        };
        
        mAvatarCache = avatarCache;
        mNumberToListItems = new HashMap<String, HashSet<CallListItem>>();
    }
    
    public void setOnContentChangedListener(OnContentChangedListener onContentChangedListener) {
        mOnContentChangedListener = onContentChangedListener; 
    }
    
    public void clearCache() {
        mItemsCache.clear();
    }
    
    @Override
    protected void onContentChanged() {
        // Nothing happens when the cursor is missing or closed. This stops a late notification,
        // arriving after the cursor was swapped or closed, from starting a query.
        if (getCursor() != null && !getCursor().isClosed() && mOnContentChangedListener != null) {
            mOnContentChangedListener.onContentChanged(this);
        }
    }

    /**
     * Rebinds every item now showing this number with the current contact data from the avatar
     * cache. A number that no item shows is ignored.
     */
    public void notifyDataLoaded(String address) {
        HashSet<CallListItem> items = mNumberToListItems.get(address);
        if (items != null) {
            for (CallListItem item : items) {
                CallItem callItem = item.getCallItem();
                ContactData contactData = mAvatarCache.get(address);
                item.bind(contactData, callItem, mContext);
            }
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long itemId = cursor.getLong(COLUMN_ID);
        // Null when the id is not cached and the cursor is not on a row; in that case the view is
        // left as it was.
        CallItem callItem = getCachedItem(itemId, cursor);

        if (callItem != null) {
            final CallListItem item = (CallListItem) view;
            CallItem existedItem = item.getCallItem();
            
            // The view is removed from its old number's set first. Otherwise a later
            // notifyDataLoaded for the old number would rebind this recycled view with the wrong
            // contact's data.
            if (existedItem != null) {
                String address = existedItem.getAddress();
                if (address != null) {
                    HashSet<CallListItem> items = mNumberToListItems.get(address);
                    if (items != null) {
                        items.remove(item);
                    }
                }
            }
            
            item.bind(mAvatarCache.get(callItem.getAddress()), callItem, mContext);
            
            HashSet<CallListItem> items = mNumberToListItems.get(callItem.getAddress());
            if (items == null) {
                items = new HashSet<CallListItem>();
                mNumberToListItems.put(callItem.getAddress(), items);
            }
            
            // The set ignores duplicates, so binding the same view twice for one number leaves a
            // single entry.
            items.add(item);
            
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.call_list_item, parent, false);
    }
    
    /**
     * Example: the first call for id 42 builds the item from the cursor's current row and stores
     * it. Later calls return that stored item even if the cursor has moved, until it is evicted or
     * clearCache runs. A cached item is not rebuilt when its row changes.
     */
    public CallItem getCachedItem(long callId, Cursor cursor) {
        CallItem item = mItemsCache.get(callId);
        if (item == null && cursor != null && isCursorValid(cursor)) {
            String address = cursor.getString(COLUMN_NUMBER);

            item = new CallItem(
                callId,
                address,
                MessagesListAdapter.formatNumber(address),
                MessagesListAdapter.formatRecentDate(mContext, cursor.getString(COLUMN_DATE)),
                cursor.getInt(COLUMN_TYPE),
                String.valueOf(cursor.getLong(COLUMN_DURATION)));
            
            mItemsCache.put(callId, item);
        }

        return item;        
    }
    
    /**
     * A cursor that is open and neither before the first row nor after the last is positioned on a
     * row, so its columns can be read.
     */
    private boolean isCursorValid(Cursor cursor) {
        // Check whether the cursor is valid or not.
        if (cursor == null || cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return false;
        }
        return true;
    }
    
    public interface OnContentChangedListener {
        void onContentChanged(CallsListAdapter adapter);
    }

}
