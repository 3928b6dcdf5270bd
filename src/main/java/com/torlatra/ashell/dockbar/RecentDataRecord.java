/*
 * Holds the fields shared by every recent item the dockbar shows, namely id, timestamp,
 * preformatted date and time text, and the image and label for its gallery entry, behind plain
 * getters and setters.
 */
package com.torlatra.ashell.dockbar;

import android.graphics.drawable.Drawable;

import java.util.Date;

public abstract class RecentDataRecord {
	private String id;
	private Date date;
	/**
	 * May be null: the call and message readers leave it null when the contact has no photo.
	 */
	private Drawable galleryImage;
	/**
	 * The call, message and app readers set it to the record's name.
	 */
	private String galleryId;
	private String richTime;
	private String richDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRichTime() {
		return richTime;
	}

	public void setRichTime(String richTime) {
		this.richTime = richTime;
	}

	public String getRichDate() {
		return richDate;
	}

	public void setRichDate(String richDate) {
		this.richDate = richDate;
	}

	public String getGalleryId() {
		return galleryId;
	}

	public void setGalleryId(String galleryId) {
		this.galleryId = galleryId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Drawable getGalleryImage() {
		return galleryImage;
	}

	public void setGalleryImage(Drawable galleryImage) {
		this.galleryImage = galleryImage;
	}
}
