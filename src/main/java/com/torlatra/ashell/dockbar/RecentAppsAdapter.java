/*
 * Turns a list of ApplicationRecord entries into recent_app rows, each showing name, memory in MB
 * and icon, plus a remove button that plays a sound, vibrates, kills that package's process
 * through TaskManager and drops the record. setRecords keeps the caller's list by reference, so
 * addRecord and removeRecord change that same list. The icon click listener is attached only while
 * a row is bound, so it must be set before the rows are built.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class RecentAppsAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	/**
	 * May become null through setRecords(null); getCount then reports 0, so the list asks for no
	 * rows.
	 */
	private List<ApplicationRecord> records;
	private View.OnClickListener listener;
	private final Launcher launcher;
	
	private static final int VIBRATE_DURATION = 40;
	
	public RecentAppsAdapter(Launcher context)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		records = new ArrayList<ApplicationRecord>();
		launcher = context;
	}
	
	public void setRecords(List<ApplicationRecord> records)
	{
		this.records = records;
	}
	
	/**
	 * Unlike both removeRecord overloads this does not call notifyDataSetChanged, so the caller
	 * must call it when the list should redraw.
	 */
	public void addRecord(ApplicationRecord record)
	{
		records.add(record);
	}
	
	public void removeRecord(ApplicationRecord record)
	{
		// Removes the first record that equals the given one.
		records.remove(record);
		notifyDataSetChanged();
	}
	
	public void removeRecord(int position)
	{
		// Later records shift down by one, so their positions and ids change.
		records.remove(position);
		notifyDataSetChanged();
	}
	
	public void setIconOnClickListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount() 
	{
		return ((records != null) ? records.size() : 0);
	}

	@Override
	public Object getItem(int position) 
	{
		return ((records != null) ? records.get(position) : null);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is just the position, so it does not stay with a record after an earlier one is
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final ApplicationRecord ar = records.get(position);
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.recent_app, null);
		}
		
		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
		TextView memoryTextView = (TextView) convertView.findViewById(R.id.memory);
		
		nameTextView.setText(ar.getName());
		// The memory value is divided by 1024 and truncated. For example, 52736 gives 51.5, which
		// is shown as "51 MB".
		memoryTextView.setText(String.format("%d MB", (int)(ar.getMemory() / 1024.0f)));
		iconImageView.setImageDrawable(ar.getIcon());
		
		// The tags tell the shared listener which record and position were tapped. With no
		// listener, a recycled view keeps its earlier listener and tags.
		if (listener != null)
		{
			iconImageView.setOnClickListener(listener);
			iconImageView.setTag(R.id.TAG_OBJECT, ar);
			iconImageView.setTag(R.id.TAG_POSITION, position);
		}
		//create delete button handler
		View delbtn = convertView.findViewById(R.id.remove);
		// A new listener is made on each bind and captures this row's record, so a recycled row's
		// button acts on the record it now shows.
		delbtn.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{					
				SoundManager.getInstance().play(R.raw.kill_application);
				VibrationManager.getInstance().vibrate();
				TaskManager.killProcess(launcher, ar.getPackageName());
				// Removing by object rather than by the captured position still finds the right
				// record after earlier rows have been removed.
				removeRecord(ar);
			}
		});
		convertView.setTag(ar);
		return convertView;
	}

}
