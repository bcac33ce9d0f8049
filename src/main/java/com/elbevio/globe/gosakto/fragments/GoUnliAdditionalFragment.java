/*
 * Lets the user pick extra sites to add alongside the free site shown in the title, then requests
 * a keyword and amount for that choice and opens SubscribeActivity with them. onCreate builds the
 * outgoing intent and the spinner adapter. onCreateView builds a multi-choice list with the
 * spinner as header and the two buttons as footer, and fills it for a 2-site limit. Choosing a
 * spinner entry switches the limit between 2 and 5 and reloads the rows. List clicks keep the
 * checked count within the limit. Either button joins site names into a comma-separated request,
 * and a successful response starts SubscribeActivity and finishes the host activity.
 */
package com.elbevio.globe.gosakto.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.JsonParser;
import com.elbevio.globe.gosakto.MainActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.SubscribeActivity;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.base.BaseLibObject;
import com.elbevio.globe.gosakto.models.ErrorResponse;
import com.elbevio.globe.gosakto.models.GoSaktoKeywordResponse;
import com.elbevio.globe.gosakto.utils.FontLoader;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GoUnliAdditionalFragment extends BaseFragment implements AdapterView.OnItemClickListener,
View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Lives in the list header, and its selection decides how many add-on sites must be picked.
	 */
	Spinner spinner;
	/**
	 * The ListView counts the header and footer in its positions: 0 is the spinner header, data
	 * rows start at 1, and the footer is getCount()-1.
	 */
	ListView container;
	String[] selection;
	MenuAdapter mAdapter;
	/**
	 * Spinner labels by position: onItemSelected maps position 0 to a 2-site limit and position 1
	 * to a 5-site limit.
	 */
	private String[] MORE = { "ADD 2 MORE SITES FOR P5", "ADD 5 MORE SITES FOR P10" };
	ArrayAdapter<String> morePromoAdapter;
	private View content;
	/**
	 * Exact number of rows that must be checked before the add button proceeds; it stays 0 until
	 * onCreateView sets 2.
	 */
	private int maxSelector = 0;
	/**
	 * Built once in onCreate and reused for every request, so extras such as flag, site, AMOUNT
	 * and KEYWORD are overwritten by the latest click or response.
	 */
	Intent intent;

	/**
	 * The host activity's intent; its "site" extra names the free site used for the title and for
	 * reloading rows.
	 */
	Intent intentFromCallingClass;

    private static final String TAG = GoUnliAdditionalFragment.class.getSimpleName();

	/**
	 * Display names are compared case-insensitively against the level, the "site" extra and row
	 * text. The OLX and KakaoTalk names are rewritten to API forms in onClick.
	 */
	private static final String SULIT_SITE = "OLX.ph";
	private static final String FACEBOOK_SITE = "Facebook";
	private static final String TWITTER_SITE = "Twitter";
	private static final String INSTAGRAM_SITE = "Instagram";
	private static final String YAHOO_SITE = "Yahoo!";
	private static final String GOOGLE_SITE = "Google";
	private static final String VIBER_SITE = "Viber";
	private static final String TUMBLR_SITE = "Tumblr";
	private static final String SNAPCHAT_SITE = "Snapchat";
	private static final String PINTEREST_SITE = "Pinterest";
	private static final String WECHAT_SITE = "WeChat";
	private static final String KAKAO_SITE = "KakaoTalk";
	private static final String FOURSQUARE_SITE = "Foursquare";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Target of both buttons; the "redirect" extra is set once here and kept for every launch.
		intent = new Intent(getActivity(), SubscribeActivity.class);
        intent.putExtra("redirect", true);

		intentFromCallingClass = getActivity().getIntent();

		mAdapter = new MenuAdapter(getActivity());
		// Both the closed spinner view and its drop-down rows get the same font.
		morePromoAdapter = new ArrayAdapter<String>(getActivity(), R.layout.sherlock_spinner_item, MORE) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                FontLoader.loadFont(tv, "flux_normal.otf");
                return tv;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                FontLoader.loadFont(tv, "flux_normal.otf");
                return tv;
            }
        };

        morePromoAdapter
				.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.gounli_additional_fragment, container,
				false);
		// Header and footer are inflated without a parent because the ListView attaches them
		// itself through addHeaderView and addFooterView.
		View moreSitesHeader = inflater.inflate(R.layout.go_unli_more_sites, null);
		View buttonsFooter = inflater.inflate(R.layout.go_unli_buttons, null);

		TextView tv = (TextView) content.findViewById(R.id.go_unli_additional_sites_title);
		// Requires a non-null "site" extra, since formatSelectionTitle calls equalsIgnoreCase on
		// it.
		formatSelectionTitle(tv, intentFromCallingClass.getStringExtra("site"));
        buttonsFooter.findViewById(R.id.addon_decline_proceed).setOnClickListener(this);
        buttonsFooter.findViewById(R.id.addon_add_proceed).setOnClickListener(this);
		spinner = (Spinner) moreSitesHeader.findViewById(R.id.go_unli_addon_qty);

		this.container = (ListView) content.findViewById(R.id.go_unli_additional_sites_list);
		// Header and footer are added before setAdapter, which older ListView versions require.
		this.container.addHeaderView(moreSitesHeader);
		this.container.addFooterView(buttonsFooter);
		// Multiple-choice mode makes the ListView track checked positions, which onItemClick
		// limits and onClick reads.
		this.container.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		this.container.setAdapter(mAdapter);
		this.container.setOnItemClickListener(this);

		spinner.setAdapter(morePromoAdapter);
		spinner.setOnItemSelectedListener(this);

        // Matches the spinner's default position 0, which onItemSelected also maps to 2.
        this.maxSelector = 2;

		getActivity().setTitle("New GoUNLI25");

		// First fill uses MainActivity.getLevel(), while spinner changes reload from the "site"
		// extra. refreshList then drops any checked positions before the user interacts.
		loadAddonSelection(MainActivity.getLevel(), this.maxSelector);
		this.container.setAdapter(mAdapter);
		spinner.setAdapter(morePromoAdapter);
		refreshList();

		return this.content;
	}

	/**
	 * Picks one of the fixed option lists by the free site's name (case-insensitive) and the
	 * limit, either 2 or 5. Each list leaves out the site it is keyed by: for example ("twitter",
	 * 2) loads the 7 entries of TWITTER_TWO. Facebook's lists hold 8 and 12 entries, the others 7
	 * and 11. A name or limit with no match, such as "Tumblr" or 3, leaves the adapter's current
	 * rows unchanged. initSelection must be non-null.
	 */
	private void loadAddonSelection(String initSelection, int selector) {
        if (BaseLibObject.DEBUG)
		    Log.d(TAG, "loadAddonSelection: " + initSelection);

		String[] FACEBOOK_TWO = { TWITTER_SITE, TUMBLR_SITE, YAHOO_SITE, GOOGLE_SITE,
				VIBER_SITE, FOURSQUARE_SITE, SNAPCHAT_SITE, INSTAGRAM_SITE };
		String[] FACEBOOK_FIVE = { TWITTER_SITE, INSTAGRAM_SITE, YAHOO_SITE,
				GOOGLE_SITE, VIBER_SITE, WECHAT_SITE,
                FOURSQUARE_SITE, TUMBLR_SITE, SNAPCHAT_SITE,
				PINTEREST_SITE, KAKAO_SITE, SULIT_SITE };
		String[] TWITTER_TWO = { FACEBOOK_SITE, TUMBLR_SITE, YAHOO_SITE, GOOGLE_SITE,
				VIBER_SITE, FOURSQUARE_SITE, SNAPCHAT_SITE };
		String[] TWITTER_FIVE = { FACEBOOK_SITE, SULIT_SITE, INSTAGRAM_SITE,
				YAHOO_SITE, GOOGLE_SITE, VIBER_SITE, FOURSQUARE_SITE,
				WECHAT_SITE, KAKAO_SITE, SNAPCHAT_SITE, PINTEREST_SITE };
		String[] INSTAGRAM_TWO = { FACEBOOK_SITE, TWITTER_SITE, YAHOO_SITE, GOOGLE_SITE,
				VIBER_SITE, FOURSQUARE_SITE, SNAPCHAT_SITE };
		String[] INSTAGRAM_FIVE = { FACEBOOK_SITE, TWITTER_SITE,
				SULIT_SITE, YAHOO_SITE, GOOGLE_SITE, VIBER_SITE,
                FOURSQUARE_SITE, WECHAT_SITE, KAKAO_SITE, SNAPCHAT_SITE, PINTEREST_SITE };
		String[] YAHOO_TWO = { FACEBOOK_SITE, TWITTER_SITE, TUMBLR_SITE, GOOGLE_SITE,
				VIBER_SITE, FOURSQUARE_SITE, SNAPCHAT_SITE };
		String[] YAHOO_FIVE = { FACEBOOK_SITE, TWITTER_SITE, INSTAGRAM_SITE,
				SULIT_SITE, GOOGLE_SITE, VIBER_SITE, FOURSQUARE_SITE,
				WECHAT_SITE, KAKAO_SITE, SNAPCHAT_SITE, PINTEREST_SITE };
		String[] GOOGLE_TWO = { FACEBOOK_SITE, TWITTER_SITE, YAHOO_SITE, TUMBLR_SITE,
				VIBER_SITE, FOURSQUARE_SITE, SNAPCHAT_SITE };
		String[] GOOGLE_FIVE = { FACEBOOK_SITE, TWITTER_SITE, INSTAGRAM_SITE,
				YAHOO_SITE, SULIT_SITE, VIBER_SITE, FOURSQUARE_SITE,
				WECHAT_SITE, KAKAO_SITE, SNAPCHAT_SITE, PINTEREST_SITE };
		String[] VIBER_TWO = { FACEBOOK_SITE, TWITTER_SITE, YAHOO_SITE, GOOGLE_SITE,
				TUMBLR_SITE, FOURSQUARE_SITE, SNAPCHAT_SITE };
		String[] VIBER_FIVE = { FACEBOOK_SITE, TWITTER_SITE, INSTAGRAM_SITE,
				YAHOO_SITE, GOOGLE_SITE, SULIT_SITE, FOURSQUARE_SITE,
				WECHAT_SITE, KAKAO_SITE, SNAPCHAT_SITE, PINTEREST_SITE };
		String[] WECHAT_TWO = { FACEBOOK_SITE, TWITTER_SITE, YAHOO_SITE, GOOGLE_SITE, TUMBLR_SITE,
                FOURSQUARE_SITE, SNAPCHAT_SITE };
		String[] WECHAT_FIVE = { FACEBOOK_SITE, TWITTER_SITE, INSTAGRAM_SITE,
				YAHOO_SITE, GOOGLE_SITE, SULIT_SITE, FOURSQUARE_SITE,
				VIBER_SITE, KAKAO_SITE, SNAPCHAT_SITE, PINTEREST_SITE };

		if (initSelection.equalsIgnoreCase(TWITTER_SITE) && selector == 2)
			loadAddonSelection(TWITTER_TWO);
		else if (initSelection.equalsIgnoreCase(TWITTER_SITE) && selector == 5)
			loadAddonSelection(TWITTER_FIVE);
		else if (initSelection.equalsIgnoreCase(INSTAGRAM_SITE) && selector == 2)
			loadAddonSelection(INSTAGRAM_TWO);
		else if (initSelection.equalsIgnoreCase(INSTAGRAM_SITE) && selector == 5)
			loadAddonSelection(INSTAGRAM_FIVE);
		else if (initSelection.equalsIgnoreCase(YAHOO_SITE) && selector == 2)
			loadAddonSelection(YAHOO_TWO);
		else if (initSelection.equalsIgnoreCase(YAHOO_SITE) && selector == 5)
			loadAddonSelection(YAHOO_FIVE);
		else if (initSelection.equalsIgnoreCase(GOOGLE_SITE) && selector == 2)
			loadAddonSelection(GOOGLE_TWO);
		else if (initSelection.equalsIgnoreCase(GOOGLE_SITE) && selector == 5)
			loadAddonSelection(GOOGLE_FIVE);
		else if (initSelection.equalsIgnoreCase(VIBER_SITE) && selector == 2)
			loadAddonSelection(VIBER_TWO);
		else if (initSelection.equalsIgnoreCase(VIBER_SITE) && selector == 5)
			loadAddonSelection(VIBER_FIVE);
		else if (initSelection.equalsIgnoreCase(WECHAT_SITE) && selector == 2)
			loadAddonSelection(WECHAT_TWO);
		else if (initSelection.equalsIgnoreCase(WECHAT_SITE) && selector == 5)
			loadAddonSelection(WECHAT_FIVE);
		else if (initSelection.equalsIgnoreCase(FACEBOOK_SITE) && selector == 2)
			loadAddonSelection(FACEBOOK_TWO);
		else if (initSelection.equalsIgnoreCase(FACEBOOK_SITE) && selector == 5)
			loadAddonSelection(FACEBOOK_FIVE);
	}

	/**
	 * Replaces all rows; ArrayAdapter notifies the ListView of the change by default, so the list
	 * redraws.
	 */
	private void loadAddonSelection(String[] list) {
		this.mAdapter.clear();
		this.mAdapter.addAll(list);
	}

	/**
	 * Puts the free site's icon before its name and adds " (Free)", for example "Twitter" becomes
	 * "Twitter (Free)". Any title not matched below, Foursquare included, gets the Foursquare
	 * icon. title must be non-null.
	 */
	public void formatSelectionTitle(TextView tv, String title) {
        if (BaseLibObject.DEBUG)
		    Log.d(TAG, "formatSelectionTitle: " + title);

		int iconHeight = getResources().getDimensionPixelSize(R.dimen.subscribe_icon_size);
		int iconWidth = getResources().getDimensionPixelSize(R.dimen.subscribe_icon_size);
		
		int drawableId;
		
		if (title.equalsIgnoreCase(TWITTER_SITE)) {
			drawableId = R.drawable.ic_listview_colored_twitter;
		} else if (title.equalsIgnoreCase(FACEBOOK_SITE)) {
			drawableId = R.drawable.ic_listview_colored_facebook;
		} else if (title.equalsIgnoreCase(VIBER_SITE)) {
			drawableId = R.drawable.ic_listview_colored_viber;
		} else if (title.equalsIgnoreCase(INSTAGRAM_SITE)) {
			drawableId = R.drawable.ic_listview_colored_instagram;
		} else if (title.equalsIgnoreCase(GOOGLE_SITE)) {
			drawableId = R.drawable.ic_listview_colored_google;
		} else if (title.equalsIgnoreCase(YAHOO_SITE)) {
			drawableId = R.drawable.ic_listview_colored_yahoo;
		} else if (title.equalsIgnoreCase(WECHAT_SITE)){
            drawableId = R.drawable.ic_listview_colored_wechat;
        } else {
			drawableId = R.drawable.ic_listview_colored_foursquare;
		}
		
		Drawable titleLogo = getResources().getDrawable(drawableId);

		// setCompoundDrawables draws using the drawable's own bounds, so they are set to the
		// square icon size first.
		titleLogo.setBounds(0, 0, iconWidth, iconHeight);
		tv.setText(title + " (Free)");
		tv.setCompoundDrawables(titleLogo, null, null, null);
		tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.wheel_item_padding));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
        if (BaseLibObject.DEBUG) {
            Log.d(TAG, "Click received. " + position);
        }

        // The first row is the spinner header and the last row is the buttons footer; neither
        // may stay checked
        if (position == 0 || position == this.container.getCount()-1)
			this.container.setItemChecked(position, false);

		// Runs after the ListView has toggled the clicked row. If that pushed the count past the
		// limit, the same row is unchecked again. For example, with a limit of 2 and two rows
		// checked, a third click gives 3 > 2 and is reverted.
		if (this.container.getCheckedItemCount() > this.maxSelector) {
			this.container.setItemChecked(position, false);
		}
	}
	
	/**
	 * Clears every checked position. It is called whenever rows or the limit change, so old
	 * positions don't stay checked against new rows.
	 */
	public void refreshList() {
		this.container.clearChoices();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// apiParam collects lowercase request names and displayParam collects the "+ Name" labels
		// shown later; only the add button fills them.
		StringBuilder apiParam = new StringBuilder();
		StringBuilder displayParam = new StringBuilder();

        if (BaseLibObject.DEBUG) {
            Log.d(TAG, "NUMELS: " + this.container.getCount());
        }
		switch (v.getId()) {
		case R.id.addon_decline_proceed:
			// Lowercases the level and drops its last character when it contains "!", assuming the
			// "!" is at the end, so "Yahoo!" becomes "yahoo".
			String s;
            if (MainActivity.getLevel().contains("!")) {
				s = MainActivity.getLevel().toLowerCase().substring(0, MainActivity.getLevel().length() - 1);
			} else {
				s = MainActivity.getLevel().toLowerCase();
			}			

			this.progressDialog.setMessage("");
			this.progressDialog.show();

			// Declining sends only the free site, with the level as given for display.
			this.intent.putExtra("flag", true);
			this.intent.putExtra("site", s);
			this.intent.putExtra("siteToDisplay", MainActivity.getLevel());
			MainActivity.setFlag(true);

            doApiCallGoUnliKeyword(s);

			break;
		case R.id.addon_add_proceed:
			// The free site is always first in both strings; the checked sites follow, each after
			// a comma.
			displayParam.append("+ " + MainActivity.getLevel());
            if (MainActivity.getLevel().toLowerCase().contains("!")) {
				apiParam.append(MainActivity.getLevel().toLowerCase().substring(0, MainActivity.getLevel().length() - 1));
			} else {
				apiParam.append(MainActivity.getLevel().toLowerCase());
			}
			
			// Keys are ListView positions that count the header. The ListView's getAdapter()
			// returns the header/footer-wrapping adapter when headers exist, so getItem(key)
			// resolves to the right site name.
			SparseBooleanArray checkedItems = this.container.getCheckedItemPositions();
			if (checkedItems != null) {
				for (int i = 0; i < checkedItems.size(); i++) {
					if (checkedItems.valueAt(i)) {
						// Skips the footer row in case it was reported as checked.
						if (checkedItems.keyAt(i) != this.container.getCount() - 1) {
							String check = this.container.getAdapter().getItem(checkedItems.keyAt(i)).toString();
							
							// KakaoTalk and OLX entries are renamed before being appended, so the
							// display text shows "kakao" and "sulit" too.
							if (check.equalsIgnoreCase(KAKAO_SITE))
								check = "kakao";
							else if (check.contains("OLX"))
								check = "sulit";
							
							// The display label is appended before the "!" is removed, so it keeps
							// "Yahoo!" while the request gets "yahoo". For example, level
							// "Facebook" with Twitter and Yahoo! checked gives
							// "facebook,twitter,yahoo" and "+ Facebook,+ Twitter,+ Yahoo!".
							displayParam.append(",+ " + check);
							if (check.contains("!"))
								check = check.substring(0, check.length() - 1);
							apiParam.append("," + check.toLowerCase());
						}
					}
				}
			}
			
			// Both bounds together mean exactly maxSelector rows must be checked. For example,
			// with a limit of 5 and 4 checked, the toast asks for 5 sites.
			if (this.container.getCheckedItemCount() >= this.maxSelector && this.container.getCheckedItemCount() <= this.maxSelector) {
				this.progressDialog.setMessage("");
				this.progressDialog.show();

                this.intent.putExtra("flag", true);
                this.intent.putExtra("site", apiParam.toString());
                this.intent.putExtra("siteToDisplay", displayParam.toString());
                MainActivity.setFlag(true);

                doApiCallGoUnliKeyword(apiParam.toString());

			} else {
				toast("You should select " + this.maxSelector + " sites to proceed.");
			}
			break;
		}
	}

	/**
	 * Sends sitesParam through HttpUtil asynchronously. onFinish dismisses the progress dialog
	 * that the caller showed, whatever the outcome.
	 */
	private void doApiCallGoUnliKeyword(String sitesParam) {
        HttpUtil.getGoUnliNewKeyword(getActivity(), sitesParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body on success does nothing further beyond onFinish dismissing the
                // dialog.
                if (responseBody != null) {
                    try {
                        // Parsing into a JSONObject first means a body that is not JSON ends in
                        // the JSONException catch and does not navigate.
                        JSONObject responseObject = new JSONObject(new String(responseBody));

                        GoSaktoKeywordResponse goSaktoKeywordResponse = JsonParser.toGoSaktoKeywordResponse(responseObject.toString());

                        // AMOUNT and KEYWORD from the response join the flag and site extras
                        // already on the intent.
                        GoUnliAdditionalFragment.this.intent.putExtra("AMOUNT", goSaktoKeywordResponse.getAmount());
                        GoUnliAdditionalFragment.this.intent.putExtra("KEYWORD", goSaktoKeywordResponse.getKeyword());

                        startActivity(GoUnliAdditionalFragment.this.intent);
                        // Finishing the host activity removes this screen from the back stack
                        // after SubscribeActivity is started.
                        getActivity().finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure without a body ends silently, apart from the dialog being dismissed in
                // onFinish.
                if (responseBody == null) {
                    return;
                }
                try {
                    JSONObject responseObject = new JSONObject(new String(responseBody));

                    ErrorResponse errorResponse = JsonParser.toErrorResponse(responseObject.toString());

                    // Shows the server's error message as a toast.
                    GoUnliAdditionalFragment.this.toast(errorResponse.getError().getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // loopj calls onFinish after onSuccess or onFailure, so this is the single place
                // the dialog closes.
                GoUnliAdditionalFragment.this.progressDialog.dismiss();
            }
        });
    }

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
			long id) {
        if (BaseLibObject.DEBUG) {
            Log.d(TAG, "OnItemSelected: " + intentFromCallingClass.getStringExtra("site"));
        }

		// The limit is set before reloading because loadAddonSelection picks the list by
		// maxSelector. Old checks are cleared so rows from the previous list don't stay checked at
		// their positions. Any other position is ignored.
		switch (pos) {
		case 0:
			setMaxSelector(2);
			refreshList();
			loadAddonSelection(intentFromCallingClass.getStringExtra("site"), this.maxSelector);
			break;
		case 1:
			setMaxSelector(5);
			refreshList();
			loadAddonSelection(intentFromCallingClass.getStringExtra("site"), this.maxSelector);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	}

	public void setMaxSelector(int maxSel) {
		this.maxSelector = maxSel;
	}

	/**
	 * Rows come from R.layout.site_selection, which getView casts to CheckedTextView, so that
	 * layout's root must be a CheckedTextView.
	 */
	private class MenuAdapter extends ArrayAdapter<String> {

		public MenuAdapter(Context context) {
			super(context, R.layout.site_selection);
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter's own getView has already set the row text from the item, and the site
            // is identified from that text.
            CheckedTextView ctv = (CheckedTextView) super.getView(position, convertView, parent);

            String tvText = ctv.getText().toString();

            // A known site name gets its string resource, color, selection background, icon and
            // check mark. Unknown text keeps the item's plain text and gets only the font.
            if (tvText.equalsIgnoreCase(TWITTER_SITE)) {
                formatTextView(position, ctv, R.string.sites_twitter,
                        R.color.gounli_text_color, R.drawable.ic_listview_colored_twitter);
            } else if (tvText.equalsIgnoreCase(FACEBOOK_SITE)) {
                formatTextView(position, ctv,
                        R.string.sites_facebook, R.color.gounli_text_color,
                        R.drawable.ic_listview_colored_facebook);
            } else if (tvText.equalsIgnoreCase(VIBER_SITE)) {
                formatTextView(position, ctv, R.string.sites_viber,
                        R.color.gounli_text_color, R.drawable.ic_listview_colored_viber);
            } else if (tvText.equalsIgnoreCase(INSTAGRAM_SITE)) {
                formatTextView(position, ctv,
                        R.string.sites_instagram, R.color.gounli_text_color,
                        R.drawable.ic_listview_colored_instagram);
            } else if (tvText.equalsIgnoreCase(GOOGLE_SITE)) {
                formatTextView(position, ctv,
                        R.string.sites_googlezone, R.color.gounli_text_color,
                        R.drawable.ic_listview_colored_google);
            } else if (tvText.equalsIgnoreCase(YAHOO_SITE)) {
                formatTextView(position, ctv, R.string.sites_yahoo,
                        R.color.gounli_text_color, R.drawable.ic_listview_colored_yahoo);
            } else if (tvText.equalsIgnoreCase(FOURSQUARE_SITE)) {
                formatTextView(position, ctv,
                        R.string.sites_foursquare, R.color.gounli_text_color,
                        R.drawable.ic_listview_colored_foursquare);
            } else if (tvText.equalsIgnoreCase(TUMBLR_SITE)) {
                formatTextView(position, ctv, R.string.sites_tumblr,
                        R.color.gounli_text_color, R.drawable.ic_listview_colored_tumblr);
            } else if (tvText.equalsIgnoreCase(SNAPCHAT_SITE)) {
                formatTextView(position, ctv,
                        R.string.sites_snapchat, R.color.gounli_text_color,
                        R.drawable.ic_listview_colored_snapchat);
            } else if (tvText.equalsIgnoreCase(WECHAT_SITE)) {
                formatTextView(position, ctv, R.string.sites_wechat,
                        R.color.gounli_text_color, R.drawable.ic_listview_colored_wechat);
            } else if (tvText.equalsIgnoreCase(KAKAO_SITE)) {
                formatTextView(position, ctv,
                        R.string.sites_kakao, R.color.gounli_text_color,
                        R.drawable.ic_listview_colored_kakaotalk);
            } else if (tvText.equalsIgnoreCase(SULIT_SITE)) {
                formatTextView(position, ctv,
                        R.string.sites_sulit, R.color.gounli_text_color,
                        R.drawable.ic_listview_colored_olx);
            }  else if (tvText.equalsIgnoreCase(PINTEREST_SITE)) {
                formatTextView(position, ctv,
                        R.string.sites_pinterest, R.color.gounli_text_color,
                        R.drawable.ic_listview_colored_pinterest);
            }

            FontLoader.loadFont(ctv, "flux_normal.otf");

            return ctv;
        }

		/**
		 * pos is not read here; the row is styled only from the resource ids passed in.
		 */
		@SuppressWarnings("deprecation")
		private void formatTextView(int pos, CheckedTextView tv,
				int textResId, int colorResId, int drawableResId) {
			Resources res = getContext().getResources();

			tv.setText(res.getText(textResId));
			tv.setTextColor(res.getColor(colorResId));
			tv.setBackgroundDrawable(res.getDrawable(R.drawable.selection_background));
			
			// getResources() here is the enclosing fragment's, since ArrayAdapter has no such
			// method.
			Drawable drawableLeft = getResources().getDrawable(drawableResId);
			Drawable drawableRight = getResources().getDrawable(R.drawable.selection_check_mark);
			int iconHeight = getResources().getDimensionPixelSize(R.dimen.subscribe_icon_size);
			int iconWidth = getResources().getDimensionPixelSize(R.dimen.subscribe_icon_size);
			int arrowHeight = getResources().getDimensionPixelSize(R.dimen.gounli_arrow_height);
			int arrowWidth = getResources().getDimensionPixelSize(R.dimen.gounli_arrow_width);
			
			// The site icon is drawn at twice the subscribe_icon_size in each direction, while the
			// check mark uses the arrow dimensions.
			drawableLeft.setBounds(0, 0, iconWidth*2, iconHeight*2);			
			drawableRight.setBounds(0, 0, arrowWidth, arrowHeight);
			
			tv.setCompoundDrawables(drawableLeft, null, drawableRight, null);
			tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.wheel_item_padding));
		}

	}

}
