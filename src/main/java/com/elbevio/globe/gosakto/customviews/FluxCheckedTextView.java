/*
 * Checked text view that loads the normal bundled font on creation; the shorter constructors
 * delegate to the three-argument one with the platform text view style, so every path sets the
 * font.
 */
package com.elbevio.globe.gosakto.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.elbevio.globe.gosakto.utils.FontLoader;

public class FluxCheckedTextView extends CheckedTextView {
    public FluxCheckedTextView(Context context) {
        this(context, null);
    }

    public FluxCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FluxCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontLoader.loadFont(this, "flux_normal.otf");
    }

}
