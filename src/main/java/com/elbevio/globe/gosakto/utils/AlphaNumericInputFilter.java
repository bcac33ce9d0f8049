package com.elbevio.globe.gosakto.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the letters and digits of what is typed or pasted.
 */
public class AlphaNumericInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			// Accepts any Unicode letter or digit, not only ASCII ones.
			if (Character.isLetterOrDigit(source.charAt(i))) {
				kept.append(source.charAt(i));
			}
		}
		// null keeps the input unchanged
		return kept.length() == end - start ? null : kept;
	}
}
