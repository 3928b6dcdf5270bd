package systemproviders;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for Android's SMS provider (authority sms): content://sms/inbox holds the received
 * messages (type 1), content://sms/sent the sent ones (type 2), content://sms/ID one message.
 */
public class SmsProvider extends StandInProvider {

    @Override
    protected String schema() {
        return "CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, type INTEGER,"
                + " read INTEGER DEFAULT 0)";
    }

    @Override
    protected String table() {
        return "sms";
    }

    private static Integer type(Uri uri) {
        String box = uri.getLastPathSegment();
        return "inbox".equals(box) ? Integer.valueOf(1) : "sent".equals(box) ? Integer.valueOf(2) : null;
    }

    @Override
    protected String uriSelection(Uri uri, List<String> args) {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return null;
        }
        Integer type = type(uri);
        // Any last segment other than inbox or sent, such as draft or outbox, is taken as a row id
        // here, while Android's SMS provider treats those as boxes.
        args.add(type != null ? type.toString() : segment);
        return type != null ? "type=?" : "_id=?";
    }

    @Override
    protected void uriValues(Uri uri, ContentValues values) {
        Integer type = type(uri);
        if (type != null) {
            values.put("type", type);
        }
    }
}
