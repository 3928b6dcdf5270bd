/*
 * A data holder for one browser-history site: host, page title, address and icon, each stored
 * exactly as its setter receives it.
 */
package com.torlatra.ashell.dockbar;

import android.graphics.drawable.Drawable;

/**
 * A site of the browser's history.
 */
public class SiteRecord extends RecentDataRecord {
	private String name;
	private String title;
	/**
	 * Independent of name: setUrl does not extract or update the host.
	 */
	private String url;
	private Drawable icon;

	/** The site's host. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
