/*
 * Runs the home screen and wires its parts together. onCreate sets up sounds and vibration, the
 * workspace and clock, the flipper pages, and last the dock slots loaded from the launcher
 * database. The live instance sits in sLauncher, so static entry points (new message, wallpaper,
 * wifi, clock) can reach it, and they do nothing when no launcher is alive. The TabContentManager
 * maps a slot's item to a content type, and that type decides both the page shown for the slot and
 * which slots carry call and message counts. Quick action windows offer the actions on each item.
 */
package com.torlatra.ashell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.devoteam.quickaction.QuickActionWindow;
import com.torlatra.ashell.dockbar.ApplicationsTab;
import com.torlatra.ashell.dockbar.AvatarCache;
import com.torlatra.ashell.dockbar.CallsTab;
import com.torlatra.ashell.dockbar.DockBar;
import com.torlatra.ashell.dockbar.DockBarTab;
import com.torlatra.ashell.dockbar.FiltersTabHost;
import com.torlatra.ashell.dockbar.MessageRecord;
import com.torlatra.ashell.dockbar.PersonalizationTab;
import com.torlatra.ashell.dockbar.RecentContactsGalleryAdapter;
import com.torlatra.ashell.dockbar.RecentDataProvider;
import com.torlatra.ashell.dockbar.RecentGalleryAdapter;
import com.torlatra.ashell.dockbar.RecentMessagesAdapter;
import com.torlatra.ashell.dockbar.TabContentManager;
import com.torlatra.ashell.dockbar.TaskManager;
import com.torlatra.ashell.license.LicenseManager;
import com.torlatra.ashell.widget.clock.ClockWidgetManager;
import com.torlatra.ashell.widget.clock.ClockWidgetUpdateService;
import com.torlatra.common.view.AnimatedFlipper;
import com.torlatra.common.view.CheckBox;
import com.torlatra.common.view.RecentGallery;
import com.torlatra.common.view.TrackBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The home screen: the workspace with the clock widget, and the dock bar whose slots show their
 * content in the flipper below them.
 */
public class Launcher extends Activity {

    /** The slots of the dock bar, by their view ids, which are also their containers. */
    private static final int[] DOCK_SLOTS = { R.id.btn_lab, R.id.btn_lab2, R.id.btn_mab, R.id.btn_rab, R.id.btn_rab2 };
    /** What the slots hold on a first start: the launcher's own actions, and an empty slot. */
    private static final int[] DEFAULT_BINDINGS = { 10, 11, 0, 4, 8 };
    /**
     * Runs in parallel with DEFAULT_BINDINGS by index. An entry is read only where its binding is
     * non-zero, so the 0 in the middle is never used as a drawable.
     */
    private static final int[] DEFAULT_ICONS = { R.drawable.ic_dockbar_calls, R.drawable.ic_dockbar_messages, 0,
            R.drawable.ic_dockbar_applications, R.drawable.ic_dockbar_personalization };
    /**
     * The extra in a default slot item's intent that carries that slot's value from
     * DEFAULT_BINDINGS.
     */
    public static final String EXTRA_BINDINGVALUE = "DefaultLauncherAction.EXTRA_BINDINGVALUE";

    /**
     * Set in onCreate, and cleared in onDestroy only by the instance that set it, so an older
     * launcher's destruction leaves a newer one's reference in place.
     */
    public static Launcher sLauncher;
    /**
     * Being static, this one model is shared by every launcher instance. setupDockSlots adds slot
     * items to it and showActions removes them.
     */
    private static final LauncherModel sModel = new LauncherModel();

    private LauncherAppWidgetHost mAppWidgetHost;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private DockBar mDockBar;
    private AnimatedFlipper mDockBarContent;
    private TabContentManager mTabContentManager;
    /**
     * The slot whose page the flipper shows. It is null until the first selectTab, which compares
     * against it to detect a second tap.
     */
    private DockBarTab mSelectedTab;
    private View mClockWidget;
    private ApplicationsTab mApplicationsTab;
    private CallsTab mCallsTab;
    private PersonalizationTab mPersonalizationTab;
    private RecentMessagesAdapter mMessagesAdapter;
    private RecentGalleryAdapter mMessagesGalleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the setup steps below, so a static entry point called while they run already
        // reaches this instance.
        sLauncher = this;
        setContentView(R.layout.launcher);
        mAppWidgetHost = new LauncherAppWidgetHost(this);

        // Only sounds loaded here can be played later, such as the one showApplicationActions
        // plays on closing an application.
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
        // The clock goes onto the workspace's default screen, so the workspace has to be found
        // first.
        setupClockWidget();

        // The content manager gets its settings before any slot exists, because slotContent and
        // showContent depend on it.
        mTabContentManager = new TabContentManager(this);
        mTabContentManager.updateSettings();
        mDockBarContent = (AnimatedFlipper) findViewById(R.id.dockbar_content);
        // The bind buttons and the tab contents are set up before setupDockSlots, so mCallsTab
        // already exists when the missed calls query runs.
        setupBindContent();
        setupContents();
        mDockBar = (DockBar) findViewById(R.id.dockbar);
        mDockBar.setTopAnchor(getResources().getDimensionPixelSize(R.dimen.dockbar_anchor_top));
        // When the dock bar reaches the collapsed position its current list is rewound; the
        // tracking callbacks do nothing.
        mDockBar.setListener(new DockBar.DockBarListener() {
            public void OnPositionChanged(int position, boolean isAnimated) {
                if (position == DockBar.POSITION_COLLAPSED)
                    mDockBar.rewindCurrentListView();
            }

            public void OnStartTracking() {
            }

            public void OnStopTracking() {
            }
        });
        setupDockSlots();
        mCallsTab.startMissedCallsQuery(); // once the slots hold their items, so the count finds its slot

        // Started here and stopped again in onDestroy.
        startService(new Intent(this, ClockWidgetUpdateService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The personalization receivers stay registered only between onResume and onPause.
        mPersonalizationTab.registerIntentRecievers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPersonalizationTab.unregisterIntentRecievers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, ClockWidgetUpdateService.class));
        // Stops the running-apps refresh that showContent may have left on for the task manager
        // page.
        mApplicationsTab.stopRunningAppsInfoRefreshing();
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
        // stored[i] holds the first item saved under slot i's container, or null; any further
        // items in that container are ignored.
        ItemInfo[] stored = new ItemInfo[DOCK_SLOTS.length];
        // the first start is the one that creates the launcher database
        boolean firstStart = !getDatabasePath(LauncherModel.DATABASE).exists();
        for (int i = 0; i < DOCK_SLOTS.length; i++) {
            List<ItemInfo> items = LauncherModel.loadItems(this, DOCK_SLOTS[i]);
            stored[i] = items.isEmpty() ? null : items.get(0);
        }
        // The second pass ties each slot to this activity and the drag layer, registers it as a
        // drag listener and gives it its item.
        for (int i = 0; i < DOCK_SLOTS.length; i++) {
            DockBarTab tab = (DockBarTab) findViewById(DOCK_SLOTS[i]);
            tab.setLauncher(this);
            tab.setDragController(mDragLayer);
            tab.setContainerId(DOCK_SLOTS[i]);
            mDragLayer.addDragListener(tab);
            ItemInfo item = stored[i];
            // On a first start, a non-zero default binding replaces whatever was loaded. It
            // becomes a launcher action whose intent reopens this activity with the binding value,
            // it is saved under the slot's container, and its icon is marked as already filtered.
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
            // Only a real item joins the model, but updateLaunchInfo runs for every slot, null
            // included.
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
        // A second tap needs the slot to be the current one and to have been selected before this
        // touch. Then only an application with an intent starts, and the page shown stays as it
        // is.
        if (tab == mSelectedTab && tab.wasSelectedBeforeTouch()) {
            if (item instanceof ApplicationInfo && ((ApplicationInfo) item).intent != null) {
                startActivitySafely(((ApplicationInfo) item).intent);
            }
            return;
        }
        // Exactly one slot ends up selected, because each slot is set to whether it is the tapped
        // one.
        for (int slot : DOCK_SLOTS) {
            DockBarTab other = (DockBarTab) findViewById(slot);
            other.setSelected(other == tab);
        }
        mSelectedTab = tab;
        showContent(slotContent(tab));
        if (mDockBar.isCollapsed())
            mDockBar.moveToPositionBeforeCollapse();
        mDockBar.updateContent();
    }

    /** Shows the content of that type in the dock bar's flipper; a type with none shows the void. */
    private void showContent(int type) {
        // A type's page carries String.valueOf of the type as its tag, and TAB_VOID's page is the
        // fallback for any type that has no page.
        View content = mDockBarContent.findViewWithTag(String.valueOf(type));
        if (content == null)
            content = mDockBarContent.findViewWithTag(String.valueOf(TabContentManager.TAB_VOID));
        mDockBarContent.setDisplayedChild(mDockBarContent.indexOfChild(content));
        // The running-apps refresh runs only while the task manager page is shown; showing any
        // other type stops it.
        if (type == TabContentManager.TAB_TASK_MANAGER) {
            mApplicationsTab.refreshGallery();
            mApplicationsTab.startRunningAppsInfoRefreshing();
        } else {
            mApplicationsTab.stopRunningAppsInfoRefreshing();
        }
        // Messages and calls are read again each time their page is shown.
        if (type == TabContentManager.TAB_MESSENGER)
            loadMessages();
        if (type == TabContentManager.TAB_CALLS)
            mCallsTab.refresh();
    }

    private void setupBindContent() {
        // One listener serves all five bind buttons. The button's id picks the class the content
        // manager binds, then the settings are reread and the selected slot's page is shown again
        // under its new type.
        View.OnClickListener bind = new View.OnClickListener() {
            public void onClick(View v) {
                slotContent(mSelectedTab); // the add*Class calls bind the class of the slot resolved last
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
                // The type is worked out again after updateSettings, so the page matches the
                // binding just made.
                if (mSelectedTab != null)
                    showContent(mTabContentManager.getTabContentType((ItemInfo) mSelectedTab.getTag()));
                mDockBar.updateContent();
            }
        };
        for (int id : new int[] { R.id.bind_messenger, R.id.bind_dialer, R.id.bind_browser, R.id.bind_personalization,
                R.id.bind_task_manager })
            findViewById(id).setOnClickListener(bind);
    }

    private void setupContents() {
        // Each tab gets the launcher before its init, and the galleries that can start drags get
        // the drag layer.
        mApplicationsTab = (ApplicationsTab) findViewById(R.id.apps_tab);
        mApplicationsTab.setLauncher(this);
        mApplicationsTab.init();
        mApplicationsTab.getApplicationsGallery().setDragController(mDragLayer);

        // When an avatar finishes loading for a number, the calls tab is notified with that
        // number.
        final AvatarCache avatarCache = new AvatarCache(this);
        mCallsTab = (CallsTab) findViewById(R.id.calls_tab);
        avatarCache.setDataLoadListener(new AvatarCache.OnDataLoadedListener() {
            public void OnDataLoaded(String contactNumber) {
                mCallsTab.notifyDataLoaded(contactNumber);
            }
        });
        mCallsTab.setAvatarCache(avatarCache);
        mCallsTab.setLauncher(this);
        mCallsTab.init();
        mCallsTab.getCallsGallery().setDragController(mDragLayer);

        View messages = findViewById(R.id.messages_tab);
        final ListView messagesList = (ListView) messages.findViewById(R.id.messages_list);
        mMessagesAdapter = new RecentMessagesAdapter(this);
        messagesList.setAdapter(mMessagesAdapter);
        // A tap on a sender's photo and a long press on a list row open the same actions. Both
        // pass fromGallery false, so a delete there removes the stored message.
        mMessagesAdapter.setPhotoOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMessageActions(v, (MessageRecord) v.getTag(), false, 0);
            }
        });
        messagesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                showMessageActions(v, (MessageRecord) mMessagesAdapter.getItem(position), false, 0);
                return true;
            }
        });
        final RecentGallery messagesGallery = (RecentGallery) messages.findViewById(R.id.messages_recent_gallery);
        mMessagesGalleryAdapter = new RecentGalleryAdapter(this);
        messagesGallery.setAdapter(mMessagesGalleryAdapter);
        // A long press in the gallery passes its position, so a delete there removes only that
        // gallery entry and leaves the message stored.
        messagesGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                showMessageActions(v, (MessageRecord) mMessagesGalleryAdapter.getItem(position), true, position);
                return true;
            }
        });
        final FiltersTabHost filters = (FiltersTabHost) messages.findViewById(R.id.filters);
        filters.setOnFilterSelectedListener(new FiltersTabHost.OnFilterSelectedListener() {
            public void OnFilterSelected(int id) {
                // Filter ids map to the adapter's values: received gives 1, sent gives 2, and any
                // other id gives 0.
                mMessagesAdapter.setFilter(id == R.id.filter_received ? 1 : id == R.id.filter_sent ? 2 : 0);
                mMessagesAdapter.notifyDataSetChanged();
            }
        });
        filters.selectFilter(0);

        mPersonalizationTab = (PersonalizationTab) findViewById(R.id.personalization_tab);
        mPersonalizationTab.setLauncher(this);
        // The animations come as appear and disappear pairs for the left and then the right side.
        // The controls below then show the same stored sound and vibration settings that onCreate
        // gave the managers.
        mPersonalizationTab.setAnimations(AnimationUtils.loadAnimation(this, R.anim.dockbar_content_appears_left),
                AnimationUtils.loadAnimation(this, R.anim.dockbar_content_disappears_left),
                AnimationUtils.loadAnimation(this, R.anim.dockbar_content_appears_right),
                AnimationUtils.loadAnimation(this, R.anim.dockbar_content_disappears_right));
        ((CheckBox) findViewById(R.id.enable_effects)).setChecked(SettingsHelper.isSoundEffectsEnabled(this));
        ((TrackBar) findViewById(R.id.effects_volume)).setValue(SettingsHelper.getSoundEffectsVolume(this));
        ((CheckBox) findViewById(R.id.use_vibration)).setChecked(SettingsHelper.useVibration(this));
        mPersonalizationTab.init();
    }

    /** The recent messages, newest first, and the gallery of their senders, each once. */
    private void loadMessages() {
        List<MessageRecord> messages = RecentDataProvider.getRecentMessages(this);
        mMessagesAdapter.setRecords(messages);
        mMessagesAdapter.notifyDataSetChanged();
        List<MessageRecord> senders = new ArrayList<MessageRecord>();
        // numbers.add returns false for a number already seen, so only each number's first message
        // joins the senders: messages from A, B, A give the senders A and B, with A's first
        // message kept.
        Set<String> numbers = new HashSet<String>();
        for (MessageRecord message : messages) {
            if (!numbers.add(message.getNumber()))
                continue;
            senders.add(message);
            // The placeholder is set on the same record object that sits in the list just given to
            // the messages adapter.
            if (message.getGalleryImage() == null) // a sender with no photo, or no contact
                message.setGalleryImage(getResources().getDrawable(R.drawable.ic_contact_picture));
        }
        mMessagesGalleryAdapter.setRecords(senders);
        mMessagesGalleryAdapter.notifyDataSetChanged();
    }

    private void showMessageActions(View v, MessageRecord message, boolean fromGallery, int position) {
        // A message with no contact id gets no contact Uri, which turns the contact action into
        // adding a contact.
        Uri contact = message.getContactId() == null ? null
                : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, message.getContactId());
        // The message id must parse as a long, or Long.parseLong throws. fromCallsList is false,
        // so a delete here removes the message or a gallery entry.
        showContactActions(v, message.getNumber(), contact, message.getText(), Long.parseLong(message.getId()), false,
                fromGallery, position);
    }

    /** A new text message: the messages are read again and the messenger slots count one more. */
    public static void addNewMessage() {
        // sLauncher is read once into a local, so the null check and both calls use the same
        // instance; the count is added to what the slots already show.
        Launcher launcher = sLauncher;
        if (launcher != null) {
            launcher.loadMessages();
            launcher.countOnSlots(TabContentManager.TAB_MESSENGER, 1, true);
        }
    }

    private int slotContent(DockBarTab tab) {
        Object item = tab.getTag();
        // A slot whose tag is not an ItemInfo, a null tag included, counts as TAB_VOID.
        return item instanceof ItemInfo ? mTabContentManager.getTabContentType((ItemInfo) item) : TabContentManager.TAB_VOID;
    }

    /** Shows the missed calls on the slots whose content is the calls. */
    public void updateMissedCallsCounter(int count) {
        // This replaces the count rather than adding to it, so the caller passes the whole number
        // of missed calls.
        countOnSlots(TabContentManager.TAB_CALLS, count, false);
    }

    /** Sets the count shown on the slots whose content is of that type, or adds to it. */
    private void countOnSlots(int type, int count, boolean add) {
        // Every slot of the type is changed, so two slots showing calls both get the count. With
        // add, 2 plus 1 becomes 3; without it, the new value replaces the old. The colour is
        // always set to red, and the item is handed back to updateLaunchInfo.
        for (int slot : DOCK_SLOTS) {
            DockBarTab tab = (DockBarTab) findViewById(slot);
            if (slotContent(tab) == type) {
                ApplicationInfo info = (ApplicationInfo) tab.getTag();
                info.counter = add ? info.counter + count : count;
                info.counterColor = Color.RED;
                tab.updateLaunchInfo(info);
            }
        }
    }

    public void makeCall(String number) {
        // ACTION_CALL places the call at once rather than opening the dialer with the number
        // filled in.
        startActivitySafely(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    /**
     * The text is both the clip's label and its content, and the given string resource is the
     * toast that confirms the copy.
     */
    private void copy(String text, int toast) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * The actions on a number of the calls or messages: call, message, open the contact (or add
     * one), copy the number and the text, delete the call or message, remove it from its gallery.
     */
    public void showContactActions(final View v, final String number, final Uri contactUri, final String text,
            final long id, final boolean fromCallsList, final boolean fromGallery, final int position) {
        // The window is anchored at the view's rectangle in window coordinates, as rectOf gives
        // it.
        final QuickActionWindow qa = new QuickActionWindow(this, v, rectOf(v));
        // Every action first dismisses the window and only then acts.
        qa.addItem(getResources().getDrawable(R.drawable.ic_menu_call), R.string.call, new View.OnClickListener() {
            public void onClick(View item) {
                qa.dismiss();
                makeCall(number);
            }
        });
        qa.addItem(getResources().getDrawable(R.drawable.ic_menu_message), R.string.message, new View.OnClickListener() {
            public void onClick(View item) {
                qa.dismiss();
                startActivitySafely(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
            }
        });
        // With a contact Uri this item opens the contact; without one it opens a new contact with
        // the number filled in.
        qa.addItem(getResources().getDrawable(contactUri != null ? R.drawable.ic_menu_contact : R.drawable.ic_menu_add),
                contactUri != null ? R.string.contact : R.string.add_contact, new View.OnClickListener() {
                    public void onClick(View item) {
                        qa.dismiss();
                        startActivitySafely(contactUri != null ? new Intent(Intent.ACTION_VIEW, contactUri)
                                : new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                                        .putExtra(ContactsContract.Intents.Insert.PHONE, number));
                    }
                });
        qa.addItem(getResources().getDrawable(R.drawable.ic_menu_copy_number), R.string.copy_phone, new View.OnClickListener() {
            public void onClick(View item) {
                qa.dismiss();
                copy(number, R.string.phone_copied);
            }
        });
        // Copying text is offered only when the text is non-null.
        if (text != null) {
            qa.addItem(getResources().getDrawable(R.drawable.ic_menu_copy), R.string.copy_text, new View.OnClickListener() {
                public void onClick(View item) {
                    qa.dismiss();
                    copy(text, R.string.text_copied);
                }
            });
        }
        // Delete is offered for the calls list, any text, and any gallery; a number with none of
        // these gets no delete item.
        if (fromCallsList || text != null || fromGallery) {
            qa.addItem(getResources().getDrawable(R.drawable.ic_menu_delete), R.string.menu_delete, new View.OnClickListener() {
                public void onClick(View item) {
                    qa.dismiss();
                    // A gallery entry is removed from whichever gallery holds the view, told apart
                    // by whether the view's parent is the calls gallery. Only entries from the
                    // lists delete the call or message from the provider and reload it.
                    if (fromGallery && v.getParent() == mCallsTab.getCallsGallery()) {
                        ((RecentContactsGalleryAdapter) mCallsTab.getCallsGallery().getAdapter()).removeRecord(position);
                    } else if (fromGallery) {
                        mMessagesGalleryAdapter.removeRecord(position);
                    } else if (fromCallsList) {
                        RecentDataProvider.deleteCall(Launcher.this, String.valueOf(id));
                        mCallsTab.refresh();
                    } else {
                        RecentDataProvider.deleteMessage(Launcher.this, String.valueOf(id));
                        loadMessages();
                    }
                }
            });
        }
        qa.show();
    }

    /**
     * The actions on a running or recent application: close it, hide or show it in the task
     * manager, uninstall it unless it is a system one, remove it from the recent gallery.
     */
    public void showApplicationActions(View v, final String packageName, final boolean fromGallery, final boolean hidden,
            boolean system, final int position) {
        // Built the same way as the contact actions: anchored at the view, and each action
        // dismisses the window first.
        final QuickActionWindow qa = new QuickActionWindow(this, v, rectOf(v));
        qa.addItem(getResources().getDrawable(R.drawable.ic_menu_close), R.string.close_application, new View.OnClickListener() {
            public void onClick(View item) {
                qa.dismiss();
                SoundManager.getInstance().play(R.raw.kill_application);
                TaskManager.killProcess(Launcher.this, packageName);
                // Outside the gallery, the closed application's row at the given position is
                // removed; in the gallery, the entry stays.
                if (!fromGallery)
                    mApplicationsTab.removeRecord(position);
            }
        });
        // Hiding is offered only outside the gallery. It flips the stored hidden flag, then
        // rereads the hidden set and the running applications.
        if (!fromGallery) {
            qa.addItem(getResources().getDrawable(R.drawable.ic_menu_apps),
                    hidden ? R.string.unhide_application : R.string.hide_application, new View.OnClickListener() {
                        public void onClick(View item) {
                            qa.dismiss();
                            SettingsHelper.setProcessHidden(Launcher.this, packageName, !hidden);
                            mApplicationsTab.updateHiddenProcesses();
                            mApplicationsTab.getRunningApplications();
                        }
                    });
        }
        // System applications get no uninstall item.
        if (!system) {
            qa.addItem(getResources().getDrawable(R.drawable.ic_menu_uninstall), R.string.menu_uninstall,
                    new View.OnClickListener() {
                        public void onClick(View item) {
                            qa.dismiss();
                            startActivitySafely(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
                        }
                    });
        }
        // Removing from the recent gallery leaves the running process alone.
        if (fromGallery) {
            qa.addItem(getResources().getDrawable(R.drawable.ic_menu_delete), R.string.menu_delete, new View.OnClickListener() {
                public void onClick(View item) {
                    qa.dismiss();
                    mApplicationsTab.getAppsRecentGalleryAdapter().removeRecord(position);
                }
            });
        }
        qa.show();
    }

    public void startWallpaper() {
        // The chooser lists every app that handles ACTION_SET_WALLPAPER.
        startActivitySafely(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), getString(R.string.chooser_wallpaper)));
    }

    public void startManageApps() {
        startActivitySafely(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
    }

    public void showSoundSettings() {
        startActivitySafely(new Intent(Settings.ACTION_SOUND_SETTINGS));
    }

    public void showSystemSettings() {
        startActivitySafely(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * The system wallpaper changed: the workspace shows it, and one that is not in the gallery
     * yet is saved to it when asked.
     */
    public static void onWallpaperChanged(boolean save) {
        Launcher launcher = sLauncher;
        if (launcher != null) {
            launcher.mWorkspace.setWallpaper();
            WallpaperProvider provider = WallpaperProvider.getInstance();
            // Saving needs three things: it was asked for, the provider has a wallpaper list, and
            // the current wallpaper's position is -1, which means it is not in that list.
            if (save && provider.getWallpapers() != null && provider.getWallpaperPosition(launcher) == -1) {
                try {
                    provider.saveWallpaper(launcher);
                } catch (IOException e) {
                    // A failed save shows the no-SD-card toast, and the gallery adapter is
                    // notified either way.
                    Toast.makeText(launcher, R.string.sdCardNotFound, Toast.LENGTH_SHORT).show();
                }
                launcher.mPersonalizationTab.getWallpaperGalleryAdapter().notifyDataSetChanged();
            }
        }
    }

    private static PersonalizationTab personalization() {
        Launcher launcher = sLauncher;
        // Null when no launcher is alive, which makes each static wifi and sync method below do
        // nothing.
        return launcher == null ? null : launcher.mPersonalizationTab;
    }

    public static void enableWifi() {
        if (personalization() != null)
            personalization().enableWifi();
    }

    public static void enablingWifi() {
        if (personalization() != null)
            personalization().enablingWifi();
    }

    public static void disableWifi() {
        if (personalization() != null)
            personalization().disableWifi();
    }

    public static void disablingWifi() {
        if (personalization() != null)
            personalization().disablingWifi();
    }

    public static void enableAutoSync(boolean enable) {
        if (personalization() != null)
            personalization().enableAutoSync(enable);
    }

    public Drawable createSmallActionButtonIcon(ItemInfo info) {
        // An application uses its own icon, or the model's when it has none, and any other item
        // shows the folder icon. A null item, or an application with no icon found, falls back to
        // the empty-slot drawable.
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

    /** The drawable drawn at the size of a dock slot's icon, over the slot's look for its state. */
    public Drawable createSmallActionButtonDrawable(Drawable d) {
        int size = getResources().getDimensionPixelSize(R.dimen.tab_height);
        // The background comes first in the layer array, so it is drawn beneath the icon. The
        // icon's bitmap is a square of tab_height pixels, so a height of 48 gives a 48 by 48 icon.
        return new LayerDrawable(new Drawable[] { getResources().getDrawable(R.drawable.dockbar_tab),
                new BitmapDrawable(getResources(), Utilities.drawIcon(d, size, size, new Rect(0, 0, size, size))) });
    }

    public boolean isDockbarOpened() {
        return mDockBar.isOpened();
    }

    /** True while a drag is under way. */
    public boolean isDesktopBlocked() {
        return mDragLayer.isDragging();
    }

    public void closeAllApplications() {
        // Only the dock bar is collapsed here; no process is stopped.
        mDockBar.collapse();
    }

    private static Rect rectOf(View view) {
        // These are window coordinates, not screen coordinates: a 50 by 40 view at (10, 20) in the
        // window gives Rect(10, 20, 60, 60).
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** The actions of a slot's item: remove it from the slot, uninstall an application. */
    public void showActions(final ItemInfo info, final View view, PopupWindow.OnDismissListener onDismiss) {
        final QuickActionWindow qa = new QuickActionWindow(this, view, rectOf(view));
        // The caller hears the window close through its own listener.
        qa.setOnDismissListener(onDismiss);
        qa.addItem(getResources().getDrawable(R.drawable.ic_menu_delete), R.string.menu_delete, new View.OnClickListener() {
            public void onClick(View v) {
                qa.dismiss();
                // The item leaves both the shared model and the database. The slot is cleared only
                // if its tag is still this same item, so a slot that has since taken another item
                // keeps it.
                sModel.removeDesktopItem(info);
                LauncherModel.deleteItemFromDatabase(Launcher.this, info);
                if (view instanceof DockBarTab && view.getTag() == info)
                    ((DockBarTab) view).updateLaunchInfo(null);
            }
        });
        // The package comes from the intent's explicit component; an item with no intent or no
        // component gets null, and then no uninstall item is added.
        final String packageName = info instanceof ApplicationInfo && ((ApplicationInfo) info).intent != null
                && ((ApplicationInfo) info).intent.getComponent() != null
                        ? ((ApplicationInfo) info).intent.getComponent().getPackageName() : null;
        // Uninstall is offered only for item type 0 and never for this app's own package, which
        // the default slot actions point at through setClass.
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
            // addFlags changes the intent it is given, so a stored item's intent keeps
            // FLAG_ACTIVITY_NEW_TASK afterwards. A missing activity shows a toast instead of
            // throwing.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The View parameter fits the signature of a layout onClick handler and is not used.
     */
    public void nextScreen(View v) {
        mWorkspace.nextScreen();
    }

    private void setupClockWidget() {
        final ClockWidgetManager clock = ClockWidgetManager.getInstance(this);
        clock.initWidget();
        mClockWidget = clock.getWidgetView();
        // The widget sits centred at the top of the workspace's default screen, at its own
        // wrap-content size.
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
                                // Removing takes two steps: the manager drops the widget, and the
                                // widget's view is detached from whatever parent holds it.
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
                // When the manager reports that weather widget as installed, only a long toast is
                // shown; otherwise its market page opens.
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
            // The posted runnable uses the captured local, not sLauncher, and runOnUiThread keeps
            // the widget update on the UI thread.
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
        // The bar runs from 0 to 2500 and starts at the stored speed.
        speed.setMax(2500);
        speed.setProgress(SettingsHelper.getDesktopScrollingSpeed(this));
        new AlertDialog.Builder(this).setTitle(R.string.desktop_scrolling_speed).setView(speed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A progress of 0 is saved as 1, so the stored speed is never below 1. The
                        // workspace then takes the value read back from the settings.
                        SettingsHelper.setDesktopScrollingSpeed(Launcher.this, Math.max(1, speed.getProgress()));
                        mWorkspace.setSpeed(SettingsHelper.getDesktopScrollingSpeed(Launcher.this));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
