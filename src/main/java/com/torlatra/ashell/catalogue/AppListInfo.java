/*
 * Plain holder of an icon, class name, title and checked flag.
 */
package com.torlatra.ashell.catalogue;

import android.graphics.drawable.Drawable;

class AppListInfo {
    Drawable icon;

    String className;
    
    boolean checked;
    
    String title;
}
