/*
 * A dock tab view showing running applications, with a filter bar, above a gallery of recent apps;
 * taps launch an app and long presses open app actions. Setup has a fixed order: onFinishInflate
 * finds the views and wires the listeners, then setLauncher must be called, then init creates the
 * list adapter and task manager and loads both lists. The running-apps list is rebuilt off the UI
 * thread, once per filter change or repeatedly while the refresh timer runs, and each rebuild
 * posts its result back to the UI thread.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torlatra.ashell.ApplicationInfo;
import com.torlatra.ashell.DragController;
import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.R;
import com.torlatra.ashell.catalogue.ApplicationListAdapter;
import com.torlatra.common.view.RecentGallery;
import com.torlatra.common.view.SelectableImageView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationsTab extends RelativeLayout {
	
	/**
	 * Period in milliseconds between timer-driven refreshes of the running-apps list.
	 */
	private static final long APPS_REFRESH_DELAY = 5000;
	
	private Launcher mLauncher;
	
	private ListView mList;
	private RunningAppsAdapter mListAdapter;
	
	private RecentGallery mGallery;
	private RecentGalleryAdapter mGalleryAdapter;
	
	private FiltersTabHost mFiltersTabHost;
	
	private Timer mAppsRefreshTimer;
	private Context mContext;
	private ApplicationListAdapter mApplicationListAdapter;
	private TaskManager mTaskManager;
	/**
	 * Each refresh replaces this with a new list rather than clearing it, so this class never
	 * mutates a list the adapter already holds.
	 */
	private CopyOnWriteArrayList<ApplicationRecord> mRunningApps;
	
	public ApplicationsTab(Context context) 
	{
		this(context, null);
	}

	public ApplicationsTab(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
	}
	
	public void init()
	{
		// The launcher must already be set, since both the adapter and TaskManager.getInstance
		// receive it here.
		mListAdapter = new RunningAppsAdapter(mLauncher);
		mTaskManager = TaskManager.getInstance(mLauncher);
		// mList, mGallery and mGalleryAdapter are created in onFinishInflate, so init must run
		// after inflation.
		mList.setAdapter(mListAdapter);
		mGallery.setAdapter(mGalleryAdapter);
		((SelectableImageView)findViewById(R.id.filter_all)).select();
		// 0 = all applications
		filterList(0);
		refreshGallery();
	}
	
	public void refreshGallery()
	{
		mGalleryAdapter.setRecords(RecentDataProvider.getRecentApps(mLauncher));
		mGalleryAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		mList = (ListView)findViewById(R.id.apps_list);
		// mListAdapter is still null here unless init has already run; init attaches the real
		// adapter.
		mList.setAdapter(mListAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				ApplicationRecord r = (ApplicationRecord)mList.getItemAtPosition(position);
				if (r.getLaunchIntent() != null) {
					mLauncher.startActivity(r.getLaunchIntent());
				}
			}
		});
		
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
       
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
            {
            	ApplicationRecord ar = (ApplicationRecord)mList.getItemAtPosition(position);
            	// Returning true consumes the long press, so no ordinary item click follows it.
            	mLauncher.showApplicationActions(v, ar.getPackageName(),false,ar.isHidden(),ar.isSystem(), position);
                return true;
            }
        });
		
		mGallery = (RecentGallery)findViewById(R.id.apps_recent_gallery);
		mGalleryAdapter = new RecentGalleryAdapter(mContext);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				ApplicationRecord ar = (ApplicationRecord)mGallery.getItemAtPosition(position);
				if (ar.getLaunchIntent() != null) {
					mLauncher.startActivity(ar.getLaunchIntent());
				}
			}
		});
		
		mGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
        
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
            {
            	// Passes true where the list passes false, and false in the two slots the list
            	// fills from the record's hidden and system flags. It then starts a copy drag
            	// whose payload comes from the ApplicationRecord stored as the item view's tag, so
            	// gallery item views must carry that tag.
            	mLauncher.showApplicationActions(v, ((ApplicationRecord)mGalleryAdapter.getItem(position)).getPackageName(),true,false,false, position);
            	ApplicationInfo dragInfo = ((ApplicationRecord)v.getTag()).getApplicationInfo(mLauncher);
            	mGallery.startDrag(v, mGallery, dragInfo, DragController.DRAG_ACTION_COPY, position);
            	return true;
            }
        });
		
		mFiltersTabHost = (FiltersTabHost)findViewById(R.id.filters);
		// Maps filter button ids to numeric filter types; an unrecognised id changes nothing.
		mFiltersTabHost.setOnFilterSelectedListener(new FiltersTabHost.OnFilterSelectedListener() {
			@Override
			public void OnFilterSelected(int id) 
			{
				// filter types: 0 all, 1 user, 2 system, 3 hidden
				switch(id)
				{
					case R.id.filter_all:
						filterList(0);
						break;
					case R.id.filter_user:
						filterList(1);
						break;
					case R.id.filter_system:
						filterList(2);
						break;
					case R.id.filter_hidden:
						filterList(3);
						break;
				}
			}
		});
		
	}
	
	public void notifyDataSetInvalidated()
	{
		mListAdapter.notifyDataSetInvalidated();
	}
	
	private void filterList(int type)
	{
		// The filter is set on the calling thread first, then the running-apps list is reloaded on
		// a new background thread so the process query does not block the UI.
		mListAdapter.setFilter(type);
		new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            	getRunningApplications();
            }
        }).start();
	}
	
	/**
	 * Synchronized because filter threads and the timer thread can call it at the same time. Each
	 * call builds a fresh list from TaskManager and hands it to the adapter on the UI thread.
	 */
	public synchronized void getRunningApplications()
	{
		mRunningApps = new CopyOnWriteArrayList<ApplicationRecord>();
    	mTaskManager.getRunningProcesses(mLauncher, mRunningApps);
    	mLauncher.runOnUiThread(new Runnable()
    	{
			@Override
			public void run() {
				// Reads the field when the runnable executes, which may already hold a newer list
				// from a later refresh.
				mListAdapter.setRecords(mRunningApps);
				mListAdapter.notifyDataSetChanged();
			}
    	});
	}
	
	public void startRunningAppsInfoRefreshing()
	{
		if(mAppsRefreshTimer == null)
		{
			mAppsRefreshTimer = new Timer("AppsRefreshTimer");
			// The first refresh comes after one second, then every APPS_REFRESH_DELAY ms (5000) on
			// the timer's own thread; the null check means repeated calls start only one timer.
			mAppsRefreshTimer.schedule(new TimerTask() 
			{
		        @Override
		        public void run() 
		        {
		        	getRunningApplications();
		        }
		    }, 1000, APPS_REFRESH_DELAY);
		}
	}
	
	public void stopRunningAppsInfoRefreshing()
	{
		if(mAppsRefreshTimer != null)
		{
			mAppsRefreshTimer.cancel();
			mAppsRefreshTimer.purge();
			// A cancelled Timer cannot be rescheduled, so the field is cleared to let
			// startRunningAppsInfoRefreshing create a new one.
			mAppsRefreshTimer = null;
		}
	}
	
	public void setLauncher(Launcher launcher)
	{
		mLauncher = launcher;
	}
	
	public ListView getApplicationsList()
	{
		return mList;
	}
	
	public RecentGallery getApplicationsGallery()
	{
		return mGallery;
	}

	public void removeRecord(int position) 
	{
		mListAdapter.removeRecord(position);
	}

	public void updateHiddenProcesses() 
	{
		mTaskManager.updateHiddenProcesses();
	}
	
	public RecentGalleryAdapter getAppsRecentGalleryAdapter()
	{
		return mGalleryAdapter;
	}
}
