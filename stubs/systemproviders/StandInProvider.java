package systemproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the stand-ins for Android's system providers (call log, SMS, contacts, browser), which
 * the host here does not have: one table in an in-memory SQLite database, holding only the rows a
 * caller inserts. A subclass gives the table and what a content URI's path selects in it.
 */
public abstract class StandInProvider extends ContentProvider {

    private SQLiteDatabase mDb;

    /** The CREATE TABLE statement of the provider's one table, named by table(). */
    protected abstract String schema();

    protected abstract String table();

    /** The selection a URI's path adds, its arguments appended to args; null selects all rows. */
    protected String uriSelection(Uri uri, List<String> args) {
        return null;
    }

    /** Column values a URI's path gives a row inserted through it. */
    protected void uriValues(Uri uri, ContentValues values) {
    }

    @Override
    public boolean onCreate() {
        // The database lives in memory, so its rows last only as long as this provider object,
        // unlike the system providers, which keep their data on disk.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL(schema());
        return true;
    }

    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String fromUri = uriSelection(uri, args);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (fromUri == null) {
            return selection;
        }
        return selection == null ? fromUri : "(" + fromUri + ") AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        Cursor cursor = mDb.query(table(), projection, where, args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        uriValues(uri, row);
        long id = mDb.insert(table(), null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        int count = mDb.delete(table(), where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        int count = mDb.update(table(), values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike Android's system providers, which return a MIME type
        // for the URIs they serve.
        return null;
    }
}
