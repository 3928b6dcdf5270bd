/*
 * Holds the call-log list, a gallery of recent numbers and a row of call-type filters, and feeds
 * them from three background queries on the call log, each with its own token. After inflation the
 * owner must call setAvatarCache and setLauncher before init, because init builds both adapters
 * with the avatar cache and the listeners call into the launcher. Results arrive in
 * BackgroundQueryHandler: list results replace the adapter's cursor, missed-call results update
 * the launcher's counter, and gallery results seed the gallery. notifyDataLoaded later pushes
 * loaded contact data to both the list and the gallery.
 */
package com.torlatra.ashell.dockbar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.CallLog.Calls;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torlatra.ashell.ApplicationInfo;
import com.torlatra.ashell.DragController;
import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.R;
import com.torlatra.ashell.dockbar.AvatarCache.ContactData;
import com.torlatra.common.view.RecentGallery;
import com.torlatra.common.view.SelectableImageView;

/**
 * Tab widget which shows the call log and a gallery of recent contacts
 **/
public class CallsTab extends RelativeLayout {
	/**
	 * The tokens tell onQueryComplete which query finished and let each query be cancelled on its
	 * own; they only need to differ from each other.
	 */
	private static final int CALLS_LIST_QUERY_TOKEN = 3588;
	private static final int CALLS_MISSED_QUERY_TOKEN = 1876;
	private static final int GALLERY_QUERY_TOKEN = 6666;
	
	public static final String[] GALLERY_PROJECTION = new String[] {
		Calls._ID, // 0
		Calls.NUMBER, // 1
	};

	public static final String[] MISSED_PROJECTION = new String[] {
		Calls._ID, // 0
		Calls.TYPE, // 1
		Calls.NEW, // 2
	};

	private Context mContext;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private CallsListAdapter mListAdapter;
	private ListView mList;
	
    private RecentContactsGalleryAdapter mGalleryAdapter;
	private RecentGallery mGallery;
	private FiltersTabHost mFilters;
	private Launcher mLauncher;
	private int mCurrentFilter;
	private AvatarCache mAvatarCache;

	public CallsTab(Context context) {
		this(context, null);
	}

	public CallsTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Depends on onFinishInflate having already set mList and mGallery.
	 */
	public void init() {
		mBackgroundQueryHandler = 
		    new BackgroundQueryHandler(mContext.getContentResolver());

		mListAdapter = new CallsListAdapter(mContext, null, mAvatarCache);
		mListAdapter.setOnContentChangedListener(
		    new CallsListAdapter.OnContentChangedListener() {

                // When the call log changes, this reruns the list query with the current filter,
                // recounts missed calls and scrolls back to the top, where the newest call is
                // shown.
                public void onContentChanged(CallsListAdapter adapter) {
                    startListQuery(mCurrentFilter);
                    startMissedCallsQuery();
                    mList.setSelection(0);
                }
            });
		
		mList.setAdapter(mListAdapter);

		mGalleryAdapter = new RecentContactsGalleryAdapter(mContext, mAvatarCache); 
		mGallery.setAdapter(mGalleryAdapter);
		
		((SelectableImageView) findViewById(R.id.filter_all)).select();
        filterList(0);
        refreshGallery();
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mList = (ListView) findViewById(R.id.calls_list);
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {

                // The clicked view is the CallListItem, and the call item comes from its most
                // recent bind.
                CallItem callItem = ((CallListItem) view).getCallItem();
                mLauncher.makeCall(callItem.getAddress());
            }
        });
        
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                CallItem callItem = ((CallListItem) view).getCallItem();
                ContactData contactData = mAvatarCache.get(callItem.getAddress());
                // Contact actions open only after the lookup for this number has finished. Before
                // that, the long press is consumed and does nothing.
                if (contactData.isQueryFinished()) {
                    mLauncher.showContactActions(view, callItem.getAddress(), contactData.getContactUri(), null, callItem.getId(), true, false, 0);
                }
                
                // Returning true consumes the long press, so no click follows it.
                return true;
            }

        });
        
        mGallery = (RecentGallery) findViewById(R.id.calls_gallery);
        
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                    final View v, int position, long id) {
                // Gallery items are phone number strings.
                String number = (String) mGallery.getItemAtPosition(position);
                mLauncher.makeCall(number);
            }
        });

        mGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                String number = (String) mGallery.getItemAtPosition(position);
                ContactData contactData = mAvatarCache.get(number);
                // A single long press both opens the contact actions and starts dragging a copy of
                // the contact.
                mLauncher.showContactActions(view, number, contactData.getContactUri(), null, 0, false, true, position);
                ApplicationInfo info = mGallery.getApplicationInfoForContact(contactData);
                mGallery.startDrag(view, mGallery, info, DragController.DRAG_ACTION_COPY, position);
                
                return true;
            }

        });
        
        mFilters = (FiltersTabHost) findViewById(R.id.filters);
        mFilters.setOnFilterSelectedListener(new FiltersTabHost.OnFilterSelectedListener() {

            public void OnFilterSelected(int id) {
                // Turns the tapped tab's view id into a call type, where 0 means no type
                // condition. Any other id leaves the list unchanged.
                switch (id) {
                case R.id.filter_all:
                    filterList(0);
                    break;
                case R.id.filter_incoming:
                    filterList(Calls.INCOMING_TYPE);
                    break;
                case R.id.filter_outgoing:
                    filterList(Calls.OUTGOING_TYPE);
                    break;
                case R.id.filter_missed:
                    filterList(Calls.MISSED_TYPE);
                    break;
                }
            }
        });
    }
	

	/**
	 * The list is only invalidated here, not requeried; new call-log rows reach it through the
	 * adapter's content-change listener.
	 */
	public void refresh() {
		refreshGallery();
		startMissedCallsQuery();
		notifyDataSetInvalidated();
	}
	
	public void refreshGallery() {
	    // The gallery is emptied first and then refilled through preAdd once the query result
	    // arrives.
	    mGalleryAdapter.clear();
	    startGalleryQuery();
	}
	
	public void notifyDataLoaded(String address) {
	    mListAdapter.notifyDataLoaded(address);
	    mGalleryAdapter.add(address);
	}
	
	public void notifyDataSetInvalidated() {
	    mListAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Example: Calls.MISSED_TYPE gives the selection "type = " followed by that constant. A filter
	 * of 0 leaves the selection empty, so every type is returned.
	 */
	private void startListQuery(int filter) {
	    String cond = ""; 
	    if (filter != 0) {
	        cond = Calls.TYPE + " = " + filter;  
	    }
	    
        // Drops a list query that is still waiting to run, so when filters change quickly an older
        // result is less likely to land after a newer one.
        mBackgroundQueryHandler.cancelOperation(CALLS_LIST_QUERY_TOKEN);
        try {
            mBackgroundQueryHandler.startQuery(CALLS_LIST_QUERY_TOKEN, null,
                Calls.CONTENT_URI, CallsListAdapter.PROJECTION,
                cond, null, Calls.DEFAULT_SORT_ORDER + " LIMIT " + CallsListAdapter.LIMIT);
        } catch (SQLiteException e) {}
	}

	public void startMissedCallsQuery() {
	    mBackgroundQueryHandler.cancelOperation(CALLS_MISSED_QUERY_TOKEN);
	    try {
	        mBackgroundQueryHandler.startQuery(CALLS_MISSED_QUERY_TOKEN, null,
	            Calls.CONTENT_URI, MISSED_PROJECTION,
	            Calls.TYPE + " = " + Calls.MISSED_TYPE + " AND " + Calls.NEW + " > 0", null,
	            Calls.DEFAULT_SORT_ORDER + " LIMIT " + CallsListAdapter.LIMIT);
	    } catch (SQLiteException e) {}
	}

	private void startGalleryQuery() {
	    mBackgroundQueryHandler.cancelOperation(GALLERY_QUERY_TOKEN);
	    try {
	        mBackgroundQueryHandler.startQuery(GALLERY_QUERY_TOKEN, null,
                CallsListAdapter.URI, GALLERY_PROJECTION, null, null,
                Calls.DEFAULT_SORT_ORDER + " LIMIT " + CallsListAdapter.LIMIT);
	    } catch (SQLiteException e) {}
	}

    public void filterList(int filter) {
        mCurrentFilter = filter;
        startListQuery(mCurrentFilter);
    }

	private final class BackgroundQueryHandler extends AsyncQueryHandler {
		public BackgroundQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case CALLS_MISSED_QUERY_TOKEN:
				if (cursor != null) {
					mLauncher.updateMissedCallsCounter(cursor.getCount());
					cursor.close();
				}

				break;

			case CALLS_LIST_QUERY_TOKEN:
				// changeCursor closes the previous cursor; a null result empties the list.
				mListAdapter.changeCursor(cursor);

				break;
				
			case GALLERY_QUERY_TOKEN:
			    if (cursor != null) {
			        // On an empty cursor moveToFirst leaves it after the last row, so the loop
			        // does not run.
			        cursor.moveToFirst();
			        
			        while (!cursor.isAfterLast()) {
			            // Column 1 is Calls.NUMBER in GALLERY_PROJECTION.
			            String address = cursor.getString(1);
		                mGalleryAdapter.preAdd(address);
		                // The returned value is discarded; the call is made for its effect on the
		                // avatar cache.
		                mAvatarCache.get(address);
			            cursor.moveToNext();
			        }

			        cursor.close();
			    }
			    break;
			}
		}
	}


    /**
     * Must be called before init, which hands this cache to both adapters.
     */
    public void setAvatarCache(AvatarCache avatarCache) {
        mAvatarCache = avatarCache;
    }

    /**
     * Must be set before any list or gallery listener or query result runs, since they all call
     * into it.
     */
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }
    
    public ListView getCallsList() {
        return mList;
    }
    
    public RecentGallery getCallsGallery() {
        return mGallery;
    }

}
