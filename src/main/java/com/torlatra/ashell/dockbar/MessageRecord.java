/*
 * A plain data holder for one text message: the other party's name, number, contact key and photo,
 * the text, and the type. Each field is set and read through its own accessor pair, with no logic
 * linking them.
 */
package com.torlatra.ashell.dockbar;

import android.graphics.drawable.Drawable;

/**
 * A text message; type 1 received, 2 sent.
 */
public class MessageRecord extends RecentDataRecord {
	private String name;
	private String number;
	private String contactId;
	private Drawable photo;
	private String text;
	/**
	 * Stored as given. Nothing keeps it to the two values the class comment names.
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
