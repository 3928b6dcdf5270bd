package com.torlatra.ashell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.devoteam.quickaction.QuickActionWindow;
import com.torlatra.ashell.dockbar.DockBar;
import com.torlatra.ashell.dockbar.DockBarTab;
import com.torlatra.ashell.dockbar.TabContentManager;
import com.torlatra.ashell.license.LicenseManager;
import com.torlatra.ashell.widget.clock.ClockWidgetManager;
import com.torlatra.ashell.widget.clock.ClockWidgetUpdateService;
import com.torlatra.common.view.AnimatedFlipper;

import java.util.List;

/**
 * The home screen: the workspace with the clock widget, and the dock bar whose slots show their
 * content in the flipper below them.
 */
public class Launcher extends Activity {

    /** The slots of the dock bar, by their view ids, which are also their containers. */
    private static final int[] DOCK_SLOTS = { R.id.btn_lab, R.id.btn_lab2, R.id.btn_mab, R.id.btn_rab, R.id.btn_rab2 };
    /** What the slots hold on a first start: the launcher's own actions, and an empty slot. */
    private static final int[] DEFAULT_BINDINGS = { 10, 11, 0, 4, 8 };
    private static final int[] DEFAULT_ICONS = { R.drawable.ic_dockbar_calls, R.drawable.ic_dockbar_messages, 0,
            R.drawable.ic_dockbar_applications, R.drawable.ic_dockbar_personalization };
    static final String EXTRA_BINDINGVALUE = "DefaultLauncherAction.EXTRA_BINDINGVALUE";

    public static Launcher sLauncher;
    private static final LauncherModel sModel = new LauncherModel();

    private LauncherAppWidgetHost mAppWidgetHost;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private DockBar mDockBar;
    private AnimatedFlipper mDockBarContent;
    private TabContentManager mTabContentManager;
    private DockBarTab mSelectedTab;
    private View mClockWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sLauncher = this;
        setContentView(R.layout.launcher);
        mAppWidgetHost = new LauncherAppWidgetHost(this);

        SoundManager.getInstance().loadSounds(this, R.raw.click, R.raw.enable, R.raw.disable, R.raw.kill_application,
                R.raw.set_desktop_transition, R.raw.set_wallpaper);
        SoundManager.getInstance().setSoundsEnabled(SettingsHelper.isSoundEffectsEnabled(this));
        SoundManager.getInstance().setVolume(SettingsHelper.getSoundEffectsVolume(this));
        VibrationManager.getInstance().init(this);
        VibrationManager.getInstance().setUseVibration(SettingsHelper.useVibration(this));
        LicenseManager.getInstance(this).checkDeluxe();

        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mWorkspace.setWallpaper();
        setupClockWidget();

        mTabContentManager = new TabContentManager(this);
        mTabContentManager.updateSettings();
        mDockBarContent = (AnimatedFlipper) findViewById(R.id.dockbar_content);
        setupBindContent();
        mDockBar = (DockBar) findViewById(R.id.dockbar);
        mDockBar.setTopAhcnor(getResources().getDimensionPixelSize(R.dimen.dockbar_anchor_top));
        mDockBar.setListener(new DockBar.DockBarListener() {
            public void OnPositonChanged(int position, boolean isAnimated) {
                if (position == DockBar.POSITION_COLLAPSED)
                    mDockBar.rewindCurrentListView();
            }

            public void OnStartTracking() {
            }

            public void OnStopTracking() {
            }
        });
        setupDockSlots();

        startService(new Intent(this, ClockWidgetUpdateService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAppWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAppWidgetHost.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, ClockWidgetUpdateService.class));
        if (sLauncher == this)
            sLauncher = null;
    }

    public static LauncherModel getModel() {
        return sModel;
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    private void setupDockSlots() {
        boolean firstStart = true;
        for (int slot : DOCK_SLOTS)
            firstStart &= LauncherModel.loadItems(this, slot).isEmpty();
        for (int i = 0; i < DOCK_SLOTS.length; i++) {
            DockBarTab tab = (DockBarTab) findViewById(DOCK_SLOTS[i]);
            tab.setLauncher(this);
            tab.setDragController(mDragLayer);
            tab.setContainerId(DOCK_SLOTS[i]);
            mDragLayer.addDragListener(tab);
            List<ItemInfo> items = LauncherModel.loadItems(this, DOCK_SLOTS[i]);
            ItemInfo item = items.isEmpty() ? null : items.get(0);
            if (firstStart && DEFAULT_BINDINGS[i] != 0) {
                ApplicationInfo action = new ApplicationInfo();
                action.title = getString(R.string.launcher_actions);
                action.intent = new Intent(Intent.ACTION_MAIN).setClass(this, Launcher.class)
                        .putExtra(EXTRA_BINDINGVALUE, DEFAULT_BINDINGS[i]);
                action.icon = getResources().getDrawable(DEFAULT_ICONS[i]);
                action.filtered = true;
                LauncherModel.addOrMoveItemInDatabase(this, action, DOCK_SLOTS[i], -1, -1, -1);
                item = action;
            }
            if (item != null)
                sModel.addDesktopItem(item);
            tab.updateLaunchInfo(item);
        }
    }

    /**
     * Selects the slot and shows its content; a second tap on the slot that was already selected
     * starts its application.
     */
    public void selectTab(DockBarTab tab) {
        Object item = tab.getTag();
        if (tab == mSelectedTab && tab.wasSelectedBeforeTouch()) {
            if (item instanceof ApplicationInfo && ((ApplicationInfo) item).intent != null) {
                startActivitySafely(((ApplicationInfo) item).intent);
            }
            return;
        }
        for (int slot : DOCK_SLOTS) {
            DockBarTab other = (DockBarTab) findViewById(slot);
            other.setSelected(other == tab);
        }
        mSelectedTab = tab;
        int type = item instanceof ItemInfo ? mTabContentManager.getTabContentType((ItemInfo) item)
                : TabContentManager.TAB_VOID;
        showContent(type);
        if (mDockBar.isCollapsed())
            mDockBar.moveToPositionBeforeCollapse();
        mDockBar.updateContent();
    }

    /** Shows the content of that type in the dock bar's flipper; a type with none shows the void. */
    private void showContent(int type) {
        View content = mDockBarContent.findViewWithTag(String.valueOf(type));
        if (content == null)
            content = mDockBarContent.findViewWithTag(String.valueOf(TabContentManager.TAB_VOID));
        mDockBarContent.setDisplayedChild(mDockBarContent.indexOfChild(content));
    }

    private void setupBindContent() {
        View.OnClickListener bind = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bind_messenger:
                        mTabContentManager.addMessengerClass();
                        break;
                    case R.id.bind_dialer:
                        mTabContentManager.addDialerClass();
                        break;
                    case R.id.bind_browser:
                        mTabContentManager.addBrowserClass();
                        break;
                    case R.id.bind_personalization:
                        mTabContentManager.addPersonalizationClass();
                        break;
                    case R.id.bind_task_manager:
                        mTabContentManager.addTaskManagerClass();
                        break;
                }
                mTabContentManager.updateSettings();
                if (mSelectedTab != null)
                    showContent(mTabContentManager.getTabContentType((ItemInfo) mSelectedTab.getTag()));
                mDockBar.updateContent();
            }
        };
        for (int id : new int[] { R.id.bind_messenger, R.id.bind_dialer, R.id.bind_browser, R.id.bind_personalization,
                R.id.bind_task_manager })
            findViewById(id).setOnClickListener(bind);
    }

    public Drawable createSmallActionButtonIcon(ItemInfo info) {
        Drawable icon = null;
        if (info instanceof ApplicationInfo) {
            ApplicationInfo app = (ApplicationInfo) info;
            icon = app.icon != null ? app.icon : sModel.getApplicationInfoIcon(getPackageManager(), app, this);
        } else if (info != null) {
            icon = getResources().getDrawable(R.drawable.ic_launcher_folder);
        }
        if (icon == null)
            icon = getResources().getDrawable(R.drawable.dockbar_tab_empty);
        return createSmallActionButtonDrawable(icon);
    }

    /** The drawable drawn at the size of a dock slot's icon. */
    public Drawable createSmallActionButtonDrawable(Drawable d) {
        int size = getResources().getDimensionPixelSize(R.dimen.tab_height);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Rect old = d.copyBounds();
        d.setBounds(0, 0, size, size);
        d.draw(new Canvas(bitmap));
        d.setBounds(old);
        return new BitmapDrawable(getResources(), bitmap);
    }

    public boolean isDockbarOpened() {
        return mDockBar.isOpened();
    }

    /** True while a drag is under way. */
    public boolean isDesktopBlocked() {
        return mDragLayer.isDragging();
    }

    public void closeAllApplications() {
        mDockBar.collapse();
    }

    private static Rect rectOf(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** The actions of a slot's item: remove it from the slot, uninstall an application. */
    public void showActions(final ItemInfo info, final View view, PopupWindow.OnDismissListener onDismiss) {
        final QuickActionWindow qa = new QuickActionWindow(this, view, rectOf(view));
        qa.setOnDismissListener(onDismiss);
        qa.addItem(getResources().getDrawable(R.drawable.ic_menu_delete), R.string.menu_delete, new View.OnClickListener() {
            public void onClick(View v) {
                qa.dismiss();
                sModel.removeDesktopItem(info);
                LauncherModel.deleteItemFromDatabase(Launcher.this, info);
                if (view instanceof DockBarTab && view.getTag() == info)
                    ((DockBarTab) view).updateLaunchInfo(null);
            }
        });
        final String packageName = info instanceof ApplicationInfo && ((ApplicationInfo) info).intent != null
                && ((ApplicationInfo) info).intent.getComponent() != null
                        ? ((ApplicationInfo) info).intent.getComponent().getPackageName() : null;
        if (info.itemType == 0 && packageName != null && !packageName.equals(getPackageName())) {
            qa.addItem(getResources().getDrawable(R.drawable.ic_delete), R.string.menu_uninstall, new View.OnClickListener() {
                public void onClick(View v) {
                    qa.dismiss();
                    startActivitySafely(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
                }
            });
        }
        qa.show();
    }

    void startActivitySafely(Intent intent) {
        try {
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public void nextScreen(View v) {
        mWorkspace.nextScreen();
    }

    private void setupClockWidget() {
        final ClockWidgetManager clock = ClockWidgetManager.getInstance(this);
        clock.initWidget();
        mClockWidget = clock.getWidgetView();
        mWorkspace.getScreen(mWorkspace.getDefaultScreen()).addView(mClockWidget,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP));
        clock.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
                final QuickActionWindow qa = new QuickActionWindow(Launcher.this, v, rectOf(v));
                qa.addItem(getResources().getDrawable(R.drawable.ic_menu_delete), R.string.menu_delete,
                        new View.OnClickListener() {
                            public void onClick(View item) {
                                qa.dismiss();
                                clock.removeWidget();
                                ((ViewGroup) mClockWidget.getParent()).removeView(mClockWidget);
                            }
                        });
                qa.show();
                return true;
            }
        });
        clock.setOnBuyClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clock.isBuggyAnimatedWeatherWidgetInstalled())
                    Toast.makeText(Launcher.this, R.string.aweather_installed, Toast.LENGTH_LONG).show();
                else
                    startActivitySafely(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.torlatra.animatedweather")));
            }
        });
    }

    /** Redraws the clock widget; the clock service calls it every minute. */
    public static void updateClockWidget() {
        final Launcher launcher = sLauncher;
        if (launcher != null) {
            launcher.runOnUiThread(new Runnable() {
                public void run() {
                    ClockWidgetManager.getInstance(launcher).updateWidget();
                }
            });
        }
    }

    /** The launcher's settings: the desktop's scrolling speed. */
    public void showAShellSettings() {
        final SeekBar speed = new SeekBar(this);
        speed.setMax(2500);
        speed.setProgress(SettingsHelper.getDesktopScrollingSpeed(this));
        new AlertDialog.Builder(this).setTitle(R.string.desktop_scrolling_speed).setView(speed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsHelper.setDesktopScrollingSpeed(Launcher.this, Math.max(1, speed.getProgress()));
                        mWorkspace.setSpeed(SettingsHelper.getDesktopScrollingSpeed(Launcher.this));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
