/*
 * The base record of every launcher item, extended by ApplicationInfo and copied field by field by
 * the copy constructor.
 */
package com.torlatra.ashell;

/**
 * An item of the launcher: where it stands and what kind it is. Item types: 0 application,
 * 1 shortcut, 2 user folder, 3 live folder, 4 widget.
 */
public class ItemInfo {

    public static final long NO_ID = -1;

    /** The item's row in the launcher database, or NO_ID when it is not stored. */
    public long id = NO_ID;

    public int itemType;

    /** The container the item is stored in (a dock slot's id), or NO_ID. */
    public long container = NO_ID;

    /**
     * All three start at -1 until a position is assigned.
     */
    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;

    public ItemInfo() {
    }

    public ItemInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
    }
}
