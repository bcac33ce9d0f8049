/*
 * Text view whose setTypeface replaces any requested typeface with one of two bundled fonts, bold
 * or normal; the shorter constructors delegate to the three-argument one with the platform text
 * view style.
 */
package com.elbevio.globe.gosakto.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elbevio.globe.gosakto.utils.FontLoader;

public class FluxTextView extends TextView {

    public FluxTextView(Context context) {
        this(context, null);
    }

    public FluxTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * No font is loaded here; the font is applied only when setTypeface runs.
     */
    public FluxTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Exact style match, so BOLD_ITALIC or ITALIC both give the normal font.
     */
    @Override
    public void setTypeface(Typeface tf) {
        // A bold style gives the bold font; any other style, or null, falls back to the normal font.
        if (tf != null && tf.getStyle() == Typeface.BOLD) {
            super.setTypeface(FontLoader.Typefaces.get(getContext(), "flux_bold.otf"));
        } else {
            super.setTypeface(FontLoader.Typefaces.get(getContext(), "flux_normal.otf"));
        }
    }

}
