/*
 * Shows one call-log row. onFinishInflate looks up the child views once the layout is inflated.
 * bind then fills them from a CallItem and the contact data for its number, picks the type icon
 * and background, and wires the call button. The bound CallItem is kept so the adapter and the
 * list listeners can read it back later. bind has to run after inflation, because the view fields
 * are null until then.
 */
package com.torlatra.ashell.dockbar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlatra.ashell.R;
import com.torlatra.ashell.dockbar.AvatarCache.ContactData;

/**
 * List item which shows a single call log entry
 */
public class CallListItem extends RelativeLayout {
    private TextView mNumberView;
    private TextView mNameView;
    private TextView mDateView;
    private ImageView mPhotoView;
    private ImageView mTypeView;
    private ImageView mCallButton;

    private CallItem mCallItem;

    public CallListItem(Context context) {
        super(context);
    }

    public CallListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mNumberView = (TextView) findViewById(R.id.number);
        mNameView = (TextView) findViewById(R.id.name);
        mDateView = (TextView) findViewById(R.id.date);
        mPhotoView = (ImageView) findViewById(R.id.photo);
        mTypeView = (ImageView) findViewById(R.id.call_type);
        mCallButton = (ImageView) findViewById(R.id.call);
    }

    /**
     * This may run again on the same view, when a row is recycled or when contact data for the
     * number finishes loading. Each call replaces the click listener, so the button always dials
     * the most recently bound item.
     */
    public void bind(final ContactData contactData, final CallItem callItem, final Context context) {
        mCallItem = callItem;
        mNumberView.setText(callItem.getFormattedNumber());
        mNameView.setText(contactData.getDisplayName());
        mDateView.setText(callItem.getFormattedDate());
        mPhotoView.setImageDrawable(contactData.getAvatar());
        if (callItem.getType() == Calls.OUTGOING_TYPE) {
            mTypeView.setImageResource(R.drawable.outgoing_call);
            setBackgroundResource(R.drawable.list_item_outgoing_bg);
        } else if (callItem.getType() == Calls.INCOMING_TYPE) {
            mTypeView.setImageResource(R.drawable.incoming_call);
            setBackgroundResource(R.drawable.list_item_incoming_bg);
        } else {
            mTypeView.setImageResource(R.drawable.missed_call);
            setBackgroundResource(R.drawable.list_item_missed_bg);
        }

        mCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The formatted number, not the raw address, goes into the tel: URI. It is
                // URI-encoded so characters such as '#' or spaces survive parsing.
                callIntent.setData(Uri.parse("tel:" + Uri.encode(callItem.getFormattedNumber())));
                context.startActivity(callIntent);
            }
        });

    }

    /**
     * Returns null until bind has run once.
     */
    public CallItem getCallItem() {
        return mCallItem;
    }
}
