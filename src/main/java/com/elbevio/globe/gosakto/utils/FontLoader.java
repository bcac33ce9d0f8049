/*
 * Sets a text view's typeface from an asset font path. The fonts go through one shared cache keyed
 * by that path, so later calls reuse the first Typeface created.
 */
package com.elbevio.globe.gosakto.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Loads the app's fonts from assets; each font file is read once and shared.
 */
public class FontLoader {

	public static void loadFont(TextView textView, String fontName) {
		textView.setTypeface(Typefaces.get(textView.getContext(), fontName));
	}

	public static class Typefaces {

		private static final HashMap<String, Typeface> cache = new HashMap<>();

		public static Typeface get(Context context, String fontName) {
			// The lock makes the check and the insert one step, so two threads never both create
			// the same font.
			synchronized (cache) {
				if (!cache.containsKey(fontName)) {
					cache.put(fontName, Typeface.createFromAsset(context.getAssets(), fontName));
				}
				return cache.get(fontName);
			}
		}
	}
}
