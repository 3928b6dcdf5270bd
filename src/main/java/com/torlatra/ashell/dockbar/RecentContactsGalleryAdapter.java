/*
 * The adapter keeps mOrder (numbers in first pre-add order) and mLoaded (numbers whose data is
 * ready). refresh rebuilds mShown as mOrder filtered by mLoaded, then notifies the gallery. Every
 * mutator goes through refresh, so adapter positions always index mShown, never mOrder.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlatra.ashell.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The recent contacts gallery of the calls content: the numbers of the call log, each once, in
 * call-log order, shown with their avatars. A number takes its place when it is pre-added and
 * shows once its contact data has loaded (the avatar cache loads a number's data once).
 */
public class RecentContactsGalleryAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final AvatarCache mAvatarCache;
	private final List<String> mOrder = new ArrayList<String>();
	/**
	 * Only add puts numbers in here and only removeRecord takes them out; clear leaves it
	 * untouched.
	 */
	private final Set<String> mLoaded = new HashSet<String>();
	private final List<String> mShown = new ArrayList<String>();

	public RecentContactsGalleryAdapter(Context context, AvatarCache avatarCache) {
		mInflater = LayoutInflater.from(context);
		mAvatarCache = avatarCache;
	}

	/** Empties the gallery; the numbers whose data has loaded show again as soon as they are pre-added. */
	public void clear() {
		mOrder.clear();
		refresh();
	}

	public void preAdd(String number) {
		// Duplicates are ignored, so a number keeps its first position. refresh runs only for an
		// already loaded number, because an unloaded one changes nothing visible. Example: with
		// mOrder [A] and mLoaded {B}, preAdd(B) gives mOrder [A, B] and mShown [B].
		if (!mOrder.contains(number)) {
			mOrder.add(number);
			if (mLoaded.contains(number))
				refresh();
		}
	}

	public void add(String number) {
		// A new number goes to the end of the order first, so marking it loaded then places it
		// there. A number that was already loaded refreshes twice.
		preAdd(number);
		mLoaded.add(number);
		refresh();
	}

	/** Takes the number at that position out of the gallery. */
	public void removeRecord(int position) {
		// The position indexes mShown, the visible list. An out-of-range position throws
		// IndexOutOfBoundsException.
		String number = mShown.get(position);
		// This is remove(Object) on a String, not remove(int). Numbers are unique in mOrder, so
		// one call removes the only entry.
		mOrder.remove(number);
		mLoaded.remove(number);
		refresh();
	}

	private void refresh() {
		mShown.clear();
		for (String n : mOrder) {
			if (mLoaded.contains(n))
				mShown.add(n);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an earlier number is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when given one. The layout's root must be an ImageView for the cast
		// below.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.recent_gallery_item, parent, false);
		String number = mShown.get(position);
		((ImageView) convertView).setImageDrawable(mAvatarCache.get(number).getAvatar());
		// The tag carries the shown number, so code holding the view can read which contact it
		// shows.
		convertView.setTag(number);
		// A recycled view may still be selected from its earlier row; this clears that state.
		convertView.setSelected(false);
		return convertView;
	}
}
