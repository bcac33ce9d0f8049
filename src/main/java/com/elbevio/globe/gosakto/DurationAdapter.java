/*
 * Feeds a spinner with promos, one row per promo, labelled by duration. Each promo added through
 * add, addAll or loadDurationForPromo is also stored in a map under its duration label, so a
 * selected label can be mapped back to its promo. clear empties the list and the map together.
 * Rows are drawn upper-cased in a custom font.
 */
package com.elbevio.globe.gosakto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.PromoMatrix;
import com.elbevio.globe.gosakto.utils.FontLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for promo durations.
 */
public class DurationAdapter extends ArrayAdapter<Promo> {

	/** Access promo for matrix */
	PromoMatrix matrix;

	/** promos keyed by duration with unit */
	HashMap<String, Promo> promos;

	public DurationAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item);

		// The Spinner's layout.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		matrix = PromoMatrix.getInstance(context);
		this.promos = new HashMap<>();
	}

	@Override
	public void add(Promo object) {
		super.add(object);
		// The list keeps duplicates but the map keeps only the last promo per label: two promos
		// with duration "7" both show, while getPromoForDuration("7") returns the later one.
		promos.put(getDurationWithUnit(object.duration), object);
	}

	@Override
	public void addAll(Collection<? extends Promo> collection) {
		super.addAll(collection);
		for (Promo promo : collection) {
			promos.put(getDurationWithUnit(promo.duration), promo);
		}
	}

	public String getDurationWithUnit(String duration) {
		// Only the exact string "1" is singular: "1" gives "1 day", "30" gives "30 days", "01"
		// gives "01 days". A null duration throws.
		return duration + (duration.equals("1") ? " day" : " days");
	}

	@Override
	public void clear() {
		super.clear();
		this.promos.clear();
	}

	/**
	 * Adds the available durations of the given promo
	 */
	public void loadDurationForPromo(final Promo optional) {

		List<Promo> sameDurationOptionals = this.matrix
				.getDurationOfPromo(optional);
		// Goes through this.add so the map stays in step. It appends, so call clear first to
		// replace the current durations.
		for (Promo optional_ : sameDurationOptionals) {
			this.add(optional_);
		}

	}

	public Promo getPromoForDuration(String duration) {
		return promos.get(getDurationWithUnit(duration));
	}

	public Promo getPromoForDurationWithUnit(String duration) {
		// Expects the lower-case label, e.g. "7 days"; the upper-cased text drawn in the rows does
		// not match a key.
		return promos.get(duration);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The simple spinner layouts have a TextView as root, so the cast holds.
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setText(this.getDurationWithUnit(getItem(position).duration)
				.toUpperCase(Locale.US));
		FontLoader.loadFont(textView, "flux_normal.otf");
		return textView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getDropDownView(position, convertView,
				parent);
		textView.setText(this.getDurationWithUnit(getItem(position).duration)
				.toUpperCase(Locale.US));
		FontLoader.loadFont(textView, "flux_normal.otf");
		return textView;
	}
}
