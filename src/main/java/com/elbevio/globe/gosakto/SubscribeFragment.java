/*
 * Shows the confirmation screen for subscribing to one promo and sends the subscription request.
 * onCreate settles which promo is shown: a serialized promo from the intent, one looked up by
 * keyword in PromoMatrix, or a one-day entry built by createEntry. When the flag extras ask for
 * it, onCreate also starts a background keyword lookup. onCreateView fills the text, call and data
 * rows, the site labels, the cross-sell block and the duration spinner from that promo. The
 * subscribe button posts the promo's keyword, amount, duration, sites and a network bundle through
 * HttpUtil. selectedPromo, site, flag, rFlag and content are shared by all steps, so onCreate must
 * set selectedPromo before the view is built, and every view helper needs content to be inflated
 * first. A child container below the buttons switches between a mobile-number form, a verification
 * form and an empty fragment, depending on login state.
 */
package com.elbevio.globe.gosakto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.base.BaseLibObject;
import com.elbevio.globe.gosakto.customviews.FluxTextView;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.fragments.InappMobileNumberFragment;
import com.elbevio.globe.gosakto.fragments.InappVerificationFragment;
import com.elbevio.globe.gosakto.login.LoginActivity;
import com.elbevio.globe.gosakto.models.GoSaktoKeywordResponse;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.PromoMatrix;
import com.elbevio.globe.gosakto.models.Site;
import com.elbevio.globe.gosakto.utils.AlphaNumericInputFilter;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	private final String TAG = SubscribeFragment.class.getSimpleName();
	private CheckedTextView postToFacebook;
	private EditText promoName;
	private TextView amountCharged;
	View content;
	
	/**
	 * Comes from the "flag" extra. When true, or when MainActivity's flag is set, onCreate runs
	 * the keyword lookup and onCreateView fills the data and site rows from the raw site string.
	 */
	private boolean flag=false;
	/**
	 * Comma-separated site names from the "site" extra. getStringExtra returns null when the extra
	 * is absent, so this default string is replaced by null in that case.
	 */
	private String site = "site";
	/**
	 * Keyword from the "KEYWORD" extra; createEntry copies it into the entry it builds.
	 */
	private String key = "key";
	private int amount = 0;
	private String siteName = "site name";
	private DurationAdapter durationAdapter;
	
	public final static String KEYWORD = "keyword";
	public final static String PROMO_NAME = "promoName";

	/**
	 * Read from "recentPromoFlag"; in onCreateView it takes the same branches as flag.
	 */
	private boolean rFlag = false;
	
	/**
	 * The promo being subscribed. The duration spinner replaces it, and a successful keyword
	 * response rewrites its keyword and amount.
	 */
	private Promo selectedPromo;
	
	/**
	 * Set true just before the keyword lookup starts. onCreateView then hides cross selling, and
	 * cancel passes it to MainActivity.
	 */
	private boolean isGoUnliPromo = false;
	private String sitesFromCYO = "";

	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Used only to resolve a promo from the "keyword" argument below.
		PromoMatrix matrix = PromoMatrix.getInstance(getActivity());
		
		// Built before any view exists; showMobileNumber reuses this one instance each time.
		mobileNumberFragment = new InappMobileNumberFragment();
		verificationFragment = new InappVerificationFragment();
		
		// Each read overwrites the field default. A missing string extra yields null, and a
		// missing AMOUNT yields 0.
		flag = getActivity().getIntent().getBooleanExtra("flag", false);
		site=getActivity().getIntent().getStringExtra("site");
		key=getActivity().getIntent().getStringExtra("KEYWORD");
		amount = getActivity().getIntent().getIntExtra("AMOUNT", 0);
		siteName=getActivity().getIntent().getStringExtra("promoName");
		rFlag = getActivity().getIntent().getBooleanExtra("recentPromoFlag", false);
		
		// Precedence is the serialized "Promo" extra first, then the "keyword" argument resolved
		// through PromoMatrix. The last branch reads the same absent extra again, so it yields
		// null.
		if (getActivity().getIntent().hasExtra("Promo"))
			selectedPromo = (Promo)getActivity().getIntent().getSerializableExtra("Promo");
		else
			if (getArguments().getString("keyword") != null)
				selectedPromo = matrix.getPromoByKeyword(getArguments().getString("keyword"));
			else
				selectedPromo = (Promo)getActivity().getIntent().getSerializableExtra("Promo");
		
		// With no promo, a single entry is built. An amount of 30 or more is kept; anything lower
		// becomes 25. For example, AMOUNT 20 or a missing AMOUNT (0) both give a 25 entry.
		if (selectedPromo == null) {
			if(amount >=30) {
				createEntry(amount);
				MainActivity.setFlag(false);
			} else {
				createEntry(25);
				MainActivity.setFlag(false);
			}
		} else {
			if (selectedPromo == null) {
				toast("Invalid promo keyword");
				getActivity().finish();
				return;
			}
			
			
			// A real promo gets all its durations in the spinner, and its amount replaces the
			// intent amount.
			durationAdapter = new DurationAdapter(getActivity());
			durationAdapter.loadDurationForPromo(selectedPromo);
			amount = selectedPromo.amount;
		}
		
        // The title is chosen by amount: 20, 25 and 30 each have their own string, and any other
        // amount uses the app name.
        if(flag || MainActivity.getFlag()) {
            if (amount == 20) {
                getActivity().setTitle(getString(R.string.sliding_menu_gosakto20));
            } else if (amount == 25) {
                getActivity().setTitle(getString(R.string.sliding_menu_gounli));
            } else if (amount == 30) {
                getActivity().setTitle(getString(R.string.sliding_menu_gosakto30));
            } else {
                getActivity().setTitle(getString(R.string.app_name));
            }
        	// Set here because onCreateView runs after onCreate and reads it to hide the
        	// cross-sell block.
        	isGoUnliPromo = true;
        	// This request runs in the background. When it succeeds it overwrites amount, key and
        	// the promo keyword and amount, and shows the new charge on the view built from the
        	// older values.
        	HttpUtil.getGoSaktoKeywords(getActivity(), selectedPromo.duration, "1", "1", "2", "1", SubscribePreSubscriptionFragment.getSurfIds(selectedPromo.sites, selectedPromo), new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	            	// An empty success body is ignored, and the screen keeps the amount it already
	            	// shows.
	            	if(responseBody != null){
	                    try {
	                        // The body is decoded with the platform default charset. Building a
	                        // JSONObject first makes malformed text fail with JSONException before
	                        // the parser sees it.
	                        JSONObject responseObject = new JSONObject(new String(responseBody));
	                        GoSaktoKeywordResponse goSaktoKeywordResponse = JsonParser.toGoSaktoKeywordResponse(responseObject.toString());
	                        amount = goSaktoKeywordResponse.getAmount();
	                        key = goSaktoKeywordResponse.getKeyword();
	                        if (BaseLibObject.DEBUG) Log.d(TAG, "key "+key+"| amount "+amount);
							selectedPromo.keyword=key;
							selectedPromo.amount=amount;
							// Brings the charge label in line with the amount the response just
							// wrote into selectedPromo.
							refreshAmountCharged();
                        
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                }
	            }

				@Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            	// Expects a body of the form {"error":{"message":...}}. A null body, non-JSON
	            	// text or a missing error object throws, and the catch below only prints it.
	            	try {
	            		JSONObject json = new JSONObject(new String(responseBody));
	            		json = json.optJSONObject("error");
	            		String msg = json.optString("message");
	            		// This message means the stored session is rejected. The dialog's OK
	            		// button ends the session, wipes preferences and sends the user to login.
	            		if (msg.contains("Invalid hashkey")) {
	            			new AlertDialog.Builder(getActivity())
	            			.setTitle("Message")
	            			.setMessage("There's an error verifying your number. Please login again.")
	            			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									globalExit();
	            					// The clear removes every preference. The next line then
	            					// restores hasDownloadedPromos to true, so that one value
	            					// survives the wipe.
	            					App.getCurrentPreferences().edit().clear().commit();
	            					App.writePref("hasDownloadedPromos", true);
	            					LoginActivity.startActivity(getActivity());
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
	            		}
	            		else if (msg.contains("No keyword found.")){
	            			toast(msg);
	            		}
	            	}
	            	catch (Exception e) {
	            		e.printStackTrace();
	            	}
	            }

	            @Override
	            public void onFinish() {
	                super.onFinish();
	            }
	        });
		}
		
		
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Builds a Site as the only promo: all-net unlimited text, intra-network unlimited call,
	 * unlimited data, one day, the given amount and the intent keyword. A null site becomes an
	 * empty site list. The duration spinner then has this single choice.
	 */
	public void createEntry(int amt) {
		durationAdapter = new DurationAdapter(getActivity());
		Site site = new Site();
		site.setUnliText(Promo.Network.ALL_NET);
		site.setUnliCall(Promo.Network.INTRA);
		site.setUnliData();
		site.duration = "1";
		site.amount = amt;
		site.keyword = this.key;
		site.setSites(this.site==null?"":this.site);
		
		selectedPromo = site;
		durationAdapter.add(site);
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated into the content field first, because every helper below looks up its views
		// through content.
		content = inflater.inflate(R.layout.subscribe_fragment, container, false);

		if (selectedPromo != null) {
			sitesFromCYO = getActivity().getIntent().getStringExtra("SITES");
			((FluxTextView)content.findViewById(R.id.subscribe_duration)).setText(" "+selectedPromo.duration + " " + (selectedPromo.duration.equals("1") ? "DAY" : "DAYS"));
			
			// The cross-sell block is kept only when data is not "Unlimited" and the site count
			// differs from MAX_SITE_LIMIT. Within that case, a zero-data promo with more than one
			// character of sites puts its first site in the surf box. For example, data "0" with
			// sites "facebook,twitter" shows Facebook in the surf box.
			if(! selectedPromo.getDataAmount().trim().equalsIgnoreCase("Unlimited") && countNumberOfAdditionalSites((selectedPromo.sites==null?"":selectedPromo.sites))!=SubscribePreSubscriptionFragment.MAX_SITE_LIMIT) {		
				if(! isGoUnliPromo) {
					if(selectedPromo.getDataAmount().trim().equalsIgnoreCase("0")) {
						// cross selling site
						if(selectedPromo.sites != null && selectedPromo.sites.length()>1) {
							// do the formating here
							formatSurfBox(selectedPromo.sites);
						}						
					}
				} else {
					// hide cross selling options
					hideCrossSellingOption();
				}
			} else {
				// hide cross selling options
				hideCrossSellingOption();
			}
			
			// to show or hide cross selling options
			if(selectedPromo.getDataAmount().trim().equalsIgnoreCase("0") && selectedPromo.sites.length()<1) {
				// cross surfing
				showCrossSurf();
			} else {
				// cross selling
				showCrossSite();
			}
			
			// A zero-data promo with exactly one site already shows that site in the surf box, so
			// both site lists are hidden.
			if (selectedPromo.sites!=null && countNumberOfAdditionalSites(selectedPromo.sites) == 1 && selectedPromo.getDataAmount().equalsIgnoreCase("0")) {
				hideSingleSiteLabel();
				hideMultiSiteSelection();
			}
			
		}
		
		// Logged-in users see the subscribe buttons; everyone else sees the mobile-number form in
		// the child container.
		if (UserDataManager.isLoggedIn()) {
		    showSubscribe();
		} else {
		    showMobileNumber();
		}

		
		String textAmount = selectedPromo.getTextAmount();
		formatTextView(content, R.id.subscribe_amount_text, selectedPromo.isUnliText()?"Unli":textAmount, R.drawable.ic_promo_list_item_text_on);
		formatTextView(content, R.id.subscribe_unit_text, selectedPromo.getTextUnitWithNetwork());
		
		String callAmount = selectedPromo.getCallAmount();
		formatTextView(content, R.id.subscribe_amount_call, selectedPromo.isUnliCall()?"Unli":callAmount, R.drawable.ic_promo_list_item_call_on);
		// For unlimited calls, the first seven characters of the unit text are cut off before
		// display.
		formatTextView(content, R.id.subscribe_unit_call, selectedPromo.isUnliCall()?selectedPromo.getCallUnitWithNetwork().substring(7):selectedPromo.getCallUnitWithNetwork());

		String dataAmount = selectedPromo.getDataAmount();
		// On the flag or recent-promo path, the data slot shows the raw site string instead of an
		// amount.
		formatTextView(content, R.id.subscribe_amount_data,
				(flag || rFlag ? site : (dataAmount.equals("Unlimited") ? "Unli" : dataAmount)),
				R.drawable.ic_promo_list_item_data_on);
		// Data "1" or any value containing UNLI gets the unit "surfing". Other values, such as
		// "500", get "MB surfing".
		formatTextView(content, R.id.subscribe_unit_data, dataAmount.equals("1") || dataAmount.toUpperCase().contains("UNLI") ? "surfing" : "MB surfing");				


		promoName = (EditText)content.findViewById(R.id.subscribe_name);	
	    String name = getArguments().getString(PROMO_NAME);
	    promoName.setText(name);	    
	    // The name is limited to 8 characters, and AlphaNumericInputFilter is applied as well.
	    promoName.setFilters(new InputFilter[] {new AlphaNumericInputFilter(), new InputFilter.LengthFilter(8)});
		amountCharged = (TextView)content.findViewById(R.id.subscribe_amount_charged);
		refreshAmountCharged();
		

		// Site(s) subscribed

		if (! flag && ! rFlag) {
			// Off the flag paths, sites come from the promo. A site string of at most one
			// character hides both the single-site row and the multi-site rows.
			if(selectedPromo.sites!=null && selectedPromo.sites.length()>1) {
				formatMultipleSelections(selectedPromo.sites);
			} else {
				((FluxTextView)content.findViewById(R.id.subscribe_site_label)).setVisibility(View.GONE);
				((FluxTextView)content.findViewById(R.id.subscribe_site)).setVisibility(View.GONE);
				hideMultiSiteSelection();
			}					
		} else {
			// On the flag paths, a site string shorter than 12 characters is treated as one site.
			// For example, "wechat" shows " WeChat", and "facebook" becomes "+ Facebook" through
			// toCamelCase, which substring(1) turns into " Facebook". Longer strings, such as
			// "facebook,twitter", fill the multi-site rows.
			if (site.length() < 12) {
			if(site.length() > 1) {
					((FluxTextView)content.findViewById(R.id.subscribe_site_label)).setText("Additional site:");
					((FluxTextView) content.findViewById(R.id.subscribe_site)).setText(site.equalsIgnoreCase("wechat") ? " WeChat" : " "+toCamelCase(site).substring(1));
				}
				hideMultiSiteSelection();
			}
			else {
				((FluxTextView)content.findViewById(R.id.subscribe_site_label)).setText("Additional sites:");
				formatMultipleSelections();
			}
			
			content.findViewById(R.id.cross_sell_block).setVisibility(View.GONE);

			
			// Keywords containing GOUNLI20 show the chosen site in the surf box in place of the
			// surf component, and the label row is hidden.
			if(selectedPromo.keyword.contains("GOUNLI20")) {
				content.findViewById(R.id.surf_site).setVisibility(View.VISIBLE);
				content.findViewById(R.id.surf_component).setVisibility(View.GONE);
				formatSurfBox(toProperCase(site));
				  // hide the Additional sites label
				hideSingleSiteLabel();
				 
			} else {
				content.findViewById(R.id.surf_component).setVisibility(View.GONE);
				content.findViewById(R.id.surf_site).setVisibility(View.GONE);
			}
						
		}		


		// Duration spinner
		Spinner durationSpinner = (Spinner)content.findViewById(R.id.subscribe_duration_spinner);
		durationSpinner.setAdapter(durationAdapter);
		durationSpinner.setOnItemSelectedListener(this);
	    // Selects the adapter entry whose duration matches the current promo. The resulting
	    // onItemSelected call keeps that promo.
	    durationSpinner.setSelection(durationAdapter.getPosition(durationAdapter.getPromoForDuration(selectedPromo.duration)));


		content.findViewById(R.id.subscribe_cross_site).setOnClickListener(this);
		content.findViewById(R.id.subscribe_cross_surf).setOnClickListener(this);
		content.findViewById(R.id.subscribe_subscribe).setOnClickListener(this);
		content.findViewById(R.id.subscribe_cancel).setOnClickListener(this);
		postToFacebook = (CheckedTextView) content.findViewById(R.id.subscribe_post_to_facebook);
		postToFacebook.setOnClickListener(this);
		return content;
	}
	
	

    /**
     * Counts comma-separated names. StringTokenizer skips empty tokens, so "" gives 0 and "a,,b"
     * gives 2.
     */
    private int countNumberOfAdditionalSites(String siteParameter) {		
		StringTokenizer st = new StringTokenizer(siteParameter , ",");
		return st.countTokens();
	}
	
	/**
	 * Shows the first comma token of site in the surf box. The box stroke and text colour are
	 * taken from that site's logo. An empty string only sets the orange strokes.
	 */
	private void formatSurfBox(String site) {
    	FluxTextView tv = (FluxTextView) content.findViewById(R.id.subscribe_site_selection);
    	Resources drawableResource = tv.getContext().getResources();	
    	
    	LinearLayout ln = (LinearLayout) content.findViewById(R.id.surf_site);
    	GradientDrawable box = (GradientDrawable) ln.getBackground();
    	
    	if(site.length()>0) {
    		StringTokenizer st = new StringTokenizer(site , ",");
			String token = st.nextToken();
			
			content.findViewById(R.id.surf_component).setVisibility(View.GONE);
			content.findViewById(R.id.surf_site).setVisibility(View.VISIBLE);
	    	tv.setText(token.contains(",") ? token.replace(",", "") : token);
	    	
	    	// The drawable name comes from the trimmed, lower-cased token; for example, "GMA News"
	    	// maps to ic_listview_colored_gma.
	    	int resourceId = drawableResource.getIdentifier(formatItemTextToDrawable(token.trim().toLowerCase()), "drawable", tv.getContext().getPackageName());
	    	
	    	int[] RGB = getDominantColor(resourceId); 
	    	
	    	box.setStroke(1, Color.rgb(RGB[0], RGB[1], RGB[2]), 0,0);
			((ImageView) content.findViewById(R.id.site_logo_from_wheel)).setBackgroundResource(resourceId);
				    	
			tv.setTextColor(Color.rgb(RGB[0], RGB[1], RGB[2])); 
			
    	} else {
    		// orange color
    		setOrangeColor();
    	}
	}
	
	/**
	 * Both surf boxes get the same 1-pixel stroke. Their layout backgrounds must be
	 * GradientDrawables, or the casts throw.
	 */
	private void setOrangeColor() {
		LinearLayout ln = (LinearLayout) content.findViewById(R.id.surf_site);  
    	GradientDrawable box = (GradientDrawable) ln.getBackground();
    	box.setStroke(1, Color.parseColor("#F5A350"), 0,0);
    	    	
		LinearLayout ln1 = (LinearLayout) content.findViewById(R.id.surf_component);
    	GradientDrawable box1 = (GradientDrawable) ln1.getBackground();
    	box1.setStroke(1, Color.parseColor("#F5A350"), 0,0);
	}
	
	/**
	 * The first matching substring wins, so order matters: "abs-cbn news" becomes "abs", and
	 * "whatsapp" matches "apps" and becomes "chat". Names with no match pass through with commas
	 * removed and get the ic_listview_colored_ prefix.
	 */
	public String formatItemTextToDrawable(String name) {
		String prependString = "ic_listview_colored_"; 
		
		if (name.contains("abs-cbn")) {
			name = "abs";
		}
		else if (name.contains("gma")) {
			name = "gma";
		}
		else if (name.contains("olx")) {
			name = "olx";
		}
		else if (name.contains("selected")) {
			name = "selected";
		}
		else if (name.contains("social")) {
			name = "social";
		}
		else if (name.contains("apps")) {
			name = "chat";
		}
		else if (name.contains("bb")) {
			name = "bbchat";
		}
		else if (name.contains("yahoo")) {
			name = "yahoo";
		}

		return prependString+(name.contains(",") ? name.replace(",", "") : name);
	}
	
	/**
	 * Scales the icon to 10×10 with filtering and samples column 0, row 5, a pixel in the middle
	 * of the left edge. Alpha is dropped and only red, green and blue are returned.
	 */
	public int[] getDominantColor(int resourceId) {	
		
		Bitmap icon = BitmapFactory.decodeResource(getActivity().getResources(), resourceId );
		Bitmap bitmap = Bitmap.createScaledBitmap(icon, 10, 10, true);
		int pixel = bitmap.getPixel(0,5);
		
		// get the rgb value
		int R = Color.red(pixel);
		int G = Color.green(pixel);
		int B = Color.blue(pixel);
			
		return new int[]{R, G, B};
	}
	
	/**
	 * Returns the trimmed first site, or "" when sites is null. A non-null value with no tokens,
	 * such as "", makes nextToken throw NoSuchElementException.
	 */
	private String pickInitialSiteSelection() {
		String s ="";
		if(selectedPromo.sites != null){
			StringTokenizer st = new StringTokenizer(selectedPromo.sites , ",");		
			s = st.nextToken().toString().trim();
		}
		return s;
	}
	
	private void hideCrossSellingOption() {
		content.findViewById(R.id.cross_sell_block).setVisibility(View.GONE);
	}
	
	/**
	 * Surf and site cross-sell controls are shown as opposites; exactly one of the two buttons is
	 * visible after each call.
	 */
	private void showCrossSurf() {
		content.findViewById(R.id.subscribe_cross_surf_spiel).setVisibility(View.VISIBLE);
		content.findViewById(R.id.subscribe_cross_surf).setVisibility(View.VISIBLE);
		content.findViewById(R.id.subscribe_cross_site).setVisibility(View.GONE);
	}
	
	private void showCrossSite() {
		content.findViewById(R.id.subscribe_cross_surf_spiel).setVisibility(View.GONE);
		content.findViewById(R.id.subscribe_cross_surf).setVisibility(View.GONE);
		content.findViewById(R.id.subscribe_cross_site).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads selectedPromo.sites through toCamelCase, so every token begins with "+ ". For a
	 * zero-data promo the first token goes to the surf box. Exactly one remaining site is shown in
	 * the single-site row without its prefix. Otherwise the remaining tokens fill
	 * subscribe_site_multiple_1, 2 and onward in order, keeping the prefix. Example: data "0" with
	 * "facebook,twitter" puts Facebook in the surf box and shows "Additional site:" Twitter.
	 */
	private void formatMultipleSelections(String sitesFromCYO) {
		int i = 1;	
		Resources idResource = getActivity().getResources();
		StringTokenizer st = new StringTokenizer(toCamelCase(selectedPromo.sites) , ",");
		
		if (selectedPromo.getDataAmount().equals("0")) {
			String fetch = st.nextToken();
			formatSurfBox(removeCheckMarks(fetch));
		}		
		
		if(st.countTokens()<1) {
			hideMultiSiteSelection();
		}
		
		// Counts raw sites, so for a zero-data promo the count still includes the site already
		// moved to the surf box; that is why 2 means one additional site there.
		int tokenCount = countNumberOfAdditionalSites(selectedPromo.sites);
		
		if (((! selectedPromo.getDataAmount().equalsIgnoreCase("0")) && tokenCount == 1) || ((selectedPromo.getDataAmount().equalsIgnoreCase("0") && tokenCount == 2))) {
			String token = st.nextToken();
			
			((FluxTextView)content.findViewById(R.id.subscribe_site_label)).setText("Additional site:");
			((FluxTextView)content.findViewById(R.id.subscribe_site)).setText(" "+removeCheckMarks(token));
			hideMultiSiteSelection();
		}
		
		else {
			((FluxTextView)content.findViewById(R.id.subscribe_site_label)).setText("Additional sites:");
			while (st.hasMoreTokens()) {
				((FluxTextView)content.findViewById(idResource.getIdentifier("subscribe_site_multiple_"+String.valueOf(i), 
						"id", getActivity().getPackageName()))).setVisibility(View.VISIBLE);
				((FluxTextView)content.findViewById(idResource.getIdentifier("subscribe_site_multiple_"+String.valueOf(i), 
						"id", getActivity().getPackageName()))).setText(st.nextToken());
				i++;
			}	
		}
	}
	
	// Utils: remove site's first character
	private String removeCheckMarks(String site) {
		return site.substring(1,site.length()).trim();
	}
	
	
	/**
	 * Same slot filling as above, but for the raw site field. Every token keeps its "+ " prefix
	 * and there is no surf-box step.
	 */
	private void formatMultipleSelections() {
		Resources idResource = getActivity().getResources();
		StringTokenizer st = new StringTokenizer(toCamelCase(site) , ",");

		int i = 1;
		while (st.hasMoreTokens()) {
			((FluxTextView)content.findViewById(idResource.getIdentifier("subscribe_site_multiple_"+String.valueOf(i), 
					"id", getActivity().getPackageName()))).setVisibility(View.VISIBLE);
			((FluxTextView)content.findViewById(idResource.getIdentifier("subscribe_site_multiple_"+String.valueOf(i), 
					"id", getActivity().getPackageName()))).setText(st.nextToken());
			i++;
		}
	}
	
	// Utils: refactorSiteFormat
		public String toCamelCase(String s){
			String[] parts = s.split(",");
			String camelCaseString = "";
			for (String part : parts){
				camelCaseString = camelCaseString + "+ "+ toProperCase(part) + ",";
			}
			
			return camelCaseString.substring(0,camelCaseString.length()-1);
		}
	
		// Utils: convertFirstLetterToCaps
		public String toProperCase(String s) {
			if (s.contains("yahoo")) {
				s = s.substring(0, 1).toUpperCase() +
						s.substring(1).toLowerCase()+"!";
			}
			else if (s.equalsIgnoreCase("WeChat")) {
				s = "WeChat";
			}
			else if (s.equalsIgnoreCase("PEP") || s.contains("OLX")) {
				s = s;
			}
			else if (s.equalsIgnoreCase("Gma news")) {
				s = "GMA News";
			}
			else if (s.equalsIgnoreCase("Abs-cbn news")) {
				s = "ABS-CBN News";
			}
			else if (s.equalsIgnoreCase("sulit")) {
				s = "OLX.ph";
			}
			else if (s.equalsIgnoreCase("9gag")) {
				s = "9GAG";
			}
			else if (s.equalsIgnoreCase("kakao") || s.contains("Kakao")) {
				s = "KakaoTalk";
			}
			else if (s.equalsIgnoreCase("WhatsApp") || s.contains("WhatsApp")) {
				s = "WhatsApp";
			}
			else if (s.equalsIgnoreCase("BB Chat")) {
				s = "BB Chat";
			}
			else {
				s = s.substring(0, 1).toUpperCase() +
						s.substring(1).toLowerCase();
			}
			return s;
		}
		
		private void hideSingleSiteLabel() {
			((FluxTextView)content.findViewById(R.id.subscribe_site_label)).setVisibility(View.GONE);
			((FluxTextView)content.findViewById(R.id.subscribe_site)).setVisibility(View.GONE);
		}
	
	/**
	 * Six slots exist, so the multi-site loops above can show at most six names.
	 */
	private void hideMultiSiteSelection() {
		((FluxTextView)content.findViewById(R.id.subscribe_site_multiple_1)).setVisibility(View.GONE);
		((FluxTextView)content.findViewById(R.id.subscribe_site_multiple_2)).setVisibility(View.GONE);
		((FluxTextView)content.findViewById(R.id.subscribe_site_multiple_3)).setVisibility(View.GONE);
		((FluxTextView)content.findViewById(R.id.subscribe_site_multiple_4)).setVisibility(View.GONE);
		((FluxTextView)content.findViewById(R.id.subscribe_site_multiple_5)).setVisibility(View.GONE);
		((FluxTextView)content.findViewById(R.id.subscribe_site_multiple_6)).setVisibility(View.GONE);
	}
	
	private void formatTextView(View content, int id, String text) {
		((TextView)content.findViewById(id)).setText(text);
	}
	
	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so they are first set to a square
	 * of subscribe_icon_size pixels.
	 */
	private void formatTextView(View content, int id, String text, int drawableLeftResId) {
		TextView tv = ((TextView)content.findViewById(id));
		tv.setText(text);
		Drawable drawableLeft = getActivity().getResources().getDrawable(drawableLeftResId);
		int iconSize = getActivity().getResources().getDimensionPixelSize(R.dimen.subscribe_icon_size);
		drawableLeft.setBounds(0, 0, iconSize, iconSize);
		tv.setCompoundDrawables(drawableLeft, null, null, null);
	}
	
	/**
	 * Formats the amount as, for example, "P25.00" for 25.
	 */
	private void refreshAmountCharged() {
		amountCharged.setText("P"+selectedPromo.amount+".00");
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Choosing another duration replaces the promo, so subscribe sends the keyword, amount and
		// duration of the chosen entry. The first selection at layout keeps the promo passed in.
		if (!durationAdapter.getItem(position).duration.equals(selectedPromo.duration))
			selectedPromo = durationAdapter.getItem(position);
		// The charge always follows whichever promo is current after the selection.
		refreshAmountCharged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscribe_cancel:
			
			// With the "redirect" extra, cancel opens MainActivity carrying the GoUnli screen
			// flag; without it, cancel finishes this activity.
			if(getActivity().getIntent().getBooleanExtra("redirect",false)){ 
				  Bundle bundle = new Bundle();
				Intent i = new Intent(getActivity(), MainActivity.class);
				bundle.putBoolean(MainActivity.BUNDLE_KEY_SCREEN_GOUNLI, isGoUnliPromo);
				i.putExtras(bundle);
				getActivity().startActivity(i);				
			}
			else{
				getActivity().finish();
			}
			break;
		
		case R.id.subscribe_cross_site:	
			// Both cross-sell buttons hand on the current promo, including any duration the user
			// switched to.
			SubscribePreSubscriptionActivity.startActivity(this, selectedPromo);
			break;
		
		case R.id.subscribe_cross_surf:			
			MainActivity.startActivity(this, selectedPromo);		
			break;
		
		case R.id.subscribe_post_to_facebook:
			postToFacebook.toggle();
			// Read straight from UI when Subscribe is called.
			break;

		case R.id.subscribe_subscribe: {
			StringTokenizer st = new StringTokenizer(site==null?"":site, ",");
			
			// progressDialog is inherited; onFinish dismisses it after either success or failure.
			progressDialog.setMessage(getString(R.string.loading_subscribing));
			progressDialog.show();
	
			// Sites are the site field in lower case when present. Otherwise the promo's sites are
			// lower-cased and rewritten by formatSiteParameters, which needs selectedPromo.sites
			// to be non-null.
			HttpUtil.subscribeToPromo(
					getActivity(),
					UserDataManager.getMobileNumber(),
					selectedPromo.keyword,
					selectedPromo.amount + "",
					promoName.getText().toString(),
					postToFacebook.isChecked(),
					0,
					site==null?formatSiteParameters(selectedPromo.sites.toLowerCase()):site.toLowerCase(),
					getNetworkBundle(),
					selectedPromo.duration,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					((SubscribeActivity) getActivity()).showSuccess(selectedPromo); 
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Shows the server's error message. If the body is null or cannot be parsed,
					// the no-internet text is shown instead.
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						json = json.optJSONObject("error");
						String msg = json.optString("message");
						Log.d(TAG, "ERROR "+msg);
						toast(msg);
					}
					catch (Exception e) {
						toast(getResources().getString(R.string.error_no_internet));
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismiss();
				}
			});
			break;
		}
			
		}
	}
	
	/**
	 * Builds "callNet,callAmount,textNet,textAmount,data", where network codes are 0 for none, 1
	 * for intra-network and 2 for any other. Data is 1 for Unlimited, 0 for "0", and otherwise the
	 * amount itself. Example: intra calls of "100", no text with amount "0" and unlimited data
	 * give "1,100,0,0,1".
	 */
	private String getNetworkBundle() {
		StringBuilder sb = new StringBuilder();
		
		if (selectedPromo.getCallNetwork().equals(Promo.Network.NONE))
			sb.append(0);
		else if (selectedPromo.getCallNetwork().equals(Promo.Network.INTRA))
			sb.append(1);
		else
			sb.append(2);
		sb.append(",");
		sb.append(selectedPromo.getCallAmount());
		sb.append(",");
		
		if (selectedPromo.getTextNetwork().equals(Promo.Network.NONE))
			sb.append(0);
		else if (selectedPromo.getTextNetwork().equals(Promo.Network.INTRA))
			sb.append(1);
		else
			sb.append(2);
		sb.append(",");
		sb.append(selectedPromo.getTextAmount());
		sb.append(",");
		
		if (selectedPromo.getDataAmount().equalsIgnoreCase("Unlimited"))
			sb.append(1);
		else if (selectedPromo.getDataAmount().equalsIgnoreCase("0") ) // when zero
			sb.append(0);
		else
			sb.append(selectedPromo.getDataAmount());		
		
		return sb.toString();
	}
	
	/**
	 * Null or one-character input gives "". Any token containing yahoo becomes "yahoo", and the
	 * tokens are joined with commas after the leading comma is cut. For example, "facebook,yahoo
	 * mail" becomes "facebook,yahoo".
	 */
	private String formatSiteParameters(String s) {
		String formated = "";
		
		if(s!=null && s.length()>=2){
			StringTokenizer st = new StringTokenizer(s, ",");
			while (st.hasMoreTokens()) {
				String e = st.nextToken();
				if(e.contains("yahoo")) e = "yahoo";
				
				formated = formated+","+e;
			}		
			formated = formated.substring(1,formated.length());			
		}
		
		return formated;
	}
	
	public boolean isFlag() {
		return flag;
	}
		
	
	public boolean isVerificationShown() {
		// True only when the child container currently holds a verification form.
		Fragment f = getChildFragmentManager().findFragmentById(R.id.inapp_fragment_container);
		return f != null && f instanceof InappVerificationFragment;
	}

	/**
	 * Eagerly created in onCreate; showFreshMobileNumber uses a new instance instead of this one.
	 */
	private InappMobileNumberFragment mobileNumberFragment;
	private InappVerificationFragment verificationFragment;
	
	/**
	 * Replaces whatever the child container holds and records it. commit is asynchronous, so the
	 * swap happens later than this call.
	 */
	public void showFragment(Fragment f) {
	    getChildFragmentManager().beginTransaction().replace(R.id.inapp_fragment_container, f).commit();
	    currentChildFragment = f;
	}

	public void showFreshMobileNumber() {
	    showFragment(new InappMobileNumberFragment());
	}
	
	public void showMobileNumber() {
	    content.findViewById(R.id.subscribe_buttons).setVisibility(View.GONE);
	    showFragment(mobileNumberFragment);
	}
	
	/**
	 * Each call builds a new verification form carrying the number, code and hash key.
	 */
	public void showVerificationCode(String number, String code, String hashKey) {
	    content.findViewById(R.id.subscribe_buttons).setVisibility(View.GONE);
	    InappVerificationFragment v = new InappVerificationFragment();
	    v.setNumberAndCode(number, code, hashKey);
	    showFragment(v);
	}
	
	public void showSubscribe() {
	    // Showing the buttons together with an empty fragment removes any login form from the
	    // container.
	    content.findViewById(R.id.subscribe_buttons).setVisibility(View.VISIBLE);
	    // Show an empty fragment
	    showFragment(new Fragment());
	}

	/**
	 * Last fragment passed to showFragment; it stays null until onCreateView shows the first one.
	 */
	private Fragment currentChildFragment;
	
	public Fragment getCurrentChildFragment() {
	    return currentChildFragment;
	}
	public boolean isGoUnliPromo() {
		return isGoUnliPromo;
	}
}
