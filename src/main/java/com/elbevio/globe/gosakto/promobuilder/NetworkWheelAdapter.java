package com.elbevio.globe.gosakto.promobuilder;

import android.content.Context;

import com.elbevio.globe.gosakto.adapters.TextWheelAdapter;
import com.elbevio.globe.gosakto.models.Promo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items of the networks' readable names, in Promo.Network order (none, intra, all-net).
 */
public class NetworkWheelAdapter extends TextWheelAdapter {

	public NetworkWheelAdapter(Context context) {
		super(context);
		List<String> names = new ArrayList<>();
		// values() keeps declaration order, so a wheel index equals the Network ordinal.
		for (Promo.Network network : Promo.Network.values()) {
			names.add(network.readableName);
		}
		addAll(names);
	}
}
