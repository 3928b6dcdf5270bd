package systemproviders;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for Android's contacts provider (authority com.android.contacts): contacts inserted
 * through content://com.android.contacts/contacts, each with one phone number, found by
 * phone_lookup/NUMBER; contacts/ID/photo gives a contact's photo (column data15).
 */
public class ContactsProvider extends StandInProvider {

    @Override
    protected String schema() {
        return "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, number TEXT,"
                + " data15 BLOB)";
    }

    @Override
    protected String table() {
        return "contacts";
    }

    @Override
    protected String uriSelection(Uri uri, List<String> args) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
            args.add(path.get(1));
            return "number=?";
        }
        if (path.size() >= 2 && path.get(0).equals("contacts")) {
            args.add(path.get(1));
            return path.size() == 3 ? "_id=? AND data15 IS NOT NULL" : "_id=?";
        }
        return null;
    }
}
