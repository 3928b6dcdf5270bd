/*
 * Builds, in code, a vertical layout of a caption TextView above a SeekBar, configured from custom
 * XML attributes. The SeekBar runs from 0 to max minus min, and the value is always progress plus
 * min. Every progress change rewrites the caption and passes the shifted value to the listener,
 * and touch start and stop are forwarded too. setValue clamps into range and redraws the caption.
 */
package com.torlatra.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlatra.ashell.R;

/**
 * A caption showing a value with its units over a bar that sets the value between min and max.
 */
public class TrackBar extends LinearLayout {

    public interface OnTrackBarChangeListener {
        void onStopTrackingTouch(int currentValue);

        void onProgressChanged(int progress, boolean fromUser);

        void onStartTrackingTouch();
    }

    private final TextView mCaptionView;
    private final SeekBar mSeekBar;
    private final CharSequence mCaption;
    private final CharSequence mUnits;
    private final int mMin;
    private OnTrackBarChangeListener mListener;

    public TrackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrackBar);
        CharSequence caption = a.getText(R.styleable.TrackBar_caption);
        CharSequence units = a.getText(R.styleable.TrackBar_units);
        // Missing caption or units become empty, so the caption never reads "null".
        mCaption = caption == null ? "" : caption;
        mUnits = units == null ? "" : units;
        mMin = a.getInt(R.styleable.TrackBar_min, 0);
        int max = a.getInt(R.styleable.TrackBar_max, 100);
        // Without a value attribute, the bar starts at min.
        int value = a.getInt(R.styleable.TrackBar_value, mMin);
        mCaptionView = new TextView(context);
        mCaptionView.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(R.styleable.TrackBar_image), null, null, null);
        // Recycled only after the image, the last attribute read.
        a.recycle();
        mSeekBar = new SeekBar(context);
        // Example: min 10 and max 50 give a bar of 0 to 40, and progress 15 shows 25.
        mSeekBar.setMax(max - mMin);
        addView(mCaptionView);
        // The bar fills the width; the caption keeps the default wrap size.
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs before the SeekBar listener is attached, so the initial value is shown without any
        // callback.
        setValue(value);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showValue();
                if (mListener != null) {
                    // The listener gets the shifted value, not the raw progress argument: with min
                    // 10, progress 5 arrives as 15.
                    mListener.onProgressChanged(getValue(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(getValue());
                }
            }
        });
    }

    public int getValue() {
        return mSeekBar.getProgress() + mMin;
    }

    /** A value outside min..max is set to the nearest end. */
    public void setValue(int value) {
        // Clamps in progress space. With min 10 and max 50, setValue(60) gives progress 40 (value
        // 50), and setValue(5) gives 0 (value 10).
        mSeekBar.setProgress(Math.max(0, Math.min(mSeekBar.getMax(), value - mMin)));
        // Called directly because setProgress notifies only when the progress actually changes.
        showValue();
    }

    private void showValue() {
        // Caption, a space, the value, then the units with no space between: caption Size, value
        // 25 and units px read "Size 25px". An empty caption leaves a leading space.
        mCaptionView.setText(mCaption + " " + getValue() + mUnits);
    }

    public void setOnTrackBarChangeListener(OnTrackBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The SeekBar is a child view and does not follow the layout's enabled state on its own.
        mSeekBar.setEnabled(enabled);
    }
}
