/*
 * A dock-bar personalization panel whose tab strip switches the pages of a ViewFlipper: a
 * wallpaper gallery, a desktop transition picker, Wi-Fi, Bluetooth, discoverability and auto-sync
 * switches, sound and vibration settings, and shortcuts to settings screens. setLauncher and
 * setAnimations must be called before init, because init uses the launcher at once and its first
 * tab selection changes the animations' durations. init publishes the instance in a static field;
 * the broadcast receivers and the public state methods update the switches through that field,
 * each under a static lock for its group. registerIntentRecievers and unregisterIntentRecievers
 * must be called in pairs on the same instance.
 */
package com.torlatra.ashell.dockbar;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.devoteam.quickaction.QuickActionWindow;
import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.R;
import com.torlatra.ashell.SettingsHelper;
import com.torlatra.ashell.SoundManager;
import com.torlatra.ashell.VibrationManager;
import com.torlatra.ashell.WallpaperAdapter;
import com.torlatra.ashell.WallpaperProvider;
import com.torlatra.ashell.catalogue.ApplicationListAdapter;
import com.torlatra.common.view.AnimatedToggleView;
import com.torlatra.common.view.CheckBox;
import com.torlatra.common.view.HorizontalListView;
import com.torlatra.common.view.SelectableImageView;
import com.torlatra.common.view.TrackBar;

import java.util.ArrayList;
import java.util.List;

public class PersonalizationTab extends RelativeLayout {
	/**
	 * Set by init to the instance most recently initialized. Every state method at the end of the
	 * class updates this instance rather than this, and does nothing while it is still null.
	 */
	private static PersonalizationTab sPersonalizationTab;
	
	/**
	 * Each receiver is created once per instance, so unregisterIntentRecievers passes the same
	 * objects that were registered. Android throws IllegalArgumentException when
	 * unregisterReceiver gets a receiver that is not registered.
	 */
	private BluetoothReciever mBluetoothReciever = new BluetoothReciever();
	private WifiReciever mWifiReciever = new WifiReciever();
	private SyncReciever mSyncReciever = new SyncReciever();
	
	/**
	 * Supplied by setLauncher. init, the listeners it installs and receiver registration all
	 * dereference it, so it must be set before any of them runs.
	 */
	private Launcher mLauncher;
	
	private WallpaperProvider mWallpaperProvider;
	private HorizontalListView mWallpaperGallery;
	private ApplicationListAdapter mApplicationListAdapter;
	private WallpaperAdapter mWallpaperGalleryAdapter;
	
	private BluetoothAdapter mBluetoothAdapter;
	private WifiManager mWifiManager;
	private AnimatedToggleView mBluetoothToggleView;
	private AnimatedToggleView mBluetoothVisibilityToggleView;
	private AnimatedToggleView mWifiToggleView;
	private AnimatedToggleView mSyncToggleView;
	
	/**
	 * The locks are static, so they are shared by all instances. Each one serializes updates to
	 * one group of switches: Wi-Fi, Bluetooth with discoverability, and sync.
	 */
	private static final Object sWifiLock = new Object();
	private static final Object sBluetoothLock = new Object();
	private static final Object sSyncLock = new Object();
	
	private Context mContext;
	private ViewGroup mPersonalizationTabs;
	
	private SoundManager mSoundManager;
	private VibrationManager mVibrationManager;
	
	/**
	 * Supplied by setAnimations. The tab listener changes their durations in place and hands them
	 * to the flipper, so the same four objects are reused for every tab switch.
	 */
	private Animation mDockBarContentAppearLeftAnimation;
	private Animation mDockBarContentDisappearsLeftAnimation;
	private Animation mDockBarContentAppearRightAnimation;
	private Animation mDockBarContentDisappearsRightAnimation;
	
	/**
	 * Holds the tab views in layout order. selectTab compares positions in this list to choose the
	 * slide direction.
	 */
	private List<View> mPersonalizationTabList;
	
	/**
	 * Only stores the context. Child views are looked up in init, which must run after inflation.
	 */
	public PersonalizationTab(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;	
	}
	
	PersonalizationTab(Context context){
		this(context, null);
	}
	
	/**
	 * Wires every control in the panel. It expects the layout to be inflated and setLauncher and
	 * setAnimations to have been called.
	 */
	public void init(){	
		mWallpaperProvider = WallpaperProvider.getInstance();		
		mWallpaperGallery = (HorizontalListView) findViewById(R.id.wallpaper_gallery);
		// The adapter is attached before the background load starts, so the gallery exists at once
		// and is refreshed once the wallpapers arrive.
		mWallpaperGalleryAdapter = new WallpaperAdapter(mLauncher);		
		mWallpaperGallery.setAdapter(mWallpaperGalleryAdapter);
		
		// Wallpapers load on a background thread so init does not wait for them; the gallery is
		// told about new data afterwards, on the UI thread.
		new Thread(new Runnable() {
            public void run() {	            	
                mWallpaperProvider.loadWallpapers(mLauncher);
                if (mWallpaperGalleryAdapter != null)
                	mLauncher.runOnUiThread(new Runnable() {
                		public void run() {
                			mWallpaperGalleryAdapter.notifyDataSetChanged();
                		}
                	});
            }
		}).start();
		
		// From here on, broadcasts and the public state methods act on this instance. Before this
		// line they do nothing.
		sPersonalizationTab = this;
		mSoundManager = SoundManager.getInstance();
		mVibrationManager = VibrationManager.getInstance();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null Wi-Fi service hides the Wi-Fi switch further down.
		mWifiManager = (WifiManager) mLauncher.getSystemService(Context.WIFI_SERVICE);
		mPersonalizationTabs = (ViewGroup) findViewById(R.id.personalization_tabs);
		
		// Set all tabs
	    PersonalizationTabsOnClickListener personalizationTabsOnClickListener = new PersonalizationTabsOnClickListener(
	    		(ViewFlipper)findViewById(R.id.dockbar_personalization_content));
	    // One listener object is shared by all tabs, so they all see the same previously selected
	    // tab.
	    mPersonalizationTabList = new ArrayList<View>();
	    
	    int childCount = mPersonalizationTabs.getChildCount();
	    for (int i = 0; i < childCount; i++){
	    	mPersonalizationTabList.add(mPersonalizationTabs.getChildAt(i));
	    	mPersonalizationTabs.getChildAt(i).setOnClickListener(personalizationTabsOnClickListener);
	    }
	    
	    // The first tab is selected with no previous tab. Because of that, the durations are set
	    // to 0 and the first page appears without a slide. indexOf(null) is -1, so index 0 > -1
	    // and the right-hand animations are chosen.
	    personalizationTabsOnClickListener.selectTab((SelectableImageView)mPersonalizationTabs.getChildAt(0));
	    
	    mWallpaperGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
	        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
	        	mSoundManager.play(R.raw.click);        	
	        	
	            // The add entry starts the launcher's wallpaper flow instead of being applied here.
	            if (((Wallpaper)v.getTag()).getType() == Wallpaper.TYPE_ADD){   
	            	mLauncher.startWallpaper();
	            }
	            else{
	            	mVibrationManager.vibrate();
	            	mSoundManager.play(R.raw.set_wallpaper);
	            	// Choosing the wallpaper that is already current only gives sound and
	            	// vibration feedback.
	            	if (mWallpaperProvider.getCurrentWallpaperPosition() != position){
			            // The bitmap is loaded only to check that the wallpaper is available. When
			            // it is null, a toast is shown and nothing is changed.
			            Bitmap bmp = mWallpaperProvider.getWallpaper(position).getBitmap(mContext);
				        if (bmp != null){
				        	// The workspace is updated on the UI thread. The system wallpaper is
				        	// then written on a separate thread, so the click handler does not
				        	// wait for the write.
				        	mLauncher.getWorkspace().setWallpaper();
				        	new Thread(new Runnable() {
					            public void run() {					            	
					                mWallpaperProvider.setSystemWallpaper(mLauncher, position); 
					            }
							}).start();
				        }	       
				        else{
				        	Toast toast = Toast.makeText(mLauncher, R.string.bitmap_not_found, Toast.LENGTH_SHORT);
				        	toast.show();
				        }
	            	}
	            }
	        }
	    });
	    
	    mWallpaperGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {  
	        	showWallpaperActions(view, position);
	            // Returning false reports the long press as not consumed.
	            return false;
	        }
	    });
	    
	    // Desktop transition
	    switch(SettingsHelper.getDesktopTransitionStyle(mLauncher)){
	    case 1:
	    	findViewById(R.id.normal_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item_selected));
	    	break;
	    	
	    case 2:
	    	findViewById(R.id.rotate_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item_selected));
	    	break;
	    	
	    case 3:
	    	findViewById(R.id.page_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item_selected));
	    	break;
	    	
	    case 4:
	    	findViewById(R.id.cube_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item_selected));
	    	break;
	    	
	    case 5:
	    	findViewById(R.id.scatter_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item_selected));
	    	break;
	    	
	    }
	    
	    // These numbers must match the cases of the switch above. The listener saves its number as
	    // the style and moves the highlight to the view that was clicked.
	    findViewById(R.id.normal_transition_effect).setOnClickListener(new DesktopTransitionOnClickListener(1));
	    findViewById(R.id.rotate_transition_effect).setOnClickListener(new DesktopTransitionOnClickListener(2));
	    findViewById(R.id.page_transition_effect).setOnClickListener(new DesktopTransitionOnClickListener(3));
	    findViewById(R.id.cube_transition_effect).setOnClickListener(new DesktopTransitionOnClickListener(4));
	    findViewById(R.id.scatter_transition_effect).setOnClickListener(new DesktopTransitionOnClickListener(5));
	    
	    findViewById(R.id.ashell_settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLauncher.showAShellSettings();
			}
	    });
	    
	    // HW modes.
	    mWifiToggleView = (AnimatedToggleView) findViewById(R.id.switch_wifi);
	    // With no manager, the switch is hidden and no listeners are attached to it.
	    if (mWifiManager == null){
	    	mWifiToggleView.setVisibility(View.GONE);
	    }
	    else{
	    	// Setting without notification keeps the change listener from calling setWifiEnabled
	    	// again.
	    	if(mWifiManager.isWifiEnabled()){
	        	mWifiToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_ON);
	        }
	        else{
	        	mWifiToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_OFF);
	        }

	    	// Fires only on changes made by the user. The switch then follows the real adapter
	    	// state through WifiReciever broadcasts.
	    	mWifiToggleView.setOnCheckedChangeListener(new AnimatedToggleView.OnCheckedChangeListener(){
	    		public void onCheckedChanged(AnimatedToggleView checkBox, boolean isChecked){
	    			mWifiManager.setWifiEnabled(isChecked);
			}});
	    	
	    	mWifiToggleView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mVibrationManager.vibrate();
					
					// Feedback only. The disable sound plays while the toggle is turning off, and
					// the enable sound plays in every other state.
					if (mWifiToggleView.getState() == AnimatedToggleView.STATE_TURNING_OFF){
						mSoundManager.play(R.raw.disable);
					}
					else{
						mSoundManager.play(R.raw.enable);
					}
				}
	    	});
	    }
	       
	    mBluetoothToggleView = (AnimatedToggleView) findViewById(R.id.switch_bluetooth);
	    // getDefaultAdapter returns null on devices without Bluetooth. The discoverability switch
	    // below is hidden in that case too.
	    if (mBluetoothAdapter == null){
	    	mBluetoothToggleView.setVisibility(View.GONE);
	    }
	    else{
	    	if(mBluetoothAdapter.isEnabled()){
	        	mBluetoothToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_ON);
	        }
	        else{
	        	mBluetoothToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_OFF);
	        }
	       
	    	mBluetoothToggleView.setOnCheckedChangeListener(new AnimatedToggleView.OnCheckedChangeListener(){
	    		public void onCheckedChanged(AnimatedToggleView checkBox, boolean isChecked){
					// enable and disable are asynchronous. The switch's in-between and final
					// states come from ACTION_STATE_CHANGED broadcasts.
					if (isChecked)
						mBluetoothAdapter.enable();
					else
						mBluetoothAdapter.disable();
			}});
	    	
	    	mBluetoothToggleView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mVibrationManager.vibrate();
					
					if (mBluetoothToggleView.getState() == AnimatedToggleView.STATE_TURNING_OFF){
						mSoundManager.play(R.raw.disable);
					}
					else{
						mSoundManager.play(R.raw.enable);
					}
				}
	    	});
	    }
	    
	    mBluetoothVisibilityToggleView = (AnimatedToggleView) findViewById(R.id.bluetooth_discoverable);
	    if (mBluetoothAdapter == null){
	    	mBluetoothVisibilityToggleView.setVisibility(View.GONE);
	    }
	    else {
	    	// Only connectable-and-discoverable counts as on. Connectable-only and no scan both
	    	// show the switch as off.
	    	if (mBluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
	    		mBluetoothVisibilityToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_ON);
	    	}
	    	else{
	    		mBluetoothVisibilityToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_OFF);
	    	}
	    	
	    	mBluetoothVisibilityToggleView.setOnCheckedChangeListener(new AnimatedToggleView.OnCheckedChangeListener(){
	    		public void onCheckedChanged(AnimatedToggleView checkBox, boolean isChecked){
	    			// Only switching on does anything: it asks the system to make the device
	    			// discoverable. The switch returns to off when ACTION_SCAN_MODE_CHANGED reports
	    			// a non-discoverable mode.
	    			if (isChecked){
						// The launcher's activity-result callback receives request code 14 for
						// this request.
						mLauncher.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 
								14);
	    			}
			}});
	    	
	    	mBluetoothVisibilityToggleView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {					
					mVibrationManager.vibrate();
					
					// When the device is already discoverable, the next toggle is skipped and
					// STATE_ON is re-applied without notification. The switch stays on and no new
					// request is sent.
					if (mBluetoothVisibilityToggleView.getState() == AnimatedToggleView.STATE_ON){
						mBluetoothVisibilityToggleView.skipNextToggle();
						Toast.makeText(mLauncher, mLauncher.getString(R.string.bluetooth_already_discoverable), Toast.LENGTH_LONG).show();
						mBluetoothVisibilityToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_ON);
					}
					else{
						mSoundManager.play(R.raw.enable);
					}
				}
	    	});
	    }
	    
	    mSyncToggleView = (AnimatedToggleView) findViewById(R.id.auto_sync);
	    // Reads the device-wide master sync flag, not the setting of a single account.
	    if (ContentResolver.getMasterSyncAutomatically()){
	    	mSyncToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_ON);
	    }
	    else{
	    	mSyncToggleView.setStateWithoutNotification(AnimatedToggleView.STATE_OFF);
	    }
		
	    // Writes the global master sync flag directly. SyncReciever re-reads the flag whenever the
	    // sync status broadcast arrives.
	    mSyncToggleView.setOnCheckedChangeListener(new AnimatedToggleView.OnCheckedChangeListener(){
    		public void onCheckedChanged(AnimatedToggleView checkBox, boolean isChecked){
    			if (isChecked)
    				ContentResolver.setMasterSyncAutomatically(true);
    			else
    				ContentResolver.setMasterSyncAutomatically(false);
		}});
	    
	    mSyncToggleView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mVibrationManager.vibrate();
				
				// Uses the same sound choice as the Wi-Fi switch.
				if (mSyncToggleView.getState() == AnimatedToggleView.STATE_TURNING_OFF){
					mSoundManager.play(R.raw.disable);
				}
				else{
					mSoundManager.play(R.raw.enable);
				}
			}
    	});
	    
	    // Sound settings
		final CheckBox soundEffectsCheckBox = (CheckBox)findViewById(R.id.enable_effects);
		// Saves the setting and enables or disables the volume bar to match, so the volume cannot
		// be dragged while effects are off.
		soundEffectsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
				SettingsHelper.setSoundEffectsEnabled(mLauncher, isChecked);	
				((TrackBar)findViewById(R.id.effects_volume)).setEnabled(isChecked);
			}
		});
		
		final TrackBar effectsVolumeTrackBar = (TrackBar)findViewById(R.id.effects_volume);
		effectsVolumeTrackBar.setOnTrackBarChangeListener(new TrackBar.OnTrackBarChangeListener(){
			// The volume is saved only when a drag ends, not at every progress step. A click is
			// then played.
			public void onStopTrackingTouch(int currentValue) {
				SettingsHelper.setSoundEffectsVolume(mLauncher, currentValue);
				mSoundManager.play(R.raw.click);
			}
			
			public void onProgressChanged(int progress, boolean fromUser) {}
			public void onStartTrackingTouch(){}	
		});

		((CheckBox)findViewById(R.id.use_vibration)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
				SettingsHelper.setUseVibration(mLauncher, isChecked);
			}
		});

		findViewById(R.id.sound_settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLauncher.showSoundSettings();
			}
		});
			    
		findViewById(R.id.apps).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLauncher.startManageApps();
			}
		});
	    
	    findViewById(R.id.system_settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLauncher.showSystemSettings();
			}
	    });
	}
	
	/**
	 * Needs the launcher, and the state updates these receivers trigger only take effect after
	 * init. Bluetooth on/off and scan-mode changes share one receiver.
	 */
	public void registerIntentRecievers(){
		IntentFilter bluetoothFilter = new IntentFilter(
	    		BluetoothAdapter.ACTION_STATE_CHANGED);
	    bluetoothFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
	    mLauncher.registerReceiver(mBluetoothReciever, bluetoothFilter);

	    IntentFilter wifiFilter =
	        new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
	    mLauncher.registerReceiver(mWifiReciever, wifiFilter);

	    // The sync action is given as a literal string rather than an SDK constant.
	    IntentFilter syncFilter =
	        new IntentFilter("com.android.sync.SYNC_CONN_STATUS_CHANGED");
	    mLauncher.registerReceiver(mSyncReciever, syncFilter);
	}
	
	/**
	 * Each receiver must be registered at this point. Calling this without a matching
	 * registerIntentRecievers makes unregisterReceiver throw.
	 */
	public void unregisterIntentRecievers(){
		mLauncher.unregisterReceiver(mBluetoothReciever);
		mLauncher.unregisterReceiver(mWifiReciever);
		mLauncher.unregisterReceiver(mSyncReciever);
	}
	
	/**
	 * Only defers to the superclass. Child lookups happen in init.
	 */
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
	}
	
	/**
	 * Must be called before init, because init's first selectTab sets the durations of all four
	 * animations.
	 */
	public void setAnimations(Animation dockBarContentAppearLeftAnimation, 
			Animation dockBarContentDisappearsLeftAnimation,			
			Animation dockBarContentAppearRightAnimation, 
			Animation dockBarContentDisappearsRightAnimation){		
		mDockBarContentAppearLeftAnimation = dockBarContentAppearLeftAnimation;
		mDockBarContentDisappearsLeftAnimation = dockBarContentDisappearsLeftAnimation;
		mDockBarContentAppearRightAnimation = dockBarContentAppearRightAnimation;
		mDockBarContentDisappearsRightAnimation = dockBarContentDisappearsRightAnimation;
	}

	/**
	 * Keeps track of the selected tab. A tab's index in the strip is used as the index of its page
	 * in the flipper.
	 */
	private final class PersonalizationTabsOnClickListener implements View.OnClickListener {
	    private ViewFlipper mTabContent;
	    private SelectableImageView mPrevTab = null;
	    
	    public PersonalizationTabsOnClickListener(ViewFlipper tabContent) {
	    	mTabContent = tabContent;
	    }
	    
	    public void selectTab(SelectableImageView tab){
	    	// Selecting the tab that is already selected does nothing, including no animation.
	    	if (mPrevTab == tab)
	    		return;
	    	
	    	// A 400 ms slide is used only when a tab was selected before and the flipper's out
	    	// animation is not running (null, not started or already ended). Otherwise the
	    	// durations are 0. So the first selection, and a click during a running slide, switch
	    	// pages instantly.
	    	if (mPrevTab != null && (mTabContent.getOutAnimation() == null 
					|| !mTabContent.getOutAnimation().hasStarted() 
					|| mTabContent.getOutAnimation().hasEnded())){
				mDockBarContentAppearLeftAnimation.setDuration(400);
				mDockBarContentDisappearsRightAnimation.setDuration(400);
				
				mDockBarContentAppearRightAnimation.setDuration(400);
				mDockBarContentDisappearsLeftAnimation.setDuration(400);
			}
			else{
				mDockBarContentAppearLeftAnimation.setDuration(0);
				mDockBarContentDisappearsRightAnimation.setDuration(0);
				
				mDockBarContentAppearRightAnimation.setDuration(0);
				mDockBarContentDisappearsLeftAnimation.setDuration(0);
			}

			// Moving to a tab further right slides the new page in from the right and the old one
			// out to the left. For example, going from index 0 to index 2 gives 2 > 0, so the
			// right-hand pair is used.
			if (mPersonalizationTabList.indexOf(tab) > mPersonalizationTabList.indexOf(mPrevTab)) {
				mTabContent.setInAnimation(mDockBarContentAppearRightAnimation);
				mTabContent.setOutAnimation(mDockBarContentDisappearsLeftAnimation);
			}
			else {
				mTabContent.setInAnimation(mDockBarContentAppearLeftAnimation);
				mTabContent.setOutAnimation(mDockBarContentDisappearsRightAnimation);
			}
	    	
	    	if (mPrevTab != null)
	    		mPrevTab.deselect();
	    	
	    	tab.select();
	    	
	    	// The page index is the tab's position in its parent. Tab order in the strip must
	    	// therefore match page order in the flipper.
	    	mTabContent.setDisplayedChild(((ViewGroup)tab.getParent()).indexOfChild(tab));
	    	
	    	// When the wallpaper page is shown, the gallery scrolls to the current wallpaper.
	    	if (tab.getId() == R.id.personalization_tabs_wallpaper && mWallpaperGallery != null) {			
				mWallpaperGallery.setSelection(mWallpaperProvider.getCurrentWallpaperPosition());
			}
	    	
	    	mPrevTab = tab;
	    }
	    
	    public void onClick(View v) {  
	    	selectTab((SelectableImageView)v);
	    }
	}
	
	/**
	 * The effect number uses the same 1 to 5 numbering as the style switch in init.
	 */
	private final class DesktopTransitionOnClickListener implements View.OnClickListener {
	    private int effectId;
	    
	    public DesktopTransitionOnClickListener(int effectId) {
	    	this.effectId = effectId;
	    }
	    
	    public void onClick(View v) {    
	    	mSoundManager.play(R.raw.set_desktop_transition);
	    	SettingsHelper.setDesktopTransitionStyle(mLauncher, effectId);
	    	
	    	// All five backgrounds are reset before the clicked view is highlighted, so exactly
	    	// one effect view shows as selected.
	    	findViewById(R.id.normal_transition_effect).setBackgroundDrawable(
    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item));
	    	
	    	findViewById(R.id.rotate_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item));
	    	
	    	findViewById(R.id.cube_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item));
	    	
	    	findViewById(R.id.page_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item));
	    	
	    	findViewById(R.id.scatter_transition_effect).setBackgroundDrawable(
	    			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item));
	    	
	    	v.setBackgroundDrawable(
			mLauncher.getResources().getDrawable(R.drawable.recent_gallery_item_selected));
	    	
	    	// A preview move runs at speed 2500. Once the move has started, the saved scrolling
	    	// speed is set back.
	    	mLauncher.getWorkspace().setSpeed(2500);
	    	
	    	// Always causes a move: to the next screen from the default screen, or back to the
	    	// default screen from any other.
	    	if (mLauncher.getWorkspace().isDefaultScreenShowing()){
	    		mLauncher.nextScreen(null);
	    	}
	    	else{
	    		mLauncher.getWorkspace().moveToDefaultScreen();
	    	}
	    	
	    	mLauncher.getWorkspace().setSpeed(SettingsHelper.getDesktopScrollingSpeed(mLauncher));
	    }
	}


	/**
	 * Maps adapter broadcasts to toggle states. STATE_TURNING_ON/OFF give the in-between turning
	 * states; other states are ignored.
	 */
	private class BluetoothReciever extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {  		
	    	if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
	    	{
	    		// Bluetooth state values other than the four handled here are ignored.
	    		int bluetoothState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
	    		
	    		switch (bluetoothState){
	    		case BluetoothAdapter.STATE_ON:
	    			PersonalizationTab.this.enableBluetooth(true);
	    			break;
	    		case BluetoothAdapter.STATE_OFF:
	    			PersonalizationTab.this.enableBluetooth(false);
	    			break;
	    		case BluetoothAdapter.STATE_TURNING_ON:
	    			PersonalizationTab.this.startEnablingBluetooth();
	    			break;
	    		case BluetoothAdapter.STATE_TURNING_OFF:
	    			PersonalizationTab.this.startDisablingBluetooth();
	    			break;
	    		}
	    	}
	    	else if (intent.getAction().equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED))
    		{
    			// Any scan mode other than connectable-and-discoverable turns the visibility
    			// switch off.
    			int scanMode = intent.getExtras().getInt(BluetoothAdapter.EXTRA_SCAN_MODE);
    			
    			if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
    				PersonalizationTab.this.setDeviceDiscoverableByBluetooth(true);
    			}
    			else
    			{
    				PersonalizationTab.this.setDeviceDiscoverableByBluetooth(false);
    			}
    		}
	    }
	}

	/**
	 * Maps the four Wi-Fi states to the toggle's turning off, off, turning on and on.
	 * WIFI_STATE_UNKNOWN leaves the switch unchanged.
	 */
	private class WifiReciever extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// The value comes from the broadcast's extras, not from querying WifiManager again.
	    	int wifiState = intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE);
	    	
	    	switch(wifiState){
	    	case WifiManager.WIFI_STATE_DISABLING:
	    		PersonalizationTab.this.disablingWifi();
	    		break;
	    	case WifiManager.WIFI_STATE_DISABLED:
	    		PersonalizationTab.this.disableWifi();
	    		break;
	    	case WifiManager.WIFI_STATE_ENABLING:
	    		PersonalizationTab.this.enablingWifi();
	    		break;
	    	case WifiManager.WIFI_STATE_ENABLED:
	    		PersonalizationTab.this.enableWifi();
	    		break;
	    	}
	    }
	}
	
	/**
	 * Ignores the contents of the broadcast. On each broadcast it re-reads the global master sync
	 * flag and sets the switch to match.
	 */
	private class SyncReciever extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (ContentResolver.getMasterSyncAutomatically()){
	    		PersonalizationTab.this.enableAutoSync(true);
	    	}
	    	else{
	    		PersonalizationTab.this.enableAutoSync(false);
	    	}
	    }
	}
	
	/**
	 * Shows a quick-action popup anchored on the long-pressed item. Delete is offered only for a
	 * wallpaper that is not current. For the current wallpaper, no popup is shown at all.
	 */
	public void showWallpaperActions(View view, final int position) {
		mVibrationManager.vibrate();
		mSoundManager.play(R.raw.click);
		
        // getLocationInWindow fills xy with the view's window x and y. For example, a view at
        // (120, 40) of size 80x60 gives the rect (120, 40, 200, 100).
        int[] xy = new int[2];
        view.getLocationInWindow(xy);

        Rect rect = new Rect(xy[0], xy[1],
                xy[0] + view.getWidth(),
                xy[1] + view.getHeight()
        );

        final QuickActionWindow qa = new QuickActionWindow(mLauncher, view, rect);
        
        if (mWallpaperProvider.getCurrentWallpaperPosition() != position){
	        qa.addItem(getResources().getDrawable(R.drawable.ic_menu_delete),
	                R.string.menu_delete,
	                new View.OnClickListener() {
	                    public void onClick(View v) {
	                    	qa.dismiss();	                       
	                        
	                        // The popup is dismissed first. The gallery is refreshed whether or
	                        // not the removal succeeded; only a failure shows the toast.
	                        if (!mWallpaperProvider.removeWallpaper(mLauncher, position)) {
	                        	Toast toast = Toast.makeText(mLauncher, "Unable to delete wallpaper", Toast.LENGTH_LONG);
	            	        	toast.show();
	                        }
	                        
	                        mWallpaperGalleryAdapter.notifyDataSetChanged();
	                    }
	                }
	        );
	        
	        qa.show();
        }
    }
	
    /**
     * Needs init to have created the adapter.
     */
    public void notifyDataSetInvalidated(){
    	mWallpaperGalleryAdapter.notifyDataSetInvalidated();
    }

	public void setLauncher(Launcher launcher){
		this.mLauncher = launcher;
	}
	
	public WallpaperAdapter getWallpaperGalleryAdapter(){
		return mWallpaperGalleryAdapter;
	}
	
	/**
	 * Re-enables the switch before setting its state. A block from blockWifiSwitcher therefore
	 * lasts only until the next state update.
	 */
	public void setWifiToggleViewState(int state){
		mWifiToggleView.setEnabled(true);
		mWifiToggleView.setStateWithoutNotification(state);
	}
	
	/**
	 * Disables the switch until the next setWifiToggleViewState call.
	 */
	private void blockWifiCheckBox(){
		mWifiToggleView.setEnabled(false);
	}
	
	private void setBluetoothToggleViewState(int state){
		mBluetoothToggleView.setEnabled(true);
		mBluetoothToggleView.setStateWithoutNotification(state);
	}
	
	public void setBluetoothVisibilityToggleViewState(int state){
		mBluetoothVisibilityToggleView.setEnabled(true);
		mBluetoothVisibilityToggleView.setStateWithoutNotification(state);
	}
	
	private void setSyncToggleViewState(int state){
		mSyncToggleView.setEnabled(true);
		mSyncToggleView.setStateWithoutNotification(state);
	}
	
	private void blockBluetoothCheckBox(){
		mBluetoothToggleView.setEnabled(false);
	}
	
	/**
	 * Acts on the instance published by init, under the shared Wi-Fi lock. The other Wi-Fi state
	 * methods below follow the same pattern.
	 */
	public void enableWifi(){
		if (sPersonalizationTab != null){
			synchronized (sWifiLock) {
				sPersonalizationTab.setWifiToggleViewState(AnimatedToggleView.STATE_ON);
			}
		}
	}
	
	public void enablingWifi(){
		if (sPersonalizationTab != null){
			synchronized (sWifiLock) {
				sPersonalizationTab.setWifiToggleViewState(AnimatedToggleView.STATE_TURNING_ON);
			}
		}
	}
		
	public void disableWifi(){
		if (sPersonalizationTab != null){
			synchronized (sWifiLock) {
				sPersonalizationTab.setWifiToggleViewState(AnimatedToggleView.STATE_OFF);
			}
		}
	}
	
	public void disablingWifi(){
		if (sPersonalizationTab != null){
			synchronized (sWifiLock) {
				sPersonalizationTab.setWifiToggleViewState(AnimatedToggleView.STATE_TURNING_OFF);
			}
		}
	}
	
	public void blockWifiSwitcher(){
		if (sPersonalizationTab != null){
			synchronized (sWifiLock) {
				sPersonalizationTab.blockWifiCheckBox();
			}
		}
	}
	
	/**
	 * true maps to STATE_ON and false to STATE_OFF. Like every state setter, this re-enables a
	 * switch blocked by blockBluetoothSwitcher.
	 */
	public void enableBluetooth(boolean enable){
		if (sPersonalizationTab != null){
			synchronized (sBluetoothLock) {
				if (enable){
					sPersonalizationTab.setBluetoothToggleViewState(AnimatedToggleView.STATE_ON);
				}			
				else{
					sPersonalizationTab.setBluetoothToggleViewState(AnimatedToggleView.STATE_OFF);
				}
			}
		}
	}
	
	public void startEnablingBluetooth(){
		if (sPersonalizationTab != null){
			synchronized (sBluetoothLock) {
				sPersonalizationTab.setBluetoothToggleViewState(AnimatedToggleView.STATE_TURNING_ON);
			}
		}
	}
	
	public void startDisablingBluetooth(){
		if (sPersonalizationTab != null){
			synchronized (sBluetoothLock) {
				sPersonalizationTab.setBluetoothToggleViewState(AnimatedToggleView.STATE_TURNING_OFF);
			}
		}
	}
	
	/**
	 * Uses the Bluetooth lock, so updates to discoverability and to Bluetooth on/off are
	 * serialized together.
	 */
	public void setDeviceDiscoverableByBluetooth(boolean isDiscoverable){
		if (sPersonalizationTab != null){
			synchronized (sBluetoothLock) {
				if (isDiscoverable){
					sPersonalizationTab.setBluetoothVisibilityToggleViewState(AnimatedToggleView.STATE_ON);
				}			
				else{
					sPersonalizationTab.setBluetoothVisibilityToggleViewState(AnimatedToggleView.STATE_OFF);
				}
			}
		}
	}
	
	/**
	 * true maps to STATE_ON and false to STATE_OFF, under the sync lock.
	 */
	public void enableAutoSync(boolean enable){
		if (sPersonalizationTab != null){
			synchronized (sSyncLock) {
				if (enable){
					sPersonalizationTab.setSyncToggleViewState(AnimatedToggleView.STATE_ON);
				}			
				else {
					sPersonalizationTab.setSyncToggleViewState(AnimatedToggleView.STATE_OFF);
				}
			}
		}
	}
	
	/**
	 * Disables only the on/off switch. The discoverability switch stays usable.
	 */
	public void blockBluetoothSwitcher(){
		if (sPersonalizationTab != null){
			synchronized (sBluetoothLock) {
				sPersonalizationTab.blockBluetoothCheckBox();
			}
		}
	}
}
