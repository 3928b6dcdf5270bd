/*
 * Backs a list of call-log entries, keeping the full set of records alongside a subset that
 * matches the current call-type filter, where 0 means no filtering. setRecords and setFilter
 * rebuild the subset from the full set, while addRecord and removeRecord update both lists in
 * place. getView renders each filtered record into a recent_call row, styles it by incoming,
 * outgoing or missed type, and stores the record in the row's tag so a later reuse can compare
 * types.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.ashell.R;

import java.util.ArrayList;
import java.util.List;

public class RecentCallsAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Context mContext;
	/**
	 * Holds the very list passed to setRecords, so addRecord and removeRecord also change the
	 * caller's list.
	 */
	private List<CallRecord> allRecords;
	/**
	 * Only refilled from allRecords; getCount, getItem and getView index into this list, so
	 * adapter positions follow filtered order.
	 */
	private List<CallRecord> filteredRecords;	
	/**
	 * Compared against CallRecord.getType(), a CallLog.Calls type constant, with 0 standing for
	 * every record.
	 */
	private int filter;
	private View.OnClickListener listener;	
	
	public RecentCallsAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		allRecords = new ArrayList<CallRecord>();
		filteredRecords = new ArrayList<CallRecord>();
		mContext = context;
		filter = 0;	
	}
	
	public void setRecords(List<CallRecord> records) {
		allRecords = records;
		refreshFilteredCollection();
	}
	
	public void addRecord(CallRecord cr) {
		allRecords.add(cr);
		// A new record joins the visible subset only if it passes the current filter, which keeps
		// the subset in step without a full rebuild.
		if (cr.getType() == filter || filter == 0) {
			filteredRecords.add(cr);
		}
	}
	
	public void removeRecord(CallRecord cr) {
		allRecords.remove(cr);
		if (filteredRecords.contains(cr)) {
			filteredRecords.remove(cr);
		}
		notifyDataSetChanged();
	}
	
	public void setFilter(int type) {
		filter = type;
		refreshFilteredCollection();
	}
	
	private void refreshFilteredCollection() {
		filteredRecords.clear();
		
		// filter 0 shows every record
		if (filter == 0) {
			filteredRecords.addAll(allRecords);
		}
		
		for (CallRecord cr:allRecords) {
			if (cr.getType() == filter)
				filteredRecords.add(cr);
		}
	}
	
	public void setPhotoOnClickListener(View.OnClickListener l) {
		listener = l;
	}

	@Override
	public int getCount() {
		return filteredRecords != null?filteredRecords.size():0;
	}

	@Override
	public Object getItem(int position) {
		return filteredRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallRecord cr = filteredRecords.get(position);
		
		// The row tag holds the CallRecord bound last time, so a recycled row is reused only for a
		// call of the same type; any other type gets a freshly inflated row.
		if (convertView == null || convertView != null && cr.getType() != ((CallRecord)convertView.getTag()).getType()) {
			convertView = inflater.inflate(R.layout.recent_call, null);
		}

		((TextView) convertView.findViewById(R.id.name)).setText(cr.getName());
		((TextView) convertView.findViewById(R.id.number)).setText(cr.getRichNumber());

		ImageView photoImageView = ((ImageView) convertView.findViewById(R.id.photo));
		photoImageView.setImageDrawable(cr.getPhoto());
		
		// The record rides on the photo's tag so the one shared click listener can tell whose
		// photo was tapped.
		if (listener != null) {
			photoImageView.setOnClickListener(listener);
			photoImageView.setTag(cr);
		}
		
		((TextView) convertView.findViewById(R.id.date)).setText(cr.getRichDate());
		((TextView) convertView.findViewById(R.id.time)).setText(cr.getRichTime());
		
		((TextView) convertView.findViewById(R.id.duration)).setText(cr.getRichDuration());

		// Any type other than these three gets no icon or background here, so the row keeps what
		// the inflated layout provides.
		switch (cr.getType()) {
	        case Calls.INCOMING_TYPE:
	        	((ImageView)convertView.findViewById(R.id.callType)).setImageResource(R.drawable.incoming_call);
	        	convertView.setBackgroundResource(R.drawable.list_item_incoming_bg);
	        	break;
	        case Calls.OUTGOING_TYPE:
	        	((ImageView)convertView.findViewById(R.id.callType)).setImageResource(R.drawable.outgoing_call);
	        	convertView.setBackgroundResource(R.drawable.list_item_outgoing_bg);
	        	break;
	        case Calls.MISSED_TYPE:
	        	((ImageView)convertView.findViewById(R.id.callType)).setImageResource(R.drawable.missed_call);
	        	convertView.setBackgroundResource(R.drawable.list_item_missed_bg);
	        	break;
	    }
		
		// Must come last: the next getView call reads this tag to decide whether the row can be
		// reused.
		convertView.setTag(cr);
		return convertView;
	}
}
