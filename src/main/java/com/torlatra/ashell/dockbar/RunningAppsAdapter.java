/*
 * Feeds running-application records to a list view, with a remove button on each row that stops
 * the application. allRecords keeps the full set, and records keeps the filtered subset that
 * getCount, getItem and getView read. setFilter re-runs setRecords over allRecords. Each row shows
 * the name, memory in megabytes and icon, and tags the icon with its record and position for the
 * click listener.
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
import com.torlatra.ashell.SoundManager;
import com.torlatra.ashell.VibrationManager;

import java.util.ArrayList;
import java.util.List;

public class RunningAppsAdapter extends BaseAdapter {

	private static final int VIBRATE_DURATION = 40;

	/**
	 * Filtered rows shown. Every setRecords call rebuilds this as a new list.
	 */
	private List<ApplicationRecord> records;
	private List<ApplicationRecord> allRecords = new ArrayList<ApplicationRecord>();
	private int filter;
	private final LayoutInflater inflater;
	private final Launcher launcher;
	private OnClickListener listener;

	public RunningAppsAdapter(Launcher context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		records = new ArrayList<ApplicationRecord>();
		this.launcher = context;
	}

	public void setRecords(List<ApplicationRecord> records) {
		// Keeps the caller's list, not a copy, and shows the records the filter lets through.
		// Callers must call notifyDataSetChanged after this and after addRecord.
		this.allRecords = records;
		this.records = new ArrayList<ApplicationRecord>();
		for (ApplicationRecord ar : records)
			if (filter == 3 ? ar.isHidden() : !ar.isHidden() && (filter == 0 || ar.isSystem() == (filter == 2)))
				this.records.add(ar);
	}

	/**
	 * 0 all, 1 user, 2 system applications, 3 the ones the user hid; only the last shows hidden
	 * ones.
	 */
	public void setFilter(int filter) {
		this.filter = filter;
		setRecords(allRecords);
	}

	public void addRecord(ApplicationRecord record) {
		// Only the shown list gains the record, with no filter check and no change to allRecords.
		records.add(record);
	}

	public void removeRecord(ApplicationRecord record) {
		records.remove(record);
		allRecords.remove(record);
		notifyDataSetChanged();
	}

	/**
	 * Removes by row index from the shown list only; allRecords keeps the record.
	 */
	public void removeRecord(int position) {
		records.remove(position);
		notifyDataSetChanged();
	}

	public void setIconOnClickListener(OnClickListener l) {
		listener = l;
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return records != null ? records.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ApplicationRecord ar = records.get(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.recent_app, null);

		ImageView imageIcon = (ImageView) convertView.findViewById(R.id.icon);

		((TextView) convertView.findViewById(R.id.name)).setText(ar.getName());
		((TextView) convertView.findViewById(R.id.memory))
				.setText(String.format("%d MB",(int)(ar.getMemory()/1024f)));
		imageIcon.setImageDrawable(ar.getIcon());

		if (listener != null) {
			imageIcon.setOnClickListener(listener);
			// Keyed tags let the listener read both the record and its row index from the tapped
			// icon.
			imageIcon.setTag(R.id.TAG_OBJECT, ar);
			imageIcon.setTag(R.id.TAG_POSITION, position);
		}

		// A fresh listener is bound on every call because rows are recycled. It captures this
		// row's record, kills its package, then removes the record from both lists and refreshes
		// the view.
		convertView.findViewById(R.id.remove).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundManager.getInstance().play(R.raw.kill_application);
						VibrationManager.getInstance().vibrate();
						TaskManager.killProcess(launcher, ar.getPackageName());
						removeRecord(ar);
					}
				});

		convertView.setTag(ar);
		return convertView;
	}
}
