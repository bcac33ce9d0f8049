package com.elbevio.globe.gosakto.utils;

import android.content.Context;

import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The app's API client: one AsyncHttpClient, addresses from the api_base_url and softlane_url
 * settings. Replies arrive on the handler of the thread that made the call.
 */
public class HttpUtil {

	/**
	 * Shared by every call, so a setting made on it applies to all requests.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private static String url(String path) {
		// The path is appended as is, so the base must end with "/" for "verify" to become
		// .../verify.
		return App.getContext().getString(R.string.api_base_url) + path;
	}

	/** Asks the server for a verification code; sendSms 1 has it texted to the number. */
	public static void verifyUser(Context context, String number, int sendSms, int type,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("number", number);
		params.put("send_sms", sendSms);
		params.put("type", type);
		client.post(context, url("verify"), params, handler);
	}

	public static void registerUser(Context context, String number, String pin, String pinState,
			String hashkey, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("number", number);
		params.put("pin", pin);
		params.put("pin_state", pinState);
		params.put("hashkey", hashkey);
		client.post(context, url("register"), params, handler);
	}

	/** Asks the network (Softlane) for the number of the phone's connection. */
	public static void getMobileNumberViaSoftlane(AsyncHttpResponseHandler handler) {
		// An absolute address from softlane_url, not joined to the API base.
		client.get(App.getContext().getString(R.string.softlane_url), handler);
	}

	/**
	 * Keyword and price of a built promo. Networks are 0 none, 1 Globe/TM, 2 all networks; an
	 * amount of "1" is unlimited; surf holds dash-joined PromoBuilderFragment.siteToNumberMap ids.
	 */
	public static void getGoSaktoKeywords(Context context, String duration, String callNetwork,
			String callAmount, String textNetwork, String textAmount, String surf,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("duration", duration);
		params.put("call_network", callNetwork);
		params.put("call_amount", callAmount);
		params.put("text_network", textNetwork);
		params.put("text_amount", textAmount);
		params.put("surf", surf);
		// GET, so the params go in the query string.
		client.get(context, url("keyword"), params, handler);
	}

	/** Keyword and price of an unli-site promo: the free site first, then the added ones. */
	public static void getGoUnliNewKeyword(Context context, String sites,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("sites", sites);
		client.get(context, url("gounli/keyword"), params, handler);
	}

	public static void subscribeToPromo(Context context, String number, String keyword,
			String amount, String promoName, boolean postToFacebook, int type, String sites,
			String networkBundle, String duration, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("number", number);
		// The hashkey is read at call time, not passed in by the caller; a stale one makes the
		// server refuse the request.
		params.put("hashkey", UserDataManager.getHashKey());
		params.put("keyword", keyword);
		params.put("amount", amount);
		params.put("promo_name", promoName);
		// Sent as "1" or "0", not as the boolean's text.
		params.put("post_to_facebook", postToFacebook ? "1" : "0");
		params.put("type", type);
		params.put("sites", sites);
		params.put("network_bundle", networkBundle);
		params.put("duration", duration);
		client.post(context, url("subscribe"), params, handler);
	}

	public static void getRecentPromos(Context context, String number,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("number", number);
		params.put("hashkey", UserDataManager.getHashKey());
		client.get(context, url("promos/recent"), params, handler);
	}

	public static void getPopularPromos(Context context, AsyncHttpResponseHandler handler) {
		client.get(context, url("promos/popular"), handler);
	}
}
