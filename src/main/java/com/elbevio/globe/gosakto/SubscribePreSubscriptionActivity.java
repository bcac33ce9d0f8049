/*
 * Starts this screen with a promo under the "Promo" extra, either from a context or from a
 * fragment, and embeds a fresh SubscribePreSubscriptionFragment in it.
 */
package com.elbevio.globe.gosakto;

import android.content.Context;
import android.content.Intent;

import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.models.Promo;

/**
 * Holds SubscribePreSubscriptionFragment, where sites are added to the promo in the "Promo" extra.
 */
public class SubscribePreSubscriptionActivity extends BaseEmbeddedActivity {

	public static void startActivity(Context context, Promo promo) {
		Intent intent = new Intent(context, SubscribePreSubscriptionActivity.class);
		intent.putExtra("Promo", promo);
		context.startActivity(intent);
	}

	/**
	 * fragment.getActivity() must not be null when the intent is built, so call this only while
	 * the fragment is attached.
	 */
	public static void startActivity(BaseFragment fragment, Promo promo) {
		Intent intent = new Intent(fragment.getActivity(), SubscribePreSubscriptionActivity.class);
		intent.putExtra("Promo", promo);
		fragment.startActivity(intent);
	}

	@Override
	protected BaseFragment setFragment() {
		return new SubscribePreSubscriptionFragment();
	}
}
