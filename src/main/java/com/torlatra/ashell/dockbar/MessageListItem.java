/*
 * Shows one message row. onFinishInflate looks up the child views once the layout is inflated.
 * bind then fills them from a MessageItem and the contact data for its number, and keeps the item
 * for getMessageItem. bind has to run after inflation, because the view fields are null until
 * then.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlatra.ashell.R;
import com.torlatra.ashell.dockbar.AvatarCache.ContactData;

public class MessageListItem extends RelativeLayout {
    private TextView mBodyView;
    private TextView mNameView;
    private TextView mDateView;
    private ImageView mPhotoView;
    private ImageView mTypeView;

    private MessageItem mMessageItem;

    public MessageListItem(Context context) {
        super(context);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBodyView = (TextView) findViewById(R.id.text);
        mNameView = (TextView) findViewById(R.id.name);
        mDateView = (TextView) findViewById(R.id.date);
        mPhotoView = (ImageView) findViewById(R.id.photo);
        mTypeView = (ImageView) findViewById(R.id.message_type);
    }

    public void bind(ContactData contactData, MessageItem messageItem) {
        mMessageItem = messageItem;
        mBodyView.setText(messageItem.getBody());
        // When the contact data has no display name, the formatted number is shown in its place.
        if (contactData.getDisplayName() == null) {
            mNameView.setText(messageItem.getFormattedNumber());
        } else {
            mNameView.setText(contactData.getDisplayName());
        }
        mBodyView.setText(messageItem.getBody());
        mDateView.setText(messageItem.getFormattedDate());
        mPhotoView.setImageDrawable(contactData.getAvatar());
        // Only TYPE_SENT gets the outgoing look. Received messages, TYPE_ALL and any other value
        // are drawn as incoming, using the call icons.
        if (messageItem.getType() == MessageItem.TYPE_SENT) {
            mTypeView.setImageResource(R.drawable.outgoing_call);
            setBackgroundResource(R.drawable.list_item_outgoing_bg);
        } else {
            mTypeView.setImageResource(R.drawable.incoming_call);
            setBackgroundResource(R.drawable.list_item_incoming_bg);
        }
    }

    /**
     * Returns null until bind has run once.
     */
    public MessageItem getMessageItem() {
        return mMessageItem;
    }
}
