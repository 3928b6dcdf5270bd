/*
 * A horizontal strip of filter tabs built from its inflated children, with one tab shown as
 * selected at a time. Every child must be a SelectableImageView. onFinishInflate tags each child
 * with its index and adds a click handler that selects that tab and reports the child's view id,
 * not its index, to the listener.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torlatra.common.view.SelectableImageView;

import java.util.ArrayList;
import java.util.List;

public class FiltersTabHost extends LinearLayout{
    private int mTabsCount;
    private final List<SelectableImageView> mTabs;
    private OnFilterSelectedListener mOnFilterSelectedListener;

    public FiltersTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabs = new ArrayList<SelectableImageView>();
        setOrientation(HORIZONTAL);
    }

    public FiltersTabHost(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The tab count is fixed at inflation, so children added later are not treated as tabs.
        mTabsCount = getChildCount(); 
        for (int i = 0; i < mTabsCount; i++) {
            final SelectableImageView v = (SelectableImageView) getChildAt(i);
            // The tag stores the child's index, which the click handler passes to selectFilter.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The selection is updated before the listener runs, so the listener sees the
                    // new state.
                    selectFilter((Integer) v.getTag());
                    if (mOnFilterSelectedListener != null) {
                        mOnFilterSelectedListener.OnFilterSelected(v.getId());
                    }
                }
            });
            mTabs.add(v);
        }
    }
    
    /**
     * Example: with 4 tabs, pos 2 selects the third tab and deselects tabs 0, 1 and 3. A pos
     * outside 0..3 deselects every tab.
     */
    public void selectFilter(int pos) {
        for (int i = 0; i < mTabsCount; i++) {
            if (i == pos) {
                mTabs.get(i).select();
            } else {
                mTabs.get(i).deselect();
            }
        }
    }
    
    public void setOnFilterSelectedListener(OnFilterSelectedListener onFilterSelectedListener) {
        mOnFilterSelectedListener = onFilterSelectedListener;
    }

    public interface OnFilterSelectedListener {
        void OnFilterSelected(int filterId);
    }

}
