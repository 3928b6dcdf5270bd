/*
 * Each getter reads one key of a private SharedPreferences file, and each setter writes it with
 * commit, which blocks until the write is stored. The list settings go through getList, addToList
 * and removeFromList. These read the whole joined string, change it as a list and write the whole
 * string back, so a stored list replaces its resource default entirely. The sound and vibration
 * setters store the value first and only then pass it to SoundManager or VibrationManager.
 */
package com.torlatra.ashell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher's settings, kept in SharedPreferences. Defaults come from the config_* resources.
 * Lists are kept as one string, their entries separated by ';'. The sound and vibration settings
 * take effect as they are set.
 */
public class SettingsHelper {

    private static final String PREFERENCES = "launcher.preferences";
    private static final String SEPARATOR = ";";

    private static final String MESSENGER_CLASSES = "messengerClasses";
    private static final String DIALER_CLASSES = "dialerClasses";
    private static final String BROWSER_CLASSES = "browserClasses";
    private static final String PERSONALIZATION_CLASSES = "personalizationClasses";
    private static final String TASK_MANAGER_CLASSES = "taskManagerClasses";
    private static final String HIDDEN_WALLPAPERS = "hiddenWallpapers";
    private static final String HIDDEN_PROCESSES = "hiddenProcesses";
    private static final String DESKTOP_SPEED = "desktopSpeed";
    private static final String DESKTOP_TRANSITION = "desktopTransition";
    private static final String HIDE_NAG = "hideNag";
    private static final String SOUND_EFFECTS_ENABLED = "soundEffectsEnabled";
    private static final String SOUND_EFFECTS_VOLUME = "soundEffectsVolume";
    private static final String USE_VIBRATION = "useVibration";

    /**
     * All settings share this one file, opened private to the app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String[] getList(Context context, String key, int defaultRes) {
        // With no default resource, a key that was never stored reads as no entries.
        String def = defaultRes == 0 ? "" : context.getString(defaultRes);
        String value = prefs(context).getString(key, def);
        // String.split drops trailing empty strings but keeps inner ones. So a;b gives two
        // entries, and a;;b gives three entries with the middle one empty.
        return value.length() == 0 ? new String[0] : value.split(SEPARATOR);
    }

    /** Adds the entry once; a null entry is not added. */
    private static void addToList(Context context, String key, int defaultRes, String entry) {
        // The array is copied into an ArrayList because Arrays.asList is fixed-size and cannot
        // grow.
        List<String> list = new ArrayList<String>(Arrays.asList(getList(context, key, defaultRes)));
        // A null or already present entry writes nothing. Otherwise the whole list, defaults
        // included, is stored: a default x;y plus z stores x;y;z, and from then on the resource
        // default no longer affects this key.
        if (entry != null && !list.contains(entry)) {
            list.add(entry);
            prefs(context).edit().putString(key, TextUtils.join(SEPARATOR, list)).commit();
        }
    }

    private static void removeFromList(Context context, String key, int defaultRes, String entry) {
        List<String> list = new ArrayList<String>(Arrays.asList(getList(context, key, defaultRes)));
        // Only the first equal entry is removed. When none matches, nothing is written and the
        // resource default, if any, still applies.
        if (list.remove(entry)) {
            prefs(context).edit().putString(key, TextUtils.join(SEPARATOR, list)).commit();
        }
    }

    public static String[] getMessengerClasses(Context context) {
        return getList(context, MESSENGER_CLASSES, R.string.config_messenger_classes);
    }

    public static void addMessengerClass(Context context, String className) {
        addToList(context, MESSENGER_CLASSES, R.string.config_messenger_classes, className);
    }

    public static String[] getDialerClasses(Context context) {
        return getList(context, DIALER_CLASSES, R.string.config_dialer_classes);
    }

    public static void addDialerClass(Context context, String className) {
        addToList(context, DIALER_CLASSES, R.string.config_dialer_classes, className);
    }

    public static void addBrowserClass(Context context, String className) {
        addToList(context, BROWSER_CLASSES, R.string.config_browser_classes, className);
    }

    public static String[] getPersonalizationClasses(Context context) {
        return getList(context, PERSONALIZATION_CLASSES, R.string.config_personalization_classes);
    }

    public static void addPersonalizationClass(Context context, String className) {
        addToList(context, PERSONALIZATION_CLASSES, R.string.config_personalization_classes, className);
    }

    public static String[] getTaskManagerClasses(Context context) {
        return getList(context, TASK_MANAGER_CLASSES, R.string.config_task_manager_classes);
    }

    public static void addTaskManagerClass(Context context, String className) {
        addToList(context, TASK_MANAGER_CLASSES, R.string.config_task_manager_classes, className);
    }

    public static String[] getHiddenWallpapers(Context context) {
        return getList(context, HIDDEN_WALLPAPERS, 0);
    }

    /**
     * With no default resource, this list starts empty and grows by one distinct name per call.
     */
    public static void setHiddenWallpaper(Context context, String name) {
        addToList(context, HIDDEN_WALLPAPERS, 0, name);
    }

    /** The packages the user hid from the task manager. */
    public static String[] getHiddenProcesses(Context context) {
        return getList(context, HIDDEN_PROCESSES, 0);
    }

    /**
     * With hidden true the package is added once; with false it is removed, and nothing happens if
     * it was not listed.
     */
    public static void setProcessHidden(Context context, String packageName, boolean hidden) {
        if (hidden) {
            addToList(context, HIDDEN_PROCESSES, 0, packageName);
        } else {
            removeFromList(context, HIDDEN_PROCESSES, 0, packageName);
        }
    }

    public static int getDesktopScrollingSpeed(Context context) {
        // The resource default applies until setDesktopScrollingSpeed stores a value. Workspace
        // multiplies this value by the number of screens a snap crosses.
        return prefs(context).getInt(DESKTOP_SPEED, context.getResources().getInteger(R.integer.config_desktop_speed));
    }

    public static void setDesktopScrollingSpeed(Context context, int speed) {
        prefs(context).edit().putInt(DESKTOP_SPEED, speed).commit();
    }

    /** 1 normal, 2 rotate, 3 page, 4 cube, 5 scatter. */
    public static int getDesktopTransitionStyle(Context context) {
        // The default is a string resource parsed with Integer.parseInt, which throws
        // NumberFormatException if it is not a whole number. Workspace reads this setting again at
        // every snap and drag, so a stored change shows on the next move.
        return prefs(context).getInt(DESKTOP_TRANSITION,
                Integer.parseInt(context.getString(R.string.config_desktop_transition)));
    }

    public static void setDesktopTransitionStyle(Context context, int style) {
        prefs(context).edit().putInt(DESKTOP_TRANSITION, style).commit();
    }

    public static boolean shouldHideNag(Context context) {
        // The default is the negation of config_nag_screen: when that resource is true, the nag is
        // not hidden until setHideNag(true) is stored.
        return prefs(context).getBoolean(HIDE_NAG, !context.getResources().getBoolean(R.bool.config_nag_screen));
    }

    public static void setHideNag(Context context, boolean hide) {
        prefs(context).edit().putBoolean(HIDE_NAG, hide).commit();
    }

    public static boolean isSoundEffectsEnabled(Context context) {
        return prefs(context).getBoolean(SOUND_EFFECTS_ENABLED,
                context.getResources().getBoolean(R.bool.config_sound_effects_enabled));
    }

    public static void setSoundEffectsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(SOUND_EFFECTS_ENABLED, enabled).commit();
        // Only this setter passes the value to SoundManager; isSoundEffectsEnabled just reads the
        // preference.
        SoundManager.getInstance().setSoundsEnabled(enabled);
    }

    /** In percent. */
    public static int getSoundEffectsVolume(Context context) {
        // The volume is stored and passed on as given; this class does no clamping.
        return prefs(context).getInt(SOUND_EFFECTS_VOLUME,
                context.getResources().getInteger(R.integer.config_sound_effects_volume));
    }

    public static void setSoundEffectsVolume(Context context, int volume) {
        prefs(context).edit().putInt(SOUND_EFFECTS_VOLUME, volume).commit();
        SoundManager.getInstance().setVolume(volume);
    }

    public static boolean useVibration(Context context) {
        return prefs(context).getBoolean(USE_VIBRATION, context.getResources().getBoolean(R.bool.config_use_vibration));
    }

    public static void setUseVibration(Context context, boolean useVibration) {
        prefs(context).edit().putBoolean(USE_VIBRATION, useVibration).commit();
        // As with sound, the manager is updated only after the commit.
        VibrationManager.getInstance().setUseVibration(useVibration);
    }
}
