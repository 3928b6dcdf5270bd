/*
 * A cached item that also carries the message text. MessageListItem draws TYPE_SENT as outgoing
 * and every other type value as incoming.
 */
package com.torlatra.ashell.dockbar;

public class MessageItem extends CacheItem {
    public static final int TYPE_ALL = 0; 
    public static final int TYPE_RECEIVED = 1; 
    public static final int TYPE_SENT = 2; 
    
    protected final String mBody;
    
    public MessageItem(long id, String address, String formattedNumber, String formattedDate, int type, String body) {
        super(id, address, formattedNumber, formattedDate, type);
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }
}
