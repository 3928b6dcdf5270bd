/*
 * Adapts a list of AppListInfo to rows of the platform's single-line list item. ArrayAdapter fills
 * each row's text from the item's toString().
 */
package com.torlatra.ashell.catalogue;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The catalogue's list of applications, each row its title.
 */
public class ApplicationListAdapter extends ArrayAdapter<AppListInfo> {

    ApplicationListAdapter(Context context, List<AppListInfo> apps) {
        super(context, android.R.layout.simple_list_item_1, apps);
    }
}
