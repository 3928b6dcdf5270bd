/*
 * A cached call-log entry that adds a preformatted duration string to the fields of CacheItem.
 */
package com.torlatra.ashell.dockbar;

public class CallItem extends CacheItem {

    /**
     * Values for the type argument, which CacheItem stores as mType.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_MISSED = 3;

    protected final String mDuration;

    public CallItem(long id, String address, String formattedNumber,
                        String formattedDate, int type, String duration)
    {
        super(id, address, formattedNumber, formattedDate, type);
        mDuration = duration;
    }

    public String getDuration() {
        return mDuration;
    }

}
