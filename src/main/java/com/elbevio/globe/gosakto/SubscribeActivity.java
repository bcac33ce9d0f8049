/*
 * Launch helpers pack either a Promo, or a keyword with an optional name, amount and sites, into
 * intent extras. setFragment copies only the keyword and promo name into SubscribeFragment's
 * arguments, so the fragment must read any other extras from this activity's intent. showSuccess
 * shows a modal confirmation whose OK closes the activity.
 */
package com.elbevio.globe.gosakto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.models.Promo;

/**
 * Holds SubscribeFragment, which reads the promo from this activity's intent extras.
 */
public class SubscribeActivity extends BaseEmbeddedActivity {

	public static void startActivity(Context context, Promo promo) {
		Intent intent = new Intent(context, SubscribeActivity.class);
		intent.putExtra("Promo", promo);
		context.startActivity(intent);
	}

	/** With redirect set, Cancel opens MainActivity instead of just closing. */
	public static void startActivity(Context context, Promo promo, boolean redirect) {
		Intent intent = new Intent(context, SubscribeActivity.class);
		intent.putExtra("Promo", promo);
		intent.putExtra("redirect", redirect);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Promo promo, String promoName) {
		Intent intent = new Intent(context, SubscribeActivity.class);
		intent.putExtra("Promo", promo);
		intent.putExtra("promoName", promoName);
		context.startActivity(intent);
	}

	/** The promo is looked up by keyword in the promo matrix. */
	public static void startActivity(Context context, String keyword, String promoName) {
		Intent intent = new Intent(context, SubscribeActivity.class);
		intent.putExtra("KEYWORD", keyword);
		intent.putExtra("promoName", promoName);
		context.startActivity(intent);
	}

	/** A recent site promo: subscribed again with its amount and sites. */
	public static void startActivity(Context context, String keyword, String promoName, int amount, String sites) {
		Intent intent = new Intent(context, SubscribeActivity.class);
		intent.putExtra("KEYWORD", keyword);
		intent.putExtra("promoName", promoName);
		intent.putExtra("AMOUNT", amount);
		intent.putExtra("site", sites);
		// Only this overload sets recentPromoFlag, which marks a subscription repeated from the
		// recent list.
		intent.putExtra("recentPromoFlag", true);
		context.startActivity(intent);
	}

	@Override
	protected BaseFragment setFragment() {
		Bundle args = new Bundle();
		// getStringExtra returns null when the launch came from a Promo-only helper, so the
		// KEYWORD and PROMO_NAME arguments may both be null.
		args.putString(SubscribeFragment.KEYWORD, getIntent().getStringExtra("KEYWORD"));
		args.putString(SubscribeFragment.PROMO_NAME, getIntent().getStringExtra("promoName"));
		SubscribeFragment fragment = new SubscribeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void showSuccess(Promo promo) {
		// Example: keyword GOUNLI30Y with amount 30 reads "You are now subscribed to GOUNLI30Y for
		// P30.00.", since the amount is printed as whole pesos followed by a fixed .00. The dialog
		// cannot be cancelled, so the only way out is OK.
		new AlertDialog.Builder(this)
				.setTitle("Subscribed")
				.setMessage("You are now subscribed to " + promo.keyword + " for P" + promo.amount + ".00.")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing the activity here returns the user to whatever screen launched
						// the subscription.
						finish();
					}
				})
				.show();
	}
}
