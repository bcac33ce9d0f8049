/*
 * Text view fixed to the bold bundled font: the constructor loads it, and setTypeface ignores its
 * argument and reapplies it.
 */
package com.elbevio.globe.gosakto.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elbevio.globe.gosakto.utils.FontLoader;

public class FluxTextViewBold extends TextView {
    public FluxTextViewBold(Context context) {
        this(context, null);
    }

    public FluxTextViewBold(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FluxTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontLoader.loadFont(this, "flux_bold.otf");
    }

    /**
     * Any typeface, including null or a normal style, is replaced, so later style changes cannot
     * undo the bold font.
     */
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(FontLoader.Typefaces.get(getContext(), "flux_bold.otf"));
    }

}
