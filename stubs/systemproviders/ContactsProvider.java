package systemproviders;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for Android's contacts provider (authority com.android.contacts): contacts inserted
 * through content://com.android.contacts/contacts, each with one phone number, found by
 * phone_lookup/NUMBER, contacts/ID and contacts/lookup/KEY/ID; contacts/ID/photo and data/PHOTO_ID
 * give a contact's photo (column data15).
 */
public class ContactsProvider extends StandInProvider {

    @Override
    protected String schema() {
        return "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, number TEXT,"
                + " photo_id INTEGER, data15 BLOB)";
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
            // Matches the number exactly as stored, unlike Android's phone lookup, which also
            // matches the same number written in another form.
            return "number=?";
        }
        if (path.size() >= 2 && path.get(0).equals("contacts")) {
            boolean lookup = path.get(1).equals("lookup");
            args.add(lookup ? path.get(path.size() - 1) : path.get(1));
            return !lookup && path.size() == 3 ? "_id=? AND data15 IS NOT NULL" : "_id=?";
        }
        if (path.size() == 2 && path.get(0).equals("data")) {
            args.add(path.get(1));
            return "photo_id=? AND data15 IS NOT NULL";
        }
        return null;
    }
}
