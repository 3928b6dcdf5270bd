/*
 * A plain data holder for one call-log entry: the caller's name, contact key and photo, the number
 * and duration in raw and display forms, and the call type. Each field has its own getter and
 * setter, with no checks and nothing derived between fields.
 */
package com.torlatra.ashell.dockbar;

import android.graphics.drawable.Drawable;

/**
 * A call of the call log; its type is CallLog.Calls' type.
 */
public class CallRecord extends RecentDataRecord {
	private String name;
	private String number;
	/**
	 * Kept beside the raw number. setNumber never updates it, so callers must set both or the two
	 * will disagree.
	 */
	private String richNumber;
	private String contactId;
	private Drawable photo;
	private long duration;
	/**
	 * Like richNumber, this is independent of duration. setDuration leaves it as it was.
	 */
	private String richDuration;
	/**
	 * Stored as given, and no range check is made on it.
	 */
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getRichNumber() {
		return richNumber;
	}

	public void setRichNumber(String richNumber) {
		this.richNumber = richNumber;
	}

	/** The contact's lookup key, or null when the number is no contact's. */
	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public Drawable getPhoto() {
		return photo;
	}

	public void setPhoto(Drawable photo) {
		this.photo = photo;
	}

	/** In seconds. */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getRichDuration() {
		return richDuration;
	}

	public void setRichDuration(String richDuration) {
		this.richDuration = richDuration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
