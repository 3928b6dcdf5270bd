package com.devoteam.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the quick action library (outside code, not to be had here): a popup beside its
 * anchor holding a row of items, each an icon over its title that runs its click listener.
 */
public class QuickActionWindow extends PopupWindow {

    private final Context mContext;
    private final View mAnchor;
    private final Rect mAnchorRect;
    private final LinearLayout mItems;

    public QuickActionWindow(Context context, View anchor, Rect anchorRect) {
        super(context);
        mContext = context;
        mAnchor = anchor;
        mAnchorRect = anchorRect;
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        mItems.setBackgroundColor(Color.DKGRAY);
        setContentView(mItems);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void addItem(Drawable icon, int titleRes, View.OnClickListener listener) {
        TextView item = new TextView(mContext);
        item.setText(titleRes);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        item.setPadding(12, 8, 12, 8);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        item.setCompoundDrawables(null, icon, null, null);
        item.setOnClickListener(listener);
        mItems.addView(item);
    }

    /** Shows the items below the anchor's rectangle. */
    public void show() {
        showAtLocation(mAnchor, Gravity.NO_GRAVITY, mAnchorRect.left, mAnchorRect.bottom);
    }
}
