/*
 * Supplies message and call records to an Android list view, showing only the records whose type
 * matches the current filter. allRecords holds every record and filteredRecords holds the shown
 * subset. setRecords, setFilter and addRecord keep the two lists in step, while getCount, getItem
 * and getView read only the subset. getView picks one of two row layouts by record type and tags
 * each row with its record, so the next reuse can check the type.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.ashell.Launcher;
import com.torlatra.ashell.R;

import java.util.ArrayList;
import java.util.List;

public class RecentMessagesAdapter extends BaseAdapter {

	/**
	 * Every record given. setRecords replaces it wholesale, so later add and remove calls change
	 * the caller's own list.
	 */
	private List<MessageRecord> allRecords;
	/**
	 * The records shown. It is cleared and refilled in place, never replaced.
	 */
	private List<MessageRecord> filteredRecords;
	private final LayoutInflater inflater;
	private final Launcher launcher;
	/**
	 * Record type to show; 0 means no type filter.
	 */
	private int filter;
	private OnClickListener listener;

	public RecentMessagesAdapter(Launcher context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		allRecords = new ArrayList<MessageRecord>();
		filteredRecords = new ArrayList<MessageRecord>();
		this.launcher = context;
		filter = 0;
	}

	public void setRecords(List<MessageRecord> records) {
		this.allRecords = records;
		refreshFilteredCollection();
	}

	public void setFilter(int type) {
		this.filter = type;
		refreshFilteredCollection();
	}

	/**
	 * Rebuilds the shown subset from allRecords. It does not notify the view, so callers of
	 * setRecords and setFilter must call notifyDataSetChanged themselves.
	 */
	private void refreshFilteredCollection() {
		filteredRecords.clear();
		if (filter == 0) {
			filteredRecords.addAll(allRecords);
		}
		for (MessageRecord mr : allRecords) {
			if (mr.getType() == filter)
				filteredRecords.add(mr);
		}
	}

	/**
	 * Appends to both lists when the type passes the filter. Unlike removeRecord, it does not call
	 * notifyDataSetChanged.
	 */
	public void addRecord(MessageRecord record) {
		allRecords.add(record);
		if (record.getType() == filter || filter == 0) {
			filteredRecords.add(record);
		}
	}

	public void removeRecord(MessageRecord mr) {
		allRecords.remove(mr);
		if (filteredRecords.contains(mr))
			filteredRecords.remove(mr);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredRecords != null ? filteredRecords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return filteredRecords != null ? filteredRecords.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setPhotoOnClickListener(OnClickListener l) {
		listener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageRecord mr = filteredRecords.get(position);
		// Recycled views are reused only for the same record type (different layouts)
		if (convertView == null
				|| (convertView != null && mr.getType() != ((MessageRecord) convertView.getTag())
						.getType())) {
			// Type 2 gets the outgoing row layout; every other type gets the incoming one.
			if (mr.getType() == 2) {
				convertView = inflater.inflate(R.layout.recent_message_outgoing,
						null);
			} else {
				convertView = inflater.inflate(R.layout.recent_message_incoming,
						null);
			}
		}

		((TextView) convertView.findViewById(R.id.name)).setText(mr.getName());
		((TextView) convertView.findViewById(R.id.text)).setText(mr.getText());
		ImageView imagePhoto = (ImageView) convertView.findViewById(R.id.photo);
		imagePhoto.setImageDrawable(mr.getPhoto());
		// The photo carries its record as a tag so the shared listener can tell which row was
		// tapped.
		if (listener != null) {
			imagePhoto.setOnClickListener(listener);
			imagePhoto.setTag(mr);
		}

		((TextView) convertView.findViewById(R.id.date)).setText(mr
				.getRichDate() + " " + mr.getRichTime());

		switch (mr.getType()) {
		case 1:
			((ImageView) convertView.findViewById(R.id.messageType))
					.setImageResource(R.drawable.incoming_call);
			break;
		case 2:
			((ImageView) convertView.findViewById(R.id.messageType))
					.setImageResource(R.drawable.outgoing_call);
			break;
		default:
			break;
		}

		// The type check above reads this tag when the view is next recycled.
		convertView.setTag(mr);
		return convertView;
	}
}
