/*
 * An item that carries the id of an app widget and sets a fixed item type.
 */
package com.torlatra.ashell;

/**
 * An app widget placed by the launcher.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    public int appWidgetId;

    public LauncherAppWidgetInfo(int appWidgetId) {
        itemType = 4;
        this.appWidgetId = appWidgetId;
    }
}
