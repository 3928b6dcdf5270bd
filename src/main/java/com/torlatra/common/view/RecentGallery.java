package com.torlatra.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

import com.torlatra.ashell.ApplicationInfo;
import com.torlatra.ashell.DragController;
import com.torlatra.ashell.DragSource;
import com.torlatra.ashell.dockbar.AvatarCache;

/**
 * Gallery subclass that can be declared in layout XML through the two-argument constructor. Its
 * items can be dragged to a dock slot: the gallery is the drag's source and hands the drag to its
 * DragController.
 */
public class RecentGallery extends Gallery implements DragSource
{
	private DragController mDragController;

	public RecentGallery(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public void setDragController(DragController dragController)
	{
		mDragController = dragController;
	}

	/**
	 * Starts dragging the item at position, shown by view, carrying info.
	 */
	public void startDrag(View view, DragSource source, Object info, int dragAction, int position)
	{
		if (mDragController != null)
			mDragController.startDrag(view, source, info, dragAction);
	}

	@Override
	public void onDropCompleted(View target, boolean success)
	{
	}

	/**
	 * A shortcut that opens the contact, titled with its name and shown with its avatar.
	 */
	public ApplicationInfo getApplicationInfoForContact(AvatarCache.ContactData contactData)
	{
		ApplicationInfo info = new ApplicationInfo();
		info.itemType = 1;
		info.title = contactData.getDisplayName();
		info.intent = new Intent(Intent.ACTION_VIEW, contactData.getContactUri());
		info.icon = contactData.getAvatar();
		return info;
	}
}
