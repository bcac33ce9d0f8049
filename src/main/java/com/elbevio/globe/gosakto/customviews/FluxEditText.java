/*
 * Edit text whose setTypeface replaces any requested typeface with one of two bundled fonts, bold
 * or normal, fetched through FontLoader.Typefaces.
 */
package com.elbevio.globe.gosakto.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elbevio.globe.gosakto.utils.FontLoader;

public class FluxEditText extends EditText {

    /**
     * None of the constructors load a font, so the font is applied only through setTypeface.
     */
    public FluxEditText(Context context) {
        super(context, null);
    }

    public FluxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FluxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The style is compared exactly, so BOLD_ITALIC maps to the normal font.
     */
    @Override
    public void setTypeface(Typeface tf) {
        // A bold style gives the bold font; any other style, or null, gives the normal font.
        if (tf != null && tf.getStyle() == Typeface.BOLD) {
            super.setTypeface(FontLoader.Typefaces.get(getContext(), "flux_bold.otf"));
        } else {
            super.setTypeface(FontLoader.Typefaces.get(getContext(), "flux_normal.otf"));
        }
    }
}
