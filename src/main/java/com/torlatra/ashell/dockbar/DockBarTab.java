/*
 * Implements one dock bar slot that holds a single ItemInfo and shows it as an icon with a
 * counter. Dropping an item onto the slot replaces its current item in the LauncherModel and
 * database. A long click opens the action popup, starts a copy drag of the item and empties the
 * slot. A special mode swaps in a separate icon, makes getTag return an action number and refuses
 * drops. setLauncher must be called before touches, drops or icon updates, and setDragController
 * before long clicks can drag.
 */
package com.torlatra.ashell.dockbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.torlatra.ashell.ApplicationInfo;
import com.torlatra.ashell.CounterImageView;
import com.torlatra.ashell.DragController;
import com.torlatra.ashell.DragSource;
import com.torlatra.ashell.DropTarget;
import com.torlatra.ashell.ItemInfo;
import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.LauncherAppWidgetHost;
import com.torlatra.ashell.LauncherAppWidgetInfo;
import com.torlatra.ashell.LauncherModel;
import com.torlatra.ashell.R;
import com.torlatra.ashell.Utilities;

public class DockBarTab extends CounterImageView implements DropTarget, DragController.DragListener, View.OnLongClickListener, DragSource {  	
    
	private Launcher launcher;
	private DragController dragController;
	private Drawable normalIcon;
    private Drawable specialIcon;
    /**
     * Resource id kept so updateIcon can rebuild the special icon; 0 means none has been set.
     */
    private int specialIcon_id;
    private int containerId = 0;
    private boolean specialMode = false;
    private int specialAction = 0;
    private boolean selected = false;
    /**
     * Captured on ACTION_DOWN before launcher.selectTab changes the selection, so callers can tell
     * a tap on an already selected tab.
     */
    private boolean selectedBeforeTouch;
  
    @Override
    public boolean isSelected() {
    	return selected;
    }

    /**
     * Drives the image's drawable state: state_selected when selected, an empty state set
     * otherwise, then a redraw.
     */
    @Override
    public void setSelected(boolean sel) {
    	selected = sel;
    	if (sel) {
    		this.setImageState(new int[]{android.R.attr.state_selected}, true);
    		this.invalidate();
    	}
    	else {
    		this.setImageState(new int[]{}, true);
    		this.invalidate();
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Only ACTION_DOWN is handled here; the super call still runs for every event, so normal
    	// clicks and long clicks keep working.
    	switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			selectedBeforeTouch = selected;
    			launcher.selectTab(this);
    			break;
    	}
    	return super.onTouchEvent(event);
    }
    
    public DockBarTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);       
    }

    public DockBarTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHapticFeedbackEnabled(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DockBarTab, defStyle, 0);
        // Background swapped in by hideBackground while this tab is the source of a drag.
        bgEmpty = context.getResources().getDrawable(R.drawable.dockbar_tab_empty_bg);
                
        a.recycle();
        
        // Registers itself, so a long click goes to onLongClick and can start a drag.
        this.setOnLongClickListener(this);
        
    }

    /**
     * Passed to addOrMoveItemInDatabase, tying a dropped item to this tab's container.
     */
    public void setContainerId(int id) {
    	containerId = id;
    }    
    
	/**
	 * Every drop is accepted unless the tab is in special mode.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		return !specialMode;
	}

	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Shows the pressed state while a drag hovers over the tab; onDragExit clears it.
		setPressed(true);
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		setPressed(false);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		// Drops always allow insertion, although setItem still refuses widgets and unknown types.
		setItem((ItemInfo) dragInfo, true);
	}
	
	public void setItem(ItemInfo dragInfo, boolean allowInsert) {
        // Types 0 to 3 pass unchanged. Type 4 and any unknown type show a toast and turn insertion
        // off, so the dragged item is deleted from the database instead of stored.
        switch (dragInfo.itemType) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                // widgets are not supported on the dockbar
                Toast.makeText(this.getContext(), R.string.toast_widgets_not_supported, Toast.LENGTH_SHORT).show();
                allowInsert = false;
                break;
            default:
                Toast.makeText(this.getContext(), R.string.toast_unknown_item, Toast.LENGTH_SHORT).show();
               	allowInsert = false;
                break;
        }

		final Launcher launcher = this.launcher;
		LauncherModel model = Launcher.getModel();

		// Remove from original
		if (dragInfo instanceof LauncherAppWidgetInfo) {
			// An app widget is removed from the desktop model and its widget id released whether
			// or not insertion is allowed.
			model.removeDesktopAppWidget((LauncherAppWidgetInfo) dragInfo);
        	final LauncherAppWidgetInfo launcherInfo = (LauncherAppWidgetInfo) dragInfo;
        	final LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();
        	if (appWidgetHost != null) {
                appWidgetHost.deleteAppWidgetId(launcherInfo.appWidgetId);
        	}
        }
		
		if (allowInsert) {
			// Remove current item
			if (currentInfo != null) {
				// The slot holds one item, so the previous one is removed from the model and
				// database before the new one is added.
				model.removeDesktopItem(currentInfo);
				LauncherModel.deleteItemFromDatabase(launcher, currentInfo);
			}
			
			model.addDesktopItem(dragInfo);
			LauncherModel.addOrMoveItemInDatabase(launcher, dragInfo, containerId, -1, -1, -1);
			updateLaunchInfo(dragInfo);
		}
		else {
			LauncherModel.deleteItemFromDatabase(launcher, dragInfo);
		}		
		
		// The tab is selected after every drop, inserted or not.
		launcher.selectTab(this);
	}
	
	/**
	 * currentInfo is set before the type check, so an unknown type still becomes the current item
	 * while the old icon stays. A null item shows the launcher's empty icon.
	 */
	public void updateLaunchInfo(ItemInfo dragInfo) {		
		currentInfo = dragInfo;
        Drawable icon = null;
        if (dragInfo != null) {
	        switch (dragInfo.itemType) {
	            case 0:
	            case 1:
	            	ApplicationInfo appinfo;
	            	// An item with container NO_ID is wrapped in a new ApplicationInfo built from
	            	// it before its counter and icon are read.
	            	if (dragInfo.container == ItemInfo.NO_ID)
	            		appinfo = new ApplicationInfo((ApplicationInfo) dragInfo);
            		else 
            			appinfo = (ApplicationInfo) dragInfo;
	            	setCounter(appinfo.counter, appinfo.counterColor);
	        		icon = launcher.createSmallActionButtonIcon(appinfo);
	                break;
	            case 2:
	            case 3:
	            	icon = launcher.createSmallActionButtonIcon(dragInfo);
	                break;
	            default:
	            	return;
	        }
        }
		// updateIcon rebuilds the normal icon from currentInfo and reapplies any special icon id.
		setIcon(icon);
		updateIcon();
		invalidate();
	}

	@Override
	public void onDragEnd() {		
	}

	@Override
	public void onDragStart(View v, DragSource source, Object info,
			int dragAction) {
		// A drag started from any dock tab hides this tab's background if it is selected.
		// onDropCompleted restores it when this tab is the drag source.
		if (source instanceof DockBarTab) {
			if (selected) {
				hideBackground();
				this.setSelected(false);
			}
		}
	}
	
	public void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public Object getTag() {
		// In special mode the tag is the action number, boxed as an Integer, instead of the item.
		return !specialMode ? currentInfo : specialAction;
	}
	
	/**
	 * Rebuilds the normal icon from currentInfo, using the launcher's empty icon when it is null.
	 * Unlike updateLaunchInfo, it leaves the counter alone.
	 */
	public void updateIcon() {
		if (currentInfo != null) {
			ItemInfo info = currentInfo;
            Drawable icon = null;

            switch (info.itemType) {
                case 0:
                case 1:
        			if (info.container == ItemInfo.NO_ID)
        				info = new ApplicationInfo((ApplicationInfo) info);
                    icon = launcher.createSmallActionButtonIcon(info);
                    break;

                case 2:
                case 3:
                    icon = launcher.createSmallActionButtonIcon(info);
                    break;

                default:
                    return;
            }
            setIcon(icon);
            invalidate();
		} else {
            Drawable icon = launcher.createSmallActionButtonIcon(null);
            setIcon(icon);
            invalidate();
		}		
		// The special icon is built through the launcher too, so it is rebuilt whenever the normal
		// one is.
		if (specialIcon_id != 0)
			setSpecialIcon(specialIcon_id);
	}
	
	/**
	 * Item shown by the tab; null when empty, including during a drag started from it.
	 */
	private ItemInfo currentInfo;
	private Drawable bgEmpty;
	/**
	 * Last background set other than bgEmpty; its callback is detached when another one replaces
	 * it.
	 */
	private Drawable bgResource;
	private Drawable prevBackground;
	/**
	 * Guards both methods so prevBackground is captured once and never overwritten with bgEmpty by
	 * a second hide.
	 */
	private boolean hiddenBackground = false;	
	
	private void showBackground() {
		if (hiddenBackground) {
			setBackgroundDrawable(prevBackground);
			hiddenBackground = false;
		}
	}
	
	private void hideBackground() {
		if (!hiddenBackground) {
			prevBackground = getBackground();
			setBackgroundDrawable(bgEmpty);
			hiddenBackground = true;
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable bg) {
		super.setBackgroundDrawable(bg);
		// bgEmpty is not tracked, so the temporary swap in hideBackground does not detach the
		// background that showBackground will restore.
		if (bg != bgEmpty) {
			if (bgResource != null && bgResource != bg) {
				bgResource.setCallback(null);
			}
			bgResource = bg;
		}
	}
	
	public void reloadIcon(String packageName) {
		// do/while(false) lets each failed check break out to the end; only app items of type 0 or
		// 1 with a MAIN intent whose component is in packageName get a new icon.
		do {
            if (currentInfo == null)
                break;
            if (!(currentInfo instanceof ApplicationInfo))
                break;
            ApplicationInfo info = (ApplicationInfo) currentInfo;
            
            Intent intent = info.intent;
            ComponentName name = intent.getComponent();
            if (info.itemType != 0 
            		&& info.itemType != 1)
                break;
            
            if (!Intent.ACTION_MAIN.equals(intent.getAction()))
                break;
            
            if (name == null)
                break;
            
            if (!packageName.equals(name.getPackageName()))
                break;    		
            
            final LauncherModel model = Launcher.getModel();
            final Drawable icon = model.getApplicationInfoIcon(launcher.getPackageManager(), info, launcher);
            if (icon != null) {
                // The old drawable's callback is cleared before it is replaced, so it no longer
                // refers to this view.
                info.icon.setCallback(null);
                info.icon = Utilities.createIconThumbnail(icon, launcher);
                info.filtered = true;
                
    			Drawable newIcon = launcher.createSmallActionButtonIcon(info);
    			setIcon(newIcon);
    			invalidate();
            }
        } while (false);
	}
    
	private void setIcon(Drawable icon) {
		// The old drawable's callback is cleared. In special mode the new icon is only stored, and
		// setSpecialMode(false) shows it later.
		if (normalIcon != null) {
			normalIcon.setCallback(null);
			normalIcon = null;
		}
		normalIcon = icon;
		if (!specialMode) {
			setImageDrawable(normalIcon);
		}
	}
	
    public void setSpecialIcon(int icon) {
    	// Any exception, such as Resources.NotFoundException for a bad id, leaves the previous
    	// special icon and id in place, since both are replaced only after the drawable loads.
    	try {
    		Drawable d = getResources().getDrawable(icon);
    		
    		if (specialIcon != null) {
    			specialIcon.setCallback(null);
    			specialIcon = null;
    		}
    		specialIcon_id = icon;
    		
    		specialIcon = launcher.createSmallActionButtonDrawable(d);
    		    		
    		if (specialMode)
    			setImageDrawable(specialIcon);
    		
    	} catch (Exception e) {}
    }
    
    public void setSpecialMode(boolean isSpecial) {
    	// Swaps the shown drawable only on an actual change; getTag and acceptDrop read the same
    	// flag.
    	if (isSpecial != specialMode) {
    		specialMode = isSpecial;
    		if (specialMode) {
    			setImageDrawable(specialIcon);
    		} else {
    			setImageDrawable(normalIcon);
    		}
    	}
    }
    
    public void setSpecialAction(int action) {
    	specialAction = action;
    }

	@Override
	public boolean onLongClick(View v) {
        // Drags only start in touch mode, with a drag controller, an item present, special mode
        // off, and the desktop neither blocked nor the dock bar opened; otherwise the click is not
        // consumed.
        if (!(dragController != null && v.isInTouchMode() && currentInfo != null && !specialMode && !launcher.isDesktopBlocked() && !launcher.isDockbarOpened())) {
            return false;
        }
        // Dismissing the action popup closes all applications.
        launcher.showActions(currentInfo, v, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                launcher.closeAllApplications();

            }
        });
    	// The item is dragged as a copy, and the slot is emptied right after, so the tab shows the
    	// empty icon during the drag.
    	dragController.startDrag(v, this, currentInfo, DragController.DRAG_ACTION_COPY);
    	
    	// Remove current item
		updateLaunchInfo(null);
    	
    	return true;
	}
	
	public void setDragController(DragController controller) {
		dragController = controller;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		// Restores the background whether or not the drop succeeded.
		showBackground();
	}

	/**
	 * Reports the selection state captured at the last ACTION_DOWN.
	 */
	public boolean wasSelectedBeforeTouch() {
		return selectedBeforeTouch;
	}
}
