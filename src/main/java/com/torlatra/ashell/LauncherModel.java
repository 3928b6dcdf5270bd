/*
 * Keeps the desktop's items in memory lists and stores each item's place in a SQLite table, one
 * row per item keyed by _id. addOrMoveItemInDatabase writes an item's container, screen and cell,
 * deleteItemFromDatabase removes its row and clears its id, and loadItems reads a container's rows
 * back into items. Every database call opens its own DatabaseHelper connection and closes it
 * before returning, so no connection is shared between calls.
 */
package com.torlatra.ashell;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's items: the lists the desktop holds, and the launcher database that keeps each
 * item in its container.
 */
public class LauncherModel {

    /** The launcher database's name. */
    static final String DATABASE = "launcher.db";

    /**
     * Removal from these lists goes by equals, so only the first matching entry is dropped.
     */
    private final ArrayList<ItemInfo> mDesktopItems = new ArrayList<ItemInfo>();
    private final ArrayList<LauncherAppWidgetInfo> mDesktopAppWidgets = new ArrayList<LauncherAppWidgetInfo>();

    public void addDesktopItem(ItemInfo info) {
        mDesktopItems.add(info);
    }

    public void removeDesktopItem(ItemInfo info) {
        mDesktopItems.remove(info);
    }

    public void removeDesktopAppWidget(LauncherAppWidgetInfo info) {
        mDesktopAppWidgets.remove(info);
    }

    /**
     * The icon of the activity the item's intent resolves to, or null when none does.
     */
    public Drawable getApplicationInfoIcon(PackageManager manager, ApplicationInfo info, Context context) {
        // A null intent skips resolution, and resolveActivity returns null when no activity
        // matches; either way the icon is null.
        ResolveInfo resolveInfo = info.intent == null ? null : manager.resolveActivity(info.intent, 0);
        return resolveInfo == null ? null : resolveInfo.activityInfo.loadIcon(manager);
    }

    /**
     * Stores the item in the container at that place: a new row for an item not stored yet, the
     * item's own row otherwise.
     */
    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        // The item's own fields take the new place before any database work, so they hold it even
        // if the write fails.
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put("itemType", item.itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        // Only ApplicationInfo items fill the title, intent and icon columns. For other items, an
        // update leaves those columns as they were and an insert leaves them null.
        if (item instanceof ApplicationInfo) {
            ApplicationInfo app = (ApplicationInfo) item;
            values.put("title", app.title == null ? null : app.title.toString());
            values.put("intent", app.intent == null ? null : app.intent.toUri(0));
            values.put("icon", app.icon == null ? null : flattenIcon(app.icon));
        }
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            // An item with no id goes straight to insert. An item with an id whose update matches
            // no row, for example because the row was deleted, also falls through to insert and
            // takes the new row's id.
            if (item.id == ItemInfo.NO_ID
                    || db.update(DatabaseHelper.TABLE, values, "_id=?", new String[] { String.valueOf(item.id) }) == 0) {
                item.id = db.insert(DatabaseHelper.TABLE, null, values);
            }
        } finally {
            db.close();
        }
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        // An item that was never stored has no row, so the database is not opened.
        if (item.id == ItemInfo.NO_ID) {
            return;
        }
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            db.delete(DatabaseHelper.TABLE, "_id=?", new String[] { String.valueOf(item.id) });
        } finally {
            db.close();
        }
        // Clearing the id makes a later addOrMoveItemInDatabase insert a fresh row instead of
        // updating the deleted one.
        item.id = ItemInfo.NO_ID;
    }

    /**
     * The items stored in a container, in the order they were stored.
     */
    public static List<ItemInfo> loadItems(Context context, long container) {
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor c = db.query(DatabaseHelper.TABLE, null, "container=?", new String[] { String.valueOf(container) },
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                ItemInfo item;
                // Rows are told apart by their intent column. Only rows with an intent come back
                // as ApplicationInfo; every other row, whatever its itemType, comes back as a
                // plain ItemInfo.
                String intent = c.getString(c.getColumnIndexOrThrow("intent"));
                if (intent != null) {
                    ApplicationInfo app = new ApplicationInfo();
                    app.title = c.getString(c.getColumnIndexOrThrow("title"));
                    try {
                        app.intent = Intent.parseUri(intent, 0);
                    } catch (URISyntaxException e) {
                        // A row whose intent no longer parses is skipped, not deleted, so it stays
                        // in the table.
                        continue;
                    }
                    byte[] icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
                    if (icon != null) {
                        app.icon = new BitmapDrawable(context.getResources(),
                                BitmapFactory.decodeByteArray(icon, 0, icon.length));
                        // filtered is set only when a stored icon is restored; rows without an
                        // icon leave app.icon unset.
                        app.filtered = true;
                    }
                    item = app;
                } else {
                    item = new ItemInfo();
                }
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                item.container = c.getLong(c.getColumnIndexOrThrow("container"));
                item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                items.add(item);
            }
        } finally {
            c.close();
            db.close();
        }
        return items;
    }

    private static byte[] flattenIcon(Drawable icon) {
        // A drawable with no intrinsic size reports -1, so the bitmap is kept at least 1 x 1
        // pixel.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Utilities.drawIcon(icon, width, height, new Rect(0, 0, width, height));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the icon round-trips through
        // BitmapFactory in loadItems.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        static final String TABLE = "favorites";

        DatabaseHelper(Context context) {
            super(context, DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so insert returns it as the new item
            // id.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, itemType INTEGER, container INTEGER,"
                    + " screen INTEGER, cellX INTEGER, cellY INTEGER, title TEXT, intent TEXT, icon BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
