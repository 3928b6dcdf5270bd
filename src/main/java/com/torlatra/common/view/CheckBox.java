/*
 * Extends the platform check box, setting the caption, left image and initial check from custom
 * XML attributes. Its listener type receives this class rather than CompoundButton.
 * setOnCheckedChangeListener wraps the given listener in a platform listener that forwards each
 * change together with this view.
 */
package com.torlatra.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.torlatra.ashell.R;

/**
 * The launcher's check box: a caption beside an image, checked or not, that tells its listener
 * when it changes.
 */
public class CheckBox extends android.widget.CheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBox checkBox, boolean isChecked);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
        CharSequence caption = a.getText(R.styleable.CheckBox_caption);
        // Without a caption attribute, the text set through the platform's own attributes stays.
        if (caption != null) {
            setText(caption);
        }
        // The image goes on the left. With no image attribute, all four compound drawables are
        // null.
        setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(R.styleable.CheckBox_image), null, null, null);
        // This runs in the constructor, before any listener can be attached, so the initial state
        // is never reported.
        setChecked(a.getBoolean(R.styleable.CheckBox_checked, false));
        a.recycle();
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // A null listener removes the platform one. Otherwise the wrapper reports CheckBox.this
        // instead of the CompoundButton argument.
        super.setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(CheckBox.this, isChecked);
            }
        });
    }
}
