package systemproviders;

/**
 * Stand-in for the browser's bookmarks and history provider (authority browser): the bookmarks
 * table, where bookmark 1 marks a saved bookmark and 0 a visited page.
 */
public class BrowserProvider extends StandInProvider {

    @Override
    protected String schema() {
        return "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, url TEXT, title TEXT, date INTEGER,"
                + " bookmark INTEGER DEFAULT 0, visits INTEGER DEFAULT 1, favicon BLOB)";
    }

    @Override
    protected String table() {
        return "bookmarks";
    }
}
