/*
 * Extends ItemInfo with what is needed to show and start an item, plus a badge count and its
 * colour. The copy constructor duplicates all of it.
 */
package com.torlatra.ashell;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An application or shortcut: its title, the intent that starts it and its icon.
 */
public class ApplicationInfo extends ItemInfo {

    public CharSequence title;
    public Intent intent;
    public Drawable icon;

    /** Whether the icon has already been made into a launcher-size thumbnail. */
    public boolean filtered;

    /** A count shown on the item's icon (missed calls, new messages), and its colour. */
    public int counter;
    public int counterColor;

    public ApplicationInfo() {
    }

    public ApplicationInfo(ApplicationInfo info) {
        super(info);
        title = info.title;
        // The intent is copied, so changes to the copy's intent, such as added flags, leave the
        // original alone; the icon is shared by both.
        intent = info.intent == null ? null : new Intent(info.intent);
        icon = info.icon;
        filtered = info.filtered;
        counter = info.counter;
        counterColor = info.counterColor;
    }
}
