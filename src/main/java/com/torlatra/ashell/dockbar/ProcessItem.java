/*
 * Holds a process's uid and name, and copies the name into the inherited mLabel field.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;

/**
 * A running process that hosts services: its uid and its name.
 */
class ProcessItem extends BaseItem {
	final int mUid;
	final String mProcessName;

	public ProcessItem(Context context, int uid, String processName) {
		super(true);
		mUid = uid;
		mProcessName = processName;
		mLabel = processName;
	}
}
