/*
 * Represents a promo from a user's recent list, built from JSON with an optional database cursor.
 * The base class fills the common fields from JSON. Then either the cursor overwrites them, or a
 * comma-separated network bundle string is unpacked into the same intra, allnet and data fields.
 * It also parses a creation date and returns the JSON promo name as the display name.
 */
package com.elbevio.globe.gosakto.models;

import android.database.Cursor;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class RecentPromo extends Promo {
	
	public String promoName;
	public String networkBundle;
	public Date date;
	
	private static final long serialVersionUID = 1L;
	private static final String PROMO_NAME = "promo_name";
	private static final String NETWORK_BUNDLE = "network_bundle";
	
	/**
	 * Runs the two-argument parse, so a null cursor makes the allowances come from the network
	 * bundle string.
	 */
	public RecentPromo(JSONObject json, Cursor cursor) {
		parse(json, cursor);
	}
	
	public void parse(JSONObject json, Cursor cursor) {
		super.parse(json);
		// A missing or JSON-null key becomes "", so the length check below never meets a null
		// string.
		keyword = json.isNull("keyword") ? "" : json.optString("keyword", "");
		promoName = json.isNull(PROMO_NAME) ? "" : json.optString(PROMO_NAME, "");
		networkBundle = json.isNull(NETWORK_BUNDLE) ? "" : json.optString(NETWORK_BUNDLE, "");
		if(cursor != null)
			super.parse(cursor);
		else if(networkBundle.length() > 2)
			unpackNetworkBundle(networkBundle);

		// The pattern reads hour 1-24 (kk) and a general time zone, e.g. "2024-01-31T13:05:00GMT";
		// a failed parse is printed and leaves date unset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssz", Locale.US);
		try {
			String dateCreated = json.optString("date_created");
			if (!TextUtils.isEmpty(dateCreated)) {
				date = sdf.parse(dateCreated);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		Cursor cursor = null; 
		promoName = json.isNull(PROMO_NAME) ? "" : json.optString(PROMO_NAME, "");
		networkBundle = json.isNull(NETWORK_BUNDLE) ? "" : json.optString(NETWORK_BUNDLE, "");
		if(cursor != null)
			super.parse(cursor);
		else if(networkBundle.length() > 2)
			unpackNetworkBundle(networkBundle);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssz", Locale.US);
		try {
			String dateCreated = json.optString("date_created");
			date = sdf.parse(dateCreated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getName(){
		return promoName;
	}
	
	/**
	 * Reads fields 0-1 for calls, 2-3 for texts and 4 for data, so it needs at least five
	 * comma-separated fields, or indexing throws. A network of "1" fills the intra columns, "2"
	 * the allnet columns, and anything else zeroes all four. An amount of "1" means unlimited, so
	 * a bulk amount of exactly 1 cannot be expressed. Example "2,1,1,100,1": allnet_unli_voice =
	 * "1", intra_bulk_sms = "100", unli_data = "1", bulk_data = "0".
	 */
	public void unpackNetworkBundle(String networkBundle){
		
		String[] networkBundleArray = networkBundle.split(",");
		
		if(networkBundleArray[2].equals("1")){
			if(networkBundleArray[3].equals("1")){ // Unli
				intra_bulk_sms = "0";
				intra_unli_sms = "1";
				allnet_bulk_sms = "0";
				allnet_unli_sms = "0";
			} else { // Bulk
				intra_bulk_sms = networkBundleArray[3];
				intra_unli_sms = "0";
				allnet_bulk_sms = "0";
				allnet_unli_sms = "0";
			}
		} else if(networkBundleArray[2].equals("2")){
			if(networkBundleArray[3].equals("1")){ // Unli
				allnet_bulk_sms = "0";
				allnet_unli_sms = "1";
				intra_bulk_sms = "0";
				intra_unli_sms = "0";
			} else {
				allnet_bulk_sms = networkBundleArray[3];
				allnet_unli_sms = "0";
				intra_bulk_sms = "0";
				intra_unli_sms = "0";
			}
		} else {
			intra_bulk_sms = "0";
			intra_unli_sms = "0";
			allnet_bulk_sms = "0";
			allnet_unli_sms = "0";
		}
		
		if(networkBundleArray[0].equals("1")){
			if(networkBundleArray[1].equals("1")){ // Unli
				intra_bulk_voice = "0";
				intra_unli_voice = "1";
				allnet_bulk_voice = "0";
				allnet_unli_voice = "0";
			} else { // Bulk
				intra_bulk_voice = networkBundleArray[1];
				intra_unli_voice = "0";
				allnet_bulk_voice = "0";
				allnet_unli_voice = "0";
			}
		} else if(networkBundleArray[0].equals("2")){
			if(networkBundleArray[1].equals("1")){ // Unli
				allnet_bulk_voice = "0";
				allnet_unli_voice = "1";
				intra_bulk_voice = "0";
				intra_unli_voice = "0";
			} else {
				allnet_bulk_voice = networkBundleArray[1];
				allnet_unli_voice = "0";
				intra_bulk_voice = "0";
				intra_unli_voice = "0";
			}
		} else {
			intra_bulk_voice = "0";
			intra_unli_voice = "0";
			allnet_bulk_voice = "0";
			allnet_unli_voice = "0";
		}
		
		// Data has no network field: "1" sets unli_data and zeroes bulk_data, and any other value
		// becomes bulk_data with unli_data "0".
		bulk_data = !networkBundleArray[4].equals("1") ? networkBundleArray[4] : "0";
		unli_data = networkBundleArray[4].equals("1") ? "1" : "0";
		
	}
	
}
