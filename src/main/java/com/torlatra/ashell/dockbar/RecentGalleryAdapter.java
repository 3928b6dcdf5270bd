/*
 * Feeds a gallery with one image view per record, showing each record's gallery image and
 * attaching the record to its view as the tag. The list given to setRecords is kept as is, so
 * removals change the caller's list, and both remove methods notify observers so the gallery
 * redraws.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlatra.ashell.R;

import java.util.ArrayList;
import java.util.List;

public class RecentGalleryAdapter extends BaseAdapter {
	private List<? extends RecentDataRecord> records = new ArrayList<RecentDataRecord>();
	private final LayoutInflater inflater;

	public RecentGalleryAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setRecords(List<? extends RecentDataRecord> records) {
		this.records = records;
	}

	public List<? extends RecentDataRecord> getRecords() {
		return this.records;
	}

	public void removeRecord(RecentDataRecord data) {
		records.remove(data);
		notifyDataSetChanged();
	}

	/**
	 * Removes by index rather than by record, then notifies observers like the other overload.
	 */
	public void removeRecord(int position) {
		records.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (records != null) ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (records != null) ? records.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The inflated root is cast to ImageView below, so recent_gallery_item must have an
			// ImageView as its root.
			convertView = inflater.inflate(R.layout.recent_gallery_item, parent, false);
		}
		
		// A null image clears the view, so a reused view shows nothing of its earlier record.
		Drawable drawable = records.get(position).getGalleryImage();
		((ImageView) convertView).setImageDrawable(drawable);
		
		// The record goes with its view, so a long press can drag it.
		convertView.setTag(records.get(position));
		
		// Whatever selected state a recycled view carried is cleared on every bind.
		convertView.setSelected(false);
		return convertView;
	}

}
