package systemproviders;

/**
 * Stand-in for Android's call log provider (authority call_log): the calls table.
 */
public class CallLogProvider extends StandInProvider {

    /**
     * Ignores the URI path, so calls/ID selects every row, unlike Android's call log, which gives
     * one call.
     */
    @Override
    protected String schema() {
        return "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, new INTEGER DEFAULT 1)";
    }

    @Override
    protected String table() {
        return "calls";
    }
}
