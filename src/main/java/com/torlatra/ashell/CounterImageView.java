/*
 * Keeps one count and one badge colour, which setCounter sets together before asking for a redraw.
 * onDraw paints the image first and the badge over it.
 */
package com.torlatra.ashell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a count drawn over its top right corner as a round badge when the count is above
 * zero (missed calls, new messages).
 */
public class CounterImageView extends ImageView {

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;

    public CounterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setCounter(int count, int color) {
        mCount = count;
        // A colour of 0 counts as none given and falls back to red.
        mBadgePaint.setColor(color == 0 ? Color.RED : color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        // The radius is a fifth of the shorter side, and the circle touches the top and right
        // edges: a 100 by 80 view gives radius 16, centre (84, 16) and text size 19.2.
        float radius = Math.min(getWidth(), getHeight()) / 5f;
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, mBadgePaint);
        mTextPaint.setTextSize(radius * 1.2f);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centres the digits on cy.
        canvas.drawText(String.valueOf(mCount), cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
