/*
 * Builds a custom mobile promo from three panels of scroll wheels: text and call each pick a
 * network and an amount, and data picks a category and then an amount or a site. Every wheel
 * reports to onChanged, which writes the choice into the shared selectedPromo through the
 * set*Amount helpers, reloads any denomination wheel that depends on it from PromoMatrix, and
 * rebuilds the duration spinner. Picking a duration either swaps in the adapter's Promo or, for
 * site promos, copies only its duration. The Next menu item and the refresh button send the
 * selection to HttpUtil.getGoSaktoKeywords. The reply sets the keyword and price, and RECEIVER_KEY
 * decides whether the subscribe or the add-ons screen opens.
 */
package com.elbevio.globe.gosakto.promobuilder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.DurationAdapter;
import com.elbevio.globe.gosakto.JsonParser;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.SubscribeActivity;
import com.elbevio.globe.gosakto.SubscribePreSubscriptionActivity;
import com.elbevio.globe.gosakto.adapters.TextWheelAdapter;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.customviews.FluxCheckedTextView;
import com.elbevio.globe.gosakto.customviews.FluxTextView;
import com.elbevio.globe.gosakto.customviews.GoSaktoWheelView;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.models.GoSaktoKeywordResponse;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.PromoMatrix;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single listener for every wheel, for the duration spinner and for the refresh and
 * coach-confirm clicks, so all three panels share one selectedPromo and one set of network and
 * flag fields.
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class PromoBuilderFragment extends BaseFragment implements OnWheelChangedListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	
	// The field is static, so the mobile number is read once when the class is initialized; coach
	// flags are then kept in a separate preference file for each number.
	static final String COACH_PREF = "CoachPref-"
			+ UserDataManager.getMobileNumber();
	// Flags recording that coach page 1 or page 2 has been shown; onClick and prepareViews check
	// them in order.
	static final String COACH_SCREEN1 = "shownScreen1";
	static final String COACH_SCREEN2 = "shownScreen2";
	// Summary boxes under the wheels; amount shows the price only after a keyword reply, and
	// updateAmount clears it whenever the selection changes.
	TextView selectedText, selectedCall, selectedData, amount;
	DurationAdapter durationAdapter;
	Promo selectedPromo;
	// The tab currently checked; the tab switcher unchecks it and restores its panel colour before
	// checking the new one.
	CheckedTextView previousActiveTab;
	TextWheelAdapter callDenominations, dataDenominations, textDenominations;
	GoSaktoWheelView textWheel, callWheel, dataWheel;
	Spinner durationSpinner;
	ImageView coach;
	View coachConfirm, content;
	
	// Values for RECEIVER_KEY; 0 means a keyword reply only updates the price and opens no screen.
	public static final int KEY_SUBSCRIBE = 1;
	public static final int KEY_ADDONS = 2;
	
	/** list for surf site options **/
	String[] siteListViewSites;
	
	/** Tracks the last network selection **/
	String networkTracker = "";
	
	String denominationTracker = "";
	
	// hasData is true for the surf categories (data wheel index 1 or 2) and hasSites for the site
	// groups (index 3 and up); onChanged never sets both, and both false means no data.
	boolean hasData, hasSites;
	
	// Set by the Next menu item, read and reset to 0 in updateAmountAndKeyword, and also cleared
	// when the fragment is shown again.
	public int RECEIVER_KEY = 0;
	
	// Promo passed in the activity intent under "BUNDLE"; when present, unpackBundle moves the
	// wheels to match it.
	Promo bundle;
	
	public static PromoBuilderFragment newInstance() {
		return new PromoBuilderFragment();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// selectedPromo and durationAdapter are created here, before onCreateView, because
		// prepareViews attaches the adapter to the spinner and loadDenominations reads the promo.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		selectedPromo = new Promo();
		durationAdapter = new DurationAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		content = inflater.inflate(R.layout.fragment_promo_builder, container,
				false);
		// The order matters: prepareWheels sets textNetwork and creates the denomination adapters,
		// and prepareTabs clicks the text tab, which reads both.
		prepareViews(content);
		prepareWheels(content);
		prepareTabs(content);
		// Starting with no data category means loadDenominations fills the data wheel with one
		// blank item and records no data on the promo.
		hasData = false;
		hasSites = false;
		
		content.findViewById(R.id.promo_builder_amount_refresh)
		.setOnClickListener(this);
		
		loadDenominations();
		updateDurationAndAmount();
		// Empty strings make each box show its zero placeholder ("0 MIN", "0 TEXT", "0MB").
		setCallBoxText("");
		setTextBoxText("");
		setDataBoxText("");
		
		bundle = (Promo) getActivity().getIntent().getSerializableExtra("BUNDLE");
		// Runs after the wheels are loaded, because it looks up the bundle's amounts in the
		// current denomination lists.
		if (bundle != null)
			unpackBundle();

		adjustUIBasedOnScreenHeight();
		return content;
	}
	
	private void adjustUIBasedOnScreenHeight(){
		// getDisplayHeightInches returns the screen diagonal, so screens under 4 inches diagonally
		// get shorter rows and 16sp text for the duration and amount rows.
		if(getDisplayHeightInches() < 4){
			//duration label
			content.findViewById(R.id.promo_builder_duration_label).setMinimumHeight(convertDpToPx(32));
			((FluxTextView)content.findViewById(R.id.promo_builder_duration_label)).setTextSize(16);
			//spinner
			content.findViewById(R.id.promo_builder_duration_spinner).setMinimumHeight(convertDpToPx(32));
			//amount text
			content.findViewById(R.id.promo_builder_label).setMinimumHeight(convertDpToPx(32));
			((FluxTextView)content.findViewById(R.id.promo_builder_label)).setTextSize(16);
			//amount num
			content.findViewById(R.id.promo_builder_amount).setMinimumHeight(convertDpToPx(32));
			((FluxTextView)content.findViewById(R.id.promo_builder_amount)).setTextSize(16);
		}
	}
	
	// Rounds to the nearest pixel: 32dp at density 1.5 gives 48 + 0.5 = 48.5, which truncates to
	// 48.
	private int convertDpToPx(int dps){
		float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (dps*scale + 0.5f);
	}
	
	// Loads the flux_normal.otf asset once for each of the three tab labels; each createFromAsset
	// call builds its own Typeface.
	public void prepareFluxText(View content) {
		((FluxCheckedTextView) content.findViewById(R.id.promo_builder_call_tab)).setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"flux_normal.otf"));
		((FluxCheckedTextView) content.findViewById(R.id.promo_builder_text_tab)).setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"flux_normal.otf"));
		((FluxCheckedTextView) content.findViewById(R.id.promo_builder_data_tab)).setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"flux_normal.otf"));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.promo_builder_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only acts when at least one duration is listed, since the keyword request sends
		// selectedPromo.duration. The method returns true for every item.
		if (item.getItemId() == R.id.promo_builder_next) {
			if (durationAdapter.getCount() > 0) {
				
				// With Java precedence this reads "not Unlimited and (not 0 or a site is chosen)".
				// A data amount of "500" goes to add-ons, "Unlimited" goes to subscribe, and "0"
				// goes to add-ons only when a site category is active.
				if(!selectedPromo.getDataAmount().equalsIgnoreCase("Unlimited") && (!selectedPromo.getDataAmount().equalsIgnoreCase("0") || hasSites)){	
					RECEIVER_KEY = KEY_ADDONS;
				}else
					RECEIVER_KEY = KEY_SUBSCRIBE;

				getGoSaktoKeyword();
			}
		}
		return true;
	}
	
	/**
	 * convert comma string to pascal case
	 */
	public String toCamelCase(String s){
		// Splits on commas, proper-cases each part and rejoins with commas, so "facebook,wechat"
		// becomes "Facebook,WeChat". Each part must be non-empty, because toProperCase reads its
		// first character.
		String camelCaseString = "";
		String[] parts = s.split(",");
				
		 for (String part : parts)
		 {
			camelCaseString = camelCaseString + toProperCase(part) + ",";
		 }
		 
		// Drops the comma added after the last part.
		return camelCaseString.substring(0, camelCaseString.length()-1);
	}
	
	// Brand names listed here get their fixed spelling, for example "sulit" becomes "OLX.ph" and
	// "kakao" becomes "KakaoTalk". Any other input gets an upper first letter and a lower-case
	// rest. The "yahoo" test is a case-sensitive contains, unlike the others.
	public String toProperCase(String s) {
		if(s.contains("yahoo")){
			s = s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase() + "!";
		}
		else if(s.equalsIgnoreCase("WeChat")){
			s = "WeChat";
		}
		else if(s.equalsIgnoreCase("PEP")){
			// kept as is
		}
		else if(s.equalsIgnoreCase("Gma news")){
			s = "GMA News";
		}
		else if(s.equalsIgnoreCase("Abs-cbn news")){
			s = "ABS-CBN News";
		}
		else if(s.equalsIgnoreCase("sulit")){
			s = "OLX.ph";
		}
		else if(s.equalsIgnoreCase("9gag")){
			s = "9GAG";
		}
		else if(s.equalsIgnoreCase("kakao")){
			s = "KakaoTalk";
		}
		else if(s.equalsIgnoreCase("bb chat")){
			s = "BB Chat";
		}
		else{
			// An empty string reaches substring(0, 1) here, so callers must pass at least one
			// character.
			return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
		}
		return s;		
	} 
	

	// Labels of the data category wheel. Their positions are what onChanged and
	// refreshDataDenominations switch on: 0 none, 1 unlimited, 2 bulk, 3 to 7 the site groups.
	String[] siteCategories;
	// Current network choices; they are passed to PromoMatrix when denominations are fetched and
	// to the promo when an amount is set.
	Promo.Network callNetwork, textNetwork;

	private void prepareWheels(View content) {
		Context context = content.getContext();
		NetworkWheelAdapter callNetworkAdapter = new NetworkWheelAdapter(context);
		NetworkWheelAdapter textNetworkAdapter = new NetworkWheelAdapter(context);

		siteCategories = new String[] { Promo.Network.NONE.readableName, "Unlimited", "Bulk",
				"Social Sites", "Chat Apps", "Entertainment", "Information",
				"Shopping"};

		// Each network wheel starts at the enum ordinal of NONE, so the wheel shows NONE only if
		// NetworkWheelAdapter lists networks in Promo.Network declaration order.
		textNetwork = callNetwork = Promo.Network.NONE;
		prepareWheelView(content, R.id.promo_builder_text_network,
				R.drawable.go_sakto_wheel_center_drawable_pink,
				textNetworkAdapter, Gravity.RIGHT,
				textNetwork.ordinal());
		textNetworkAdapter.setGravity(Gravity.LEFT);
		prepareWheelView(content, R.id.promo_builder_call_network,
				R.drawable.go_sakto_wheel_center_drawable_green,
				callNetworkAdapter, Gravity.RIGHT,
				callNetwork.ordinal());
		callNetworkAdapter.setGravity(Gravity.LEFT);
		TextWheelAdapter dataNetworkAdapter = new TextWheelAdapter(context);
		dataNetworkAdapter.addAll(Arrays.asList(siteCategories));
		dataNetworkAdapter.setGravity(Gravity.LEFT);
		prepareWheelView(content, R.id.promo_builder_data_network,
				R.drawable.go_sakto_wheel_center_drawable_orange,
				dataNetworkAdapter, Gravity.RIGHT, 0);
		// The denomination adapters start empty; loadDenominations fills them once all wheels
		// exist.
		textDenominations = new TextWheelAdapter(context);
		textDenominations.setGravity(Gravity.LEFT);
		textWheel = prepareWheelView(content,
				R.id.promo_builder_text_denomination,
				R.drawable.go_sakto_wheel_center_drawable_pink,
				textDenominations, Gravity.LEFT);
		callDenominations = new TextWheelAdapter(context);
		callDenominations.setGravity(Gravity.LEFT);
		callWheel = prepareWheelView(content,
				R.id.promo_builder_call_denomination,
				R.drawable.go_sakto_wheel_center_drawable_green,
				callDenominations, Gravity.LEFT);
		dataDenominations = new TextWheelAdapter(context);
		dataDenominations.setGravity(Gravity.LEFT);
		dataWheel = prepareWheelView(content,
				R.id.promo_builder_data_denomination,
				R.drawable.go_sakto_wheel_center_drawable_orange,
				dataDenominations, Gravity.LEFT);

		// The coach overlay's wheel reuses the call network adapter and starts on item 1. It also
		// reports to onChanged, where no case matches its id, so it only triggers a duration
		// rebuild.
		prepareWheelView(content, R.id.promo_builder_coach_network,
				R.drawable.go_sakto_wheel_center_drawable_pink,
				callNetworkAdapter, Gravity.RIGHT, 1);
	}

	private GoSaktoWheelView prepareWheelView(View content, int wheelViewId,
			int centerDrawable, AbstractWheelAdapter adapter, int gravity) {
		// Same as the full overload, with the first item selected.
		return prepareWheelView(content, wheelViewId, centerDrawable, adapter,
				gravity, 0);
	}

	private GoSaktoWheelView prepareWheelView(View content, int wheelViewId,
			int centerDrawable, AbstractWheelAdapter adapter, int gravity,
			int selectedItem) {
		GoSaktoWheelView wheel = (GoSaktoWheelView) content
				.findViewById(wheelViewId);
		// More than 3.99 inches diagonally shows 5 rows, smaller screens show 3.
		wheel.setVisibleItems(getDisplayHeightInches()>3.99?5:3);
		wheel.setViewAdapter(adapter);
		// The starting item is set before the changing listener is added, so positioning a wheel
		// during setup does not run onChanged.
		wheel.setCurrentItem(selectedItem);
		wheel.setCenterDrawable(centerDrawable);
		wheel.setBackgroundColor(Color.TRANSPARENT);
		// Every wheel built here reports to onChanged, which casts its adapter to
		// TextWheelAdapter, so any adapter used must be that type.
		wheel.addChangingListener(this);
		return wheel;
	}

	private double getDisplayHeightInches() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		// Inches come from pixels divided by the display's density bucket. Example: 1080x1920 at
		// 480 dpi gives 2.25 by 4 inches and a diagonal of sqrt(5.0625 + 16), about 4.59.
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}

	private void prepareTabs(View content) {
		((FluxCheckedTextView) content.findViewById(R.id.promo_builder_call_tab)).setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"flux_normal.otf"));
		((FluxCheckedTextView) content.findViewById(R.id.promo_builder_text_tab)).setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"flux_normal.otf"));
		((FluxCheckedTextView) content.findViewById(R.id.promo_builder_data_tab)).setTypeface(Typeface
				.createFromAsset(getActivity().getAssets(),
						"flux_normal.otf"));
		
		final View call = content.findViewById(R.id.promo_builder_call), text = content
				.findViewById(R.id.promo_builder_text), data = content
				.findViewById(R.id.promo_builder_data);

		// Shared by the three real tabs. It restores the old tab's brand colour, makes the new one
		// white and shows only its panel. The refresh call with false reloads nothing, so
		// switching tabs keeps each wheel's position and amount.
		View.OnClickListener tabSwitcher = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (previousActiveTab != null) {
					previousActiveTab.setChecked(false);
					switch (previousActiveTab.getId()) {
					case R.id.promo_builder_call_tab:
						previousActiveTab.setTextColor(getActivity()
								.getResources().getColor(R.color.green));
						break;
					case R.id.promo_builder_data_tab:
						previousActiveTab.setTextColor(getActivity()
								.getResources().getColor(R.color.orange));
						break;
					case R.id.promo_builder_text_tab:
						previousActiveTab.setTextColor(getActivity()
								.getResources().getColor(R.color.pink));
						break;
					}
				}
				previousActiveTab = (CheckedTextView) v;
				previousActiveTab.setChecked(true);
				previousActiveTab.setTextColor(Color.WHITE);
				switch (v.getId()) {
				case R.id.promo_builder_call_tab:
					text.setVisibility(View.GONE);
					call.setVisibility(View.VISIBLE);
					data.setVisibility(View.GONE);
					refreshCallDenominations(false);
					break;
				case R.id.promo_builder_data_tab:
					text.setVisibility(View.GONE);
					call.setVisibility(View.GONE);
					data.setVisibility(View.VISIBLE);
					refreshDataDenominations(false);
					break;
				case R.id.promo_builder_text_tab:
					text.setVisibility(View.VISIBLE);
					call.setVisibility(View.GONE);
					data.setVisibility(View.GONE);
					refreshTextDenominations(false);
					break;
				}
			}
		};

		// The text panel starts visible to match the text tab, which is the one prepareTab clicks
		// below.
		text.setVisibility(View.VISIBLE);
		call.setVisibility(View.GONE);
		data.setVisibility(View.GONE);

		prepareTab(content, R.id.promo_builder_call_tab, R.drawable.ic_tab_call,
				tabSwitcher, false);
		prepareTab(content, R.id.promo_builder_data_tab, R.drawable.ic_tab_data,
				tabSwitcher, false);
		// checked=true makes prepareTab click this tab, so the switcher records it as
		// previousActiveTab and shows the text panel.
		prepareTab(content, R.id.promo_builder_text_tab, R.drawable.ic_tab_text,
				tabSwitcher, true);
		
		
		// The coach tabs get no click listener; only their icons take effect here.
		prepareTab(content, R.id.promo_builder_coach_call_tab,
				R.drawable.ic_tab_call, null, true);
		prepareTab(content, R.id.promo_builder_coach_data_tab,
				R.drawable.ic_tab_data, null, true);
		prepareTab(content, R.id.promo_builder_coach_text_tab,
				R.drawable.ic_tab_text, null, true);
	}

	// Attaches the listener first, so that performClick on a checked tab runs the switcher, and
	// then puts the icon above the label.
	private void prepareTab(View content, int tabResId, int tabIconResId,
			View.OnClickListener tabSwitcher, boolean checked) {
		CheckedTextView tab = (CheckedTextView) content.findViewById(tabResId);
		tab.setOnClickListener(tabSwitcher);
		if (checked)
			tab.performClick();
		Drawable drawableTop = getResources().getDrawable(tabIconResId), drawableBottom = null;
		int iconSize = getResources().getDimensionPixelSize(
				R.dimen.tab_icon_size);
		// setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
		// icon would have no size.
		drawableTop.setBounds(0, 0, iconSize, iconSize);
		tab.setCompoundDrawables(null, drawableTop, null, drawableBottom);
	}

	private void prepareViews(View content) {
		
		prepareFluxText(content);
		
		selectedCall = (TextView) content
				.findViewById(R.id.promo_builder_selected_call);
		applyCheckMark(selectedCall, R.drawable.ic_check_green);

		selectedText = (TextView) content
				.findViewById(R.id.promo_builder_selected_text);
		applyCheckMark(selectedText, R.drawable.ic_check_pink);

		selectedData = (TextView) content
				.findViewById(R.id.promo_builder_selected_data);
		applyCheckMark(selectedData, R.drawable.ic_check_orange);

		durationSpinner = (Spinner) content
				.findViewById(R.id.promo_builder_duration_spinner);
		durationSpinner.setAdapter(durationAdapter);
		durationSpinner.setOnItemSelectedListener(this);

		amount = (TextView) content.findViewById(R.id.promo_builder_amount);

		coach = (ImageView) content.findViewById(R.id.promo_builder_image_coach);
		coachConfirm = content.findViewById(R.id.promo_builder_coach_confirm);
		coachConfirm.setOnClickListener(this);

		// The coach flags are read and written between the two switchPref calls. On the first view
		// creation for a number, page 1 shows and its flag is saved; on later ones the overlay
		// starts hidden.
		App.switchPref(COACH_PREF);
		if (!App.readPrefBool(COACH_SCREEN1)) {
			showCoachPage1();
			App.writePref(COACH_SCREEN1, true);
		} else {
			hideCoach();
		}
		App.switchPref();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden)
			RECEIVER_KEY = 0;
	}
	
	private void hideCoach(){
		coach.setVisibility(View.GONE);
		coachConfirm.setVisibility(View.GONE);
	}
	
	private void applyCheckMark(TextView tv, int checkMarkResId) {
		// Width and height come from separate dimensions, and the bounds must be set for
		// setCompoundDrawables to draw the check mark.
		Drawable drawableLeft = getResources().getDrawable(checkMarkResId);
		int iconHeight = getResources().getDimensionPixelSize(
				R.dimen.builder_check_height);
		int iconWidth = getResources().getDimensionPixelSize(
				R.dimen.builder_check_width);
		drawableLeft.setBounds(0, 0, iconWidth, iconHeight);
		tv.setCompoundDrawables(drawableLeft, null, null, null);
	}

	// Initial fill of all three denomination wheels while both networks are NONE. Each box shows
	// the first item, and that text is written into the promo.
	private void loadDenominations() {
		PromoMatrix matrix = PromoMatrix.getInstance(getActivity());
		String[] denominations = matrix.getTextDenominations(textNetwork,
				selectedPromo);
		loadDenominations(textWheel, textDenominations,
				Arrays.asList(denominations), selectedText, " text", false, 0);
		setTextAmount(selectedText.getText().toString());

		denominations = matrix.getCallDenominations(textNetwork, selectedPromo);
		loadDenominations(callWheel, callDenominations,
				Arrays.asList(denominations), selectedCall, " min", false, 0);
		setCallAmount(selectedCall.getText().toString());

		// Data starts with no category, so its wheel gets an empty list, which the helper turns
		// into one blank item.
		denominations = hasData?matrix.getDataDenominations(selectedPromo):new String[0];
		loadDenominations(dataWheel, dataDenominations,
				Arrays.asList(denominations), selectedData, "MB", false, 0);
		setDataAmount(selectedData.getText().toString());
	}

	// Replaces the adapter's items and shows the first item upper-cased in the given box. It then
	// moves the wheel to item 0 or to the remembered index, limited to the last item.
	private void loadDenominations(WheelView wheel, TextWheelAdapter adapter,
			List<String> list, TextView selectedText, String noneUnit,
			boolean moveToFirst, int selectedDenominationIndex) {
		adapter.clear();
		// An empty list becomes a single blank entry, so the wheel always has an item to select;
		// the set*Amount helpers treat the blank as "none".
		if(list.size() == 0){
			list = new ArrayList<String>();
			list.add("");
		}
		adapter.addAll(list);
		wheel.invalidateWheel(true);
		selectedText.setText((adapter.getItemsCount() > 0 ? adapter
				.getItemText(0) : "0" + noneUnit).toString().toUpperCase());

		if (moveToFirst)
			wheel.setCurrentItem(0, true);
		else{
			// A remembered position past the end of the new list steps back to its last item.
			if(selectedDenominationIndex >= adapter.getItemsCount())
				wheel.setCurrentItem(adapter.getItemsCount() - 1, true);
			else
				wheel.setCurrentItem(selectedDenominationIndex, true);
		}
	}

	// Last positions of the text network, call network and data category wheels, passed to
	// updateDurationAndAmount to detect a site-only promo.
	int textFlag = 0, callFlag = 0, dataFlag = 0;
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The adapter is told the new index, and its text at that index is turned into a Network;
		// only the network cases use that value.
		TextWheelAdapter adapter = (TextWheelAdapter) wheel.getViewAdapter();
		adapter.setSelectedIndex(newValue);
		String readableName = adapter.getItemText(newValue).toString();
		Promo.Network network = Promo.Network.valueOfReadableName(readableName);
		switch (wheel.getId()) {
		case R.id.promo_builder_call_network:
			callFlag = newValue;
			callNetwork = network;
			
			// Landing on NONE clears the call part and records "NONE" in networkTracker, which the
			// text network case also reads and writes.
			if(callNetwork.toString().equalsIgnoreCase("NONE"))
			{
				networkTracker = callNetwork.toString();
				selectedPromo.setNoCall();
			}
			

			// Precedence makes this "tracker is INTRA, or (tracker is NONE and the call is now a
			// real network)". Moving from NONE to a network therefore resets the call wheel to its
			// first amount and clears the tracker.
			if(networkTracker.equalsIgnoreCase(Promo.Network.INTRA.readableName) || 
					networkTracker.equalsIgnoreCase("NONE") && 
					!callNetwork.toString().equalsIgnoreCase("NONE") ){
				
				refreshCallDenominations(true);
				networkTracker = "";
			}
			// Reloads the list for the new network and keeps the current position, limited to the
			// last item. Data is then reset, because its choices are fetched using selectedPromo.
			refreshCallDenominations(false, callWheel.getCurrentItem());
			refreshDataDenominations(true);
			break;
		case R.id.promo_builder_call_denomination:
			// readableName is the same item text as the call denomination here; it sets both the
			// box and the promo's call amount.
			setCallBoxText(callDenominations.getItemText(newValue).toString());
			setCallAmount(readableName);
			refreshDataDenominations(true);
			break;
		case R.id.promo_builder_text_network:
			textFlag = newValue;
			textNetwork = network;
			
			if(textNetwork.toString().equalsIgnoreCase("NONE"))
			{
				networkTracker = textNetwork.toString();
				selectedPromo.setNoText();
			}
			
			// Text mirrors the call case, but only a move from NONE to a real network resets the
			// text wheel to its first amount.
			if(networkTracker.equalsIgnoreCase("NONE") && 
					!textNetwork.toString().equalsIgnoreCase("NONE") ){
				refreshTextDenominations(true);
				networkTracker = "";
			}
			refreshTextDenominations(false, textWheel.getCurrentItem());
			refreshDataDenominations(true);
			break;
		case R.id.promo_builder_text_denomination:
			setTextBoxText(textDenominations.getItemText(newValue).toString());
			setTextAmount(readableName);
			refreshDataDenominations(true);
			break;
		// In surf mode the item is a data amount and any site is cleared; in site mode the item is
		// a site name, stored as the site value while data stays none.
		case R.id.promo_builder_data_denomination:
			setDataBoxText(dataDenominations.getItemText(newValue).toString());
			if(hasData){
				setDataAmount(readableName);
				selectedPromo.setSiteValue("");
			}else{
				selectedPromo.setNoData();
				selectedPromo.setSiteValue(readableName);
			}
			break;
		case R.id.promo_builder_data_network:
			dataFlag = newValue;
			// Index 1 or 2 means surf data. Index 3 and up means a site group and forces data to
			// none; index 3 also fixes the duration to "1".
			if(newValue > 0 && newValue < 3){//surf
				hasData = true;
				hasSites = false;
				selectedPromo.setSiteValue("");
			}else if(newValue > 2){//site
				selectedPromo.setNoData();
				hasData = false;
				hasSites = true;
				refreshDataDenominations(true);
				if(newValue == 3){//social sites
					selectedPromo.setSiteValue("Facebook");
					selectedPromo.duration = "1";
				}else{
					// The wheel already holds this category's sites, so this takes its first one.
					selectedPromo.setSiteValue(dataDenominations.getItemText(0)
							.toString());
				}
			}else{//no data
				hasSites = false;
				hasData = false;
			}
			dataFlag = newValue;
			refreshDataDenominations(true);
			break;
		}
		// The method takes (text, call, data), but isSiteOnly only checks that the first two are
		// 0, so passing call before text gives the same result.
		updateDurationAndAmount(callFlag, textFlag, dataFlag);
	}

	// The wheel keeps its current item, and the amount and box use selectedDenominationIndex
	// limited to the last item: with 3 items and index 5 both use item 2. A blank-only list gives
	// "" to setCallAmount, which clears the call, and "0 MIN" in the box.
	private void refreshCallDenominations(boolean resetToFirst, int selectedDenominationIndex) {
		String[] denominations = PromoMatrix.getInstance(getActivity())
				.getCallDenominations(callNetwork, selectedPromo);

		loadDenominations(callWheel, callDenominations,
				Arrays.asList(denominations), selectedCall, " min",
				resetToFirst, callWheel.getCurrentItem());

		setCallAmount(callDenominations.getItemsCount() > 0 ? selectedDenominationIndex >= callDenominations.getItemsCount() ? callDenominations
				.getItemText(callDenominations.getItemsCount() - 1).toString() : callDenominations.getItemText(selectedDenominationIndex).toString() : null);
		
		setCallBoxText(callDenominations.getItemsCount() > 0 ? selectedDenominationIndex >= callDenominations.getItemsCount() ? callDenominations
				.getItemText(callDenominations.getItemsCount() - 1).toString() : callDenominations.getItemText(selectedDenominationIndex).toString() : "0 MIN");
	}

	// Only acts with resetToFirst: it reloads the list, moves to item 0 and sets the promo to that
	// amount; with false it changes nothing.
	private void refreshCallDenominations(boolean resetToFirst) {
		String[] denominations = PromoMatrix.getInstance(getActivity())
				.getCallDenominations(callNetwork, selectedPromo);

		if (resetToFirst) {
			loadDenominations(callWheel, callDenominations,
					Arrays.asList(denominations), selectedCall, " min",
					resetToFirst, 0);
			setCallAmount(callDenominations.getItemsCount() > 0 ? callDenominations
					.getItemText(0).toString() : null);
		}
	}

	// Same rules as the call version: with 4 items and index 6 both the amount and the box use
	// item 3, and a blank-only list gives no text and "0 TEXT".
	private void refreshTextDenominations(boolean resetToFirst,
			int selectedDenominationIndex) {
		String[] denominations = PromoMatrix.getInstance(getActivity())
				.getTextDenominations(textNetwork, selectedPromo);

		loadDenominations(textWheel, textDenominations,
				Arrays.asList(denominations), selectedText, " text",
				resetToFirst, textWheel.getCurrentItem());

		setTextAmount(textDenominations.getItemsCount() > 0 ? selectedDenominationIndex >= textDenominations.getItemsCount() ? textDenominations
				.getItemText(textDenominations.getItemsCount() - 1).toString() : textDenominations.getItemText(selectedDenominationIndex).toString() : null);
		
		setTextBoxText(textDenominations.getItemsCount() > 0 ? selectedDenominationIndex >= textDenominations.getItemsCount() ? textDenominations
				.getItemText(textDenominations.getItemsCount() - 1).toString() : textDenominations.getItemText(selectedDenominationIndex).toString() : "0 TEXT");
	}

	// Only reloads when resetToFirst is true, moving to item 0 and storing that amount.
	private void refreshTextDenominations(boolean resetToFirst) {
		String[] denominations = PromoMatrix.getInstance(getActivity())
				.getTextDenominations(textNetwork, selectedPromo);

		if (resetToFirst) {
			loadDenominations(textWheel, textDenominations,
					Arrays.asList(denominations), selectedText, " text",
					resetToFirst, 0);
			setTextAmount(textDenominations.getItemsCount() > 0 ? textDenominations
					.getItemText(0).toString() : null);
		}
	}
	
	// The result keeps first's runtime array type: concat(["a","b"], ["c"]) gives ["a","b","c"].
	public static <T> T[] concat(T[] first, T[] second) {
		  T[] result = Arrays.copyOf(first, first.length + second.length);
		  System.arraycopy(second, 0, result, first.length, second.length);
		  return result;
	}
	
	// Drops the last element whatever it is, so the input must end with "Unlimited":
	// ["10MB","50MB","Unlimited"] becomes ["10MB","50MB"]. An empty input gives an empty array.
	private String[] removeUnlimited(String[] items){
		String[] newList;
		if(items.length <= 0){
			newList = new String[0];
		}else{
			newList = new String[items.length-1];//remove last element which is "Unlimited"
			
			for(int i=0; i<newList.length; i++)
				newList[i] = items[i];
		}
		
		return newList;
	}
	// Rebuilds the data wheel for the current mode. Surf shows either only "Unlimited" (index 1)
	// or the matrix list without its last entry (index 2). Site mode shows the fixed sites of the
	// chosen group, and none shows a single blank item.
	private void refreshDataDenominations(boolean resetToFirst) {

		if(hasData){
			dataDenominations.clear();
			
			String[] denominations = PromoMatrix.getInstance(getActivity())
					.getDataDenominations(selectedPromo);
			
			
			dataDenominations.addAll(Arrays.asList(dataFlag == 1?new String[]{"Unlimited"}:removeUnlimited(denominations)));
			dataWheel.invalidateWheel(true);
			
			if (resetToFirst) {
				// An empty list, or one holding only the blank entry, stores and shows "0MB"
				// instead of an amount.
				setDataAmount(dataDenominations.getItemsCount() > 0 && !(dataDenominations.getItemsCount() == 1 && dataDenominations.getItemText(0).equals(""))? dataDenominations
						.getItemText(0).toString() : "0MB");
				setDataBoxText(dataDenominations.getItemsCount() > 0 && !(dataDenominations.getItemsCount() == 1 && dataDenominations.getItemText(0).equals(""))? dataDenominations
						.getItemText(0).toString() : "0MB");
				dataWheel.setCurrentItem(0, true);
			}
			
		}else if(hasSites){
			// The site groups are fixed here and match the category labels; OLX.ph, KakaoTalk and
			// Yahoo! are spelled as toProperCase would produce them.
			switch (dataFlag) {
			case 1:
				siteListViewSites = new String[] {
						"Unlimited" };
				break;
			case 3:
				siteListViewSites = new String[] {
						"Facebook", "Twitter", "Instagram",
						"Snapchat"};
				break;
			case 4:
				siteListViewSites = new String[] { "Viber", "KakaoTalk",
						"WhatsApp", "WeChat"};
				break;
			case 5:
				siteListViewSites = new String[] { "Youtube", "Spotify" };
				break;
			case 6:
				siteListViewSites = new String[] { "Wikipedia", "Yahoo!", "Google"};
				break;
			case 7:
				siteListViewSites = new String[] { "OLX.ph", "Zalora" };
				break;
			}
			
			dataDenominations.clear();
			dataDenominations.addAll(Arrays.asList(siteListViewSites));
			dataWheel.invalidateWheel(true);
			// A site promo carries no data amount; the site itself is stored by onChanged.
			selectedPromo.setNoData();
			if (resetToFirst) {
				setDataBoxText(dataDenominations.getItemText(0)
						.toString());
				
				dataWheel.setCurrentItem(0, true);
			}
		}else{
			// No category: data is cleared, the box shows "0MB" and the wheel gets one blank item
			// so it is never empty.
			selectedPromo.setNoData();
			setDataBoxText("0MB");
			dataDenominations.clear();
			List<String> noneSelectionlist = new ArrayList<>();
			noneSelectionlist.add("");
			dataDenominations.addAll(noneSelectionlist);
			dataWheel.invalidateWheel(true);
		}
	}

	private void setCallAmount(String amount) {
		// null or "" clears the call. "Unlimited" in any case sets an unlimited call, "0" is sent
		// as bulk 0, and any other value must end with " mins": "100 mins" becomes "100".
		if (amount != null && !amount.equals("")) {
			if (amount.equalsIgnoreCase("Unlimited"))
				selectedPromo.setUnliCall(callNetwork);
			else if(amount.equals("0"))
				selectedPromo
				.setBulkCall(callNetwork, getAmountWithoutUnit(
						amount, ""));
			else
				selectedPromo
						.setBulkCall(callNetwork,
								getAmountWithoutUnit(amount, " mins"));
		} else {
			selectedPromo.setNoCall();
		}
	}

	private void setTextAmount(String amount) {
		// Same scheme for texts with the six-character " texts" suffix: "50 texts" becomes "50".
		if (amount != null && !amount.equals("")) {
			if (amount.equalsIgnoreCase("Unlimited"))
				selectedPromo.setUnliText(textNetwork);
			else
				selectedPromo.setBulkText(textNetwork,
						getAmountWithoutUnit(amount, " texts"));
		} else {
			selectedPromo.setNoText();
		}
	}

	private void setDataAmount(String amount) {
		// "Unlimited" sets unlimited data, and a value ending in "MB" is stored as bulk without
		// the unit: "500MB" becomes "500". Other text is passed whole to setDataAmount.
		if (amount != null && !amount.equals("")) {
			if (amount.equalsIgnoreCase("Unlimited"))
				selectedPromo.setUnliData();
			else if (amount.endsWith("MB")) {
				selectedPromo.setBulkData(getAmountWithoutUnit(amount, "MB"));
			} else {
				selectedPromo.setDataAmount(true, amount);
			}
		} else {
			
			selectedPromo.setNoData();
		}
	}

	private String getAmountWithoutUnit(String amount, String unit) {
		// Cuts unit.length() characters without checking they match the unit, so the input must
		// end with the unit and be at least that long.
		return amount.substring(0, amount.length() - unit.length());
	}

	// Clears the shown price and lists durations: the fixed site list for site promos, otherwise
	// the durations PromoMatrix offers for the current promo. It then selects the first and copies
	// its duration into selectedPromo.
	private void updateDurationAndAmount(int text, int call, int data) {
		updateAmount();
		durationAdapter.clear();
		durationAdapter.addAll(isSiteOnly(text, call, data) || hasSites?getStaticDurationValues():
			PromoMatrix.getInstance(getActivity()).getDurationOfPromo(
						selectedPromo));
		durationAdapter.notifyDataSetChanged();
		updateAmount();
		durationSpinner.setSelection(0);
		if (durationAdapter.getCount() == 1) {
			selectedPromo.duration = durationAdapter.getItem(0).duration;
		} else if (durationAdapter.getCount() > 0){
			selectedPromo.duration = durationAdapter.getItem(0).duration;
			
		}
	}
	
	// True only when both networks are NONE and a site group is chosen: (0, 0, 4) is true and (1,
	// 0, 4) is false; hasSites also leads to the fixed list in the caller.
	private boolean isSiteOnly(int text, int call, int data){
		return  text == 0 && call == 0 && data > 2;
	}
	
	private void updateNewAPIAmount(int amt) {
		// Formats whole pesos: 99 shows as "P99.00".
		amount.setText("P" + amt + ".00");
	}

	private void updateAmount() {
		// Clears the price, since a price is only known after the next keyword reply.
		amount.setText("");
	}

	// Used only at view creation: it lists PromoMatrix durations and does not touch
	// selectedPromo.duration.
	private void updateDurationAndAmount() {
		durationAdapter.clear();
		durationAdapter.addAll(PromoMatrix.getInstance(getActivity())
				.getDurationOfPromo(selectedPromo));
		durationAdapter.notifyDataSetChanged();
		durationSpinner.setSelection(0);
	}
	
	
	// Builds one empty promo for each day count, with a shorter list when the chosen site is
	// Spotify. Only the duration is read from these, because onItemSelected copies just the
	// duration in site mode.
	private List<Promo> getStaticDurationValues(){
		String[] surfSiteDurationList = new String[] {"1", "2", "3", "7", "15", "30"};
		String[] surfSiteDurationListForSpotify = new String[] {"1", "2", "7", "30"};
		surfSiteDuration = new ArrayList<>();
		Promo surfSitePromo;
		surfSiteDurationList = selectedPromo.sites.equalsIgnoreCase("spotify")?
				surfSiteDurationListForSpotify:surfSiteDurationList;
		
		for(String sitePromoDuration: surfSiteDurationList){
			surfSitePromo = new Promo();
			surfSitePromo.setNoCall();
			surfSitePromo.setNoText();
			surfSitePromo.setNoData();
			surfSitePromo.amount = 911;
			surfSitePromo.duration = sitePromoDuration;
			surfSiteDuration.add(surfSitePromo);
		}
		
		return surfSiteDuration;
	}
	
	ArrayList<Promo> surfSiteDuration = null; 

	// Outside site mode, the chosen duration's Promo from the adapter becomes selectedPromo; with
	// no durations the price text is cleared instead.
	private void updateAmount(int index) {
		if (durationAdapter.getCount() > 0) {
			selectedPromo = durationAdapter.getItem(index);
		} else{
			amount.setText("");
		}
	}

	/**
	 * Sets Call textbox's text
	 */
	private void setCallBoxText(String dataStr) {
		// Empty input shows the "0 MIN" placeholder; other text is upper-cased.
		if (dataStr.length() <= 0) {
			selectedCall.setText("0 MIN");
		} else {
			selectedCall.setText(dataStr.toUpperCase());
		}
	}

	/**
	 * Sets Data textbox's text
	 */
	private void setDataBoxText(String dataStr) {
		if (dataStr.length() <= 0) {
			selectedData.setText("0MB");
		} else {
			// "foursquare" is drawn at 80% width; the scale is set back to 1.0 for every other
			// value, since the TextView keeps its last scale.
			selectedData.setTextScaleX(dataStr.equalsIgnoreCase("foursquare")?0.8f:1.0f);
			selectedData.setText(dataStr.toUpperCase());
		}
	}

	/**
	 * Sets Text textbox's text
	 */
	private void setTextBoxText(String dataStr) {
		if (dataStr.length() <= 0) {
			selectedText.setText("0 TEXT");
		} else {
			selectedText.setText(dataStr.toUpperCase());
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Site promos keep the promo holding the site choice and take only the duration; surf and
		// bundle promos swap in the whole listed Promo.
		if (hasSites) {
			selectedPromo.duration = durationAdapter.getItem(position).duration;
			updateAmount();
		} else {
			updateAmount(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void unpackBundle() {
		int index = 0;

		GoSaktoWheelView textNetworkWheel = (GoSaktoWheelView) content
				.findViewById(R.id.promo_builder_text_network);
		// Network to wheel index: INTRA is 1, ALL_NET is 2 and anything else is 0. Setting the
		// wheel runs onChanged, which reloads that network's amounts before the lookup below.
		index = bundle.getTextNetwork().equals(Promo.Network.INTRA) ? 1
				: bundle.getTextNetwork().equals(Promo.Network.ALL_NET) ? 2
						: 0;
		textNetworkWheel.setCurrentItem(index, false);

		// indexOf compares with equals, so the bundle's amount text must match a list entry
		// exactly, or the index is -1.
		index = getIndexOfBundleItem(
				textDenominations.getCurrentDenominationList(),
				bundle.getTextAmountWithUnit());

		textWheel.setCurrentItem(index, false);

		GoSaktoWheelView callNetworkWheel = (GoSaktoWheelView) content
				.findViewById(R.id.promo_builder_call_network);
		index = bundle.getCallNetwork().equals(Promo.Network.INTRA) ? 1
				: bundle.getCallNetwork().equals(Promo.Network.ALL_NET) ? 2
						: 0;
		callNetworkWheel.setCurrentItem(index, false);

		index = getIndexOfBundleItem(
				callDenominations.getCurrentDenominationList(),
				bundle.getCallAmountWithUnit());

		callWheel.setCurrentItem(index, false);

			// The data tab is made active by hand instead of by performClick, so the switcher's
			// refresh is not run. Only the text tab is unchecked, since it is the one prepareTabs
			// checked.
			previousActiveTab = (CheckedTextView) content
					.findViewById(R.id.promo_builder_data_tab);
			((CheckedTextView) content.findViewById(R.id.promo_builder_text_tab))
					.setChecked(false);
			((CheckedTextView) content.findViewById(R.id.promo_builder_text_tab))
					.setTextColor(getActivity().getResources().getColor(
							R.color.pink));
			((CheckedTextView) content.findViewById(R.id.promo_builder_data_tab))
					.setChecked(true);
			((CheckedTextView) content.findViewById(R.id.promo_builder_data_tab))
					.setTextColor(Color.WHITE);
			content.findViewById(R.id.promo_builder_text).setVisibility(
					View.GONE);
			content.findViewById(R.id.promo_builder_call).setVisibility(
					View.GONE);
			content.findViewById(R.id.promo_builder_data).setVisibility(
					View.VISIBLE);
	}

	private int getSurfIds(String item) {
		// The id is the position in siteToNumberMap plus one, matched in lower case: "Facebook"
		// gives 7 and "unlimited" gives 1. An unknown item gives indexOf's -1 plus one, which is
		// 0.
		int id = Arrays.asList(siteToNumberMap).indexOf(item.toLowerCase()) + 1;
		if (id == -1)
			id = 0;

		return id;
	}

	private int getIndexOfBundleItem(List<String> list, String value) {
		return list.indexOf(value);
	}
	
	
	// Saves the keyword and price, shows the price, then opens at most one screen. RECEIVER_KEY is
	// set back to 0 before starting, so a later reply, such as one from a refresh, only updates
	// the price.
	private void updateAmountAndKeyword(GoSaktoKeywordResponse keywordResponse){
		selectedPromo.keyword = keywordResponse.getKeyword();
		selectedPromo.amount = keywordResponse.getAmount();
		updateNewAPIAmount(keywordResponse.getAmount());

		// Decides whether to open the subscribe screen or the add-ons screen
		if(RECEIVER_KEY == KEY_SUBSCRIBE){
			RECEIVER_KEY = 0;
			SubscribeActivity.startActivity(getActivity(), selectedPromo);
		}
		else if(RECEIVER_KEY == KEY_ADDONS){
			RECEIVER_KEY = 0;
			SubscribePreSubscriptionActivity.startActivity(getActivity(), selectedPromo);
		}
	}
	
	private void getGoSaktoKeyword(){
		
		// The dialog is closed in onFinish, which runs after either success or failure.
		progressDialog.show();
		// Parameters are the duration, call network code, call amount, text network code, text
		// amount and the type id from getSurfIds. Network codes are "0" for NONE, "1" for INTRA
		// and "2" for any other, so INTRA calls with no texts send "1" and "0".
		HttpUtil.getGoSaktoKeywords(
				getActivity(),
				selectedPromo.duration, 
				// no, intra or all-net
				(selectedPromo.getCallNetwork().readableName.equalsIgnoreCase(Promo.Network.NONE.readableName))?"0":
				(selectedPromo.getCallNetwork().readableName.equalsIgnoreCase(Promo.Network.INTRA.readableName))?"1":"2",
					selectedPromo.getCallAmount(),	// amount/unli
				// no, intra or all-net
				(selectedPromo.getTextNetwork().readableName.equalsIgnoreCase(Promo.Network.NONE.readableName))?"0":
					(selectedPromo.getTextNetwork().readableName.equalsIgnoreCase(Promo.Network.INTRA.readableName))?"1":"2",
						selectedPromo.getTextAmount(),	// amount/unli
						Integer.toString(getSurfIds(hasSites?selectedPromo.sites:selectedPromo.getDataAmount())), // type
				new AsyncHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// A null body leaves the price and keyword unchanged and opens nothing.
						if (responseBody != null) {
							JSONObject responseObject;	
							try {
								// A body that is not valid JSON is logged and reported; the amount
								// and keyword stay unchanged.
								responseObject = new JSONObject(new String(responseBody));
								GoSaktoKeywordResponse goSaktoKeywordResponse = JsonParser.toGoSaktoKeywordResponse(responseObject.toString());
								updateAmountAndKeyword(goSaktoKeywordResponse);	
							} catch (JSONException e) {
								e.printStackTrace();
								toast(getResources().getString(R.string.error_no_internet));
							}
						}
					}
					
					// A failed request only closes the progress dialog; no message is shown.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						if (progressDialog.isShowing()) progressDialog.dismiss();
					}
				}
		);
	}

	@Override
	public void onClick(View v) {
		// Refresh asks for a new keyword and price only while durations exist. Any other click
		// comes from the coach confirm button and moves the coach from page 1 to page 2 and then
		// hides it.
		if (v.getId() == R.id.promo_builder_amount_refresh) {
			if (durationAdapter.getCount() > 0){
				getGoSaktoKeyword();
			}
		} else {
			App.switchPref(COACH_PREF);
			if (!App.readPrefBool(COACH_SCREEN1)) {
				showCoachPage1();
				App.writePref(COACH_SCREEN1, true);
			} else if (!App.readPrefBool(COACH_SCREEN2)) {
				showCoachPage2();
				App.writePref(COACH_SCREEN2, true);
			} else {
				hideCoach();
			}
			App.switchPref();
		}
	}

	private void showCoachPage1() {
		coach.setImageResource(R.drawable.ic_coach_1);
	}

	private void showCoachPage2() {
		coach.setImageResource(R.drawable.ic_coach_2);
	}

	// Position plus one is the type id that getSurfIds sends, so reordering or inserting entries
	// changes the ids of all later items.
	public static String[] siteToNumberMap = new String[] { "unlimited", "10",
			"20", "50", "300", "1000", "facebook", "twitter", "instagram",
			"foursquare", "pinterest", "viber", "kakaotalk", "whatsapp",
			"wechat", "bb chat", "snapchat", "youtube", "pep", "9gag",
			"wikipedia", "yahoo!", "google", "olx.ph", "zalora", "gma news",
			"spotify", "tumblr", "abs-cbn news", "30", "100", "2000" };
}
