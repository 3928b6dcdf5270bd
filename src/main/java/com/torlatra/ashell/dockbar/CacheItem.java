/*
 * Immutable base record for a cached log entry: an id, the raw address, display-ready number and
 * date strings, and an integer type, all fixed at construction and exposed through getters.
 */
package com.torlatra.ashell.dockbar;

public class CacheItem {

    protected final long mId;
    protected final String mAddress;
    protected final String mFormattedNumber;
    protected final String mFormattedDate;
    /**
     * The meaning of the type is set by subclasses; CallItem supplies its TYPE_ constants here.
     */
    protected final int mType;

    public CacheItem(long id, String address, String formattedNumber, String formattedDate, int type)
    {
        mId = id;
        mAddress = address;
        mFormattedNumber = formattedNumber;
        mFormattedDate = formattedDate;
        mType = type;
    }

    public long getId()
    {
        return mId;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public String getFormattedNumber()
    {
        return mFormattedNumber;
    }

    public String getFormattedDate()
    {
        return mFormattedDate;
    }

    public int getType()
    {
        return mType;
    }
}
