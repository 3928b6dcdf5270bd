/*
 * Holds one application's display data (name, package, class, launch intent and icon), a memory
 * figure, and hidden and system flags, all set through plain setters. getApplicationInfo turns the
 * name, intent and icon into an ApplicationInfo that a dock slot can accept. Only the icon step
 * depends on a condition.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.torlatra.ashell.ApplicationInfo;
import com.torlatra.ashell.Utilities;

/**
 * A running or recent application.
 */
public class ApplicationRecord extends RecentDataRecord {
	private String name;
	private String packageName;
	private String className;
	private Intent launchIntent;
	private Drawable icon;
	private long memory;
	private boolean hidden;
	private boolean system;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Intent getLaunchIntent() {
		return launchIntent;
	}

	public void setLaunchIntent(Intent launchIntent) {
		this.launchIntent = launchIntent;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/** In kB. */
	public long getMemory() {
		return memory;
	}

	public void setMemory(long memory) {
		this.memory = memory;
	}

	/** Whether the user hid the app from the task manager. */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	/**
	 * The application as a launcher item that can be dropped on a dock slot.
	 */
	public ApplicationInfo getApplicationInfo(Context context) {
		ApplicationInfo info = new ApplicationInfo();
		info.itemType = 0;
		info.title = name;
		// The same Intent object is shared, not copied, so later changes to the record's launch
		// intent also show in the returned info.
		info.intent = launchIntent;
		// A record without an icon yields info with no icon set and filtered left untouched. The
		// thumbnail is built from the context on each call.
		if (icon != null) {
			info.icon = Utilities.createIconThumbnail(icon, context);
			info.filtered = true;
		}
		return info;
	}
}
