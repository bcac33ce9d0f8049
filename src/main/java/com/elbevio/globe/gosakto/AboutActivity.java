/*
 * Shows the about text as the whole screen, in one padded text view, and offers a static helper
 * that opens this screen from any context.
 */
package com.elbevio.globe.gosakto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbevio.globe.gosakto.base.BaseActivity;
import com.elbevio.globe.gosakto.customviews.FluxTextView;

/**
 * Tells the user what the app does.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FluxTextView about = new FluxTextView(this);
		about.setText(R.string.about_text);
		// Padding is given in pixels rather than dp, so the margin looks narrower on denser
		// screens.
		about.setPadding(32, 32, 32, 32);
		setContentView(about);
	}

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, AboutActivity.class));
	}
}
