/*
 * A wheel that, after its own drawing, paints an optional drawable across the full width over a
 * band one item high in the vertical middle. The band moves only with the view's size and never
 * with scrolling.
 */
package com.elbevio.globe.gosakto.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import kankan.wheel.widget.WheelView;

/**
 * Wheel that draws a coloured drawable behind its middle row, marking the current item.
 */
public class GoSaktoWheelView extends WheelView {

    private Drawable centerDrawable;

    public GoSaktoWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this call the view could skip onDraw, and the middle band would never be
        // painted.
        setWillNotDraw(false);
    }

    public void setCenterDrawable(int drawableResId) {
        centerDrawable = getContext().getDrawable(drawableResId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerDrawable != null) {
            // Example: a height of 300 and an item height of 60 give top 120, so the band runs
            // from 120 to 180.
            int top = (getHeight() - getItemHeight()) / 2;
            centerDrawable.setBounds(0, top, getWidth(), top + getItemHeight());
            centerDrawable.draw(canvas);
        }
    }
}
