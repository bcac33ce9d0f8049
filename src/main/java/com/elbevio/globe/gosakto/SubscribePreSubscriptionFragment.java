/*
 * Lets the user choose the sites bundled with a promo before subscribing, shown as an expandable
 * list where group 0 holds the current selection and groups 1 to 5 hold the remaining sites by
 * category. onCreateView takes the promo from the launching intent, builds the site map in
 * prepareData, fills the summary header and then moves the promo's own sites into group 0. Child
 * clicks move a site between group 0 and its home group, capped by MAX_SITE_LIMIT. The Next menu
 * item writes the selection back into the promo, requests a keyword and amount over HTTP and opens
 * the subscribe screen with the updated promo.
 */
package com.elbevio.globe.gosakto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.base.BaseLibObject;
import com.elbevio.globe.gosakto.customviews.FluxTextView;
import com.elbevio.globe.gosakto.models.GoSaktoKeywordResponse;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.PromoMatrix;
import com.elbevio.globe.gosakto.promobuilder.PromoBuilderFragment;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both the child and the group click listener, so list taps move sites and
 * group 0 cannot be toggled.
 */
public class SubscribePreSubscriptionFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Position in this list is the group number used throughout, and each name is the key of its
     * child list in sites; the lists are changed in place after the adapter is built.
     */
    List<String> siteCategories;
    HashMap<String, List<SelectionListSite>> sites;
    ExpandableListView elv;
    ExpandableListAdapter selectionAdapter;
    View content;
    View summaryPreview;
    private String siteParam;
    private String siteCateg;
    String TAG;

    public static final String AMOUNT = "amount";
    public static final String KEYWORD = "keyword";
    public static final String SITES = "sites";
    public static final String PROMO_NAME = "promoName";
    public static final String CATEGORY = "category";
    private Promo selectedPromo;
    /**
     * Static, so it is shared by every instance; onCreateView resets it to 6 when the promo's data
     * amount is "0" and to 5 otherwise, and onChildClick compares it against the child count of
     * group 0.
     */
    public static int MAX_SITE_LIMIT = 5;

    /**
     * Placeholder child for an empty group 0; other methods recognise it only by its name
     * containing "below".
     */
    String[] emptySelectionSet = {"Choose from the list below"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // receive the menu callbacks.
        setHasOptionsMenu(true);
        TAG = getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.pre_success_subscribe_fragment, container, false);

        // Inflated without a parent because the list adds it later as a non-selectable header.
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.pre_success_summary_preview, null);
        summaryPreview = header;

        siteParam = getActivity().getIntent().getStringExtra(SITES);
        siteCateg = getActivity().getIntent().getStringExtra(CATEGORY);

        PromoMatrix matrix = PromoMatrix.getInstance(getActivity());

        // A keyword extra takes precedence; only when it is absent is the promo read as a
        // serialized extra under "Promo".
        if(getActivity().getIntent().getStringExtra(KEYWORD) != null) {
            if(BaseLibObject.DEBUG) Log.d(TAG, "BY KEYWORD");
            selectedPromo = matrix.getPromoByKeyword(getActivity().getIntent().getStringExtra(KEYWORD));
        } else {
            if(BaseLibObject.DEBUG) Log.d(TAG, "BY SERIALIZABLE");
            selectedPromo = (Promo) getActivity().getIntent().getSerializableExtra("Promo");
        }

        // Must run after selectedPromo is set, because the entertainment group depends on
        // selectedPromo.duration.
        prepareData();

        selectionAdapter = new ExpandableListAdapter(getActivity(), siteCategories, sites);
        elv = (ExpandableListView) content.findViewById(R.id.expandable_list);

        // The header is added before setAdapter, which older list view versions require.
        elv.addHeaderView(header, null, false);
        elv.setAdapter(selectionAdapter);

        elv.setOnChildClickListener(this);
        elv.setOnGroupClickListener(this);
        elv.setGroupIndicator(null);

        String textAmount= selectedPromo.getTextAmount();
        formatTextView(summaryPreview, R.id.subscribe_amount_text, (selectedPromo.isUnliText() ? "Unli" : textAmount), R.drawable.ic_promo_list_item_text_on);
        formatTextView(summaryPreview, R.id.subscribe_unit_text, selectedPromo.getTextUnitWithNetwork());

        String callAmount = selectedPromo.getCallAmount();
        formatTextView(summaryPreview, R.id.subscribe_amount_call, (selectedPromo.isUnliCall() ? "Unli" : callAmount), R.drawable.ic_promo_list_item_call_on);

        // For unlimited calls the first seven characters of the unit text are dropped.
        formatTextView(summaryPreview, R.id.subscribe_unit_call, selectedPromo.isUnliCall() ? selectedPromo.getCallUnitWithNetwork().substring(7) : selectedPromo.getCallUnitWithNetwork());

        String amount = selectedPromo.getDataAmount();
        // Shows "Unli" when the amount is "Unlimited" or the promo's sites string is longer than
        // one character; for example amount "50" with sites "" shows "50", while sites "A,B" shows
        // "Unli".
        formatTextView(summaryPreview, R.id.subscribe_amount_data, (!(amount.equals("Unlimited")) && selectedPromo.sites.length() <= 1 ? amount : "Unli"), R.drawable.ic_promo_list_item_data_on);

        // An amount of "1" or any amount containing "UNLI" in any case shows "surfing"; otherwise
        // a sites string longer than one character is shown itself, else "MB surfing", so amount
        // "50" with no sites gives "MB surfing".
        formatTextView(summaryPreview, R.id.subscribe_unit_data, !(amount.equals("1") || amount.toUpperCase().contains("UNLI")) ? (selectedPromo.sites.length() > 1 ? selectedPromo.sites : "MB surfing") : "surfing");

        if(selectedPromo.getDataAmount().equalsIgnoreCase("0")) {
            MAX_SITE_LIMIT = 6;
        } else {
            MAX_SITE_LIMIT = 5;
        }
        // Runs last because it reads the filled site map and expands group 0 of the list set up
        // above.
        pushWheelSiteToSelected();

        return content;

    }

    private void formatTextView(View content, int id, String text) {
        FluxTextView tv = ((FluxTextView) content.findViewById(id));
        tv.setText(text);
    }

    private void formatTextView(View content, int id, String text, int drawableLeftResId) {

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to a square
        // of the icon dimension first.
        final int iconSize = getActivity().getResources().getDimensionPixelSize(R.dimen.subscribe_icon_size);
        FluxTextView tv = ((FluxTextView)content.findViewById(id));
        tv.setText(text);
        Drawable drawableLeft = getActivity().getResources().getDrawable(drawableLeftResId);
        drawableLeft.setBounds(0, 0, iconSize, iconSize);

        tv.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * Builds the six groups in a fixed order; addNewSiteToGroup finds a group by its position in
     * siteCategories, so every category name is added before any group is filled.
     */
    private void prepareData() {
        siteCategories = new ArrayList<>();
        sites = new HashMap<>();

        siteCategories.add("Selected sites");
        siteCategories.add("Social Sites");
        siteCategories.add("Chat Apps");
        siteCategories.add("Entertainment");
        siteCategories.add("Information");
        siteCategories.add("Shopping");

        int groupNumber = 0;
        createSiteGroup(siteCategories.get(groupNumber));

        // Group 0 has just been created as an empty list, so this always seeds it with the
        // placeholder.
        if (!(sites.get(siteCategories.get(0)) == null) && sites.get(siteCategories.get(0)).isEmpty()) {
            addSitesToGroup(emptySelectionSet, groupNumber);
        }

        groupNumber = 1;
        createSiteGroup(siteCategories.get(groupNumber));
        String[] socialSites = {"Facebook", "Twitter", "Instagram", "Snapchat"};
        addSitesToGroup(socialSites, groupNumber);

        groupNumber = 2;
        createSiteGroup(siteCategories.get(groupNumber));
        String[] chatSites = {"Viber", "KakaoTalk", "WhatsApp", "WeChat"};
        addSitesToGroup(chatSites, groupNumber);

        groupNumber = 3;

        if(BaseLibObject.DEBUG) Log.d(TAG, "CREATE ENTERTAINMENT CATEGORY : " + selectedPromo.duration);

        createSiteGroup(siteCategories.get(groupNumber));
        // Durations "3" and "15" get a one-entry entertainment group; every other duration gets
        // two entries.
        if (selectedPromo.duration.equals("3") || selectedPromo.duration.equals("15")) {
            if(BaseLibObject.DEBUG) Log.d(TAG, "Complete Entertainment List");
            String[] EntertainmentSites1 = {"Youtube"};
            addSitesToGroup(EntertainmentSites1, groupNumber);
        } else {
            if(BaseLibObject.DEBUG) Log.d(TAG, "No spotify");
            String[] EntertainmentSites2 = {"Youtube", "Spotify"};
            addSitesToGroup(EntertainmentSites2, groupNumber);
        }

        groupNumber = 4;
        createSiteGroup(siteCategories.get(groupNumber));
        String[] informationSites = {"Wikipedia", "Yahoo!", "Google"};
        addSitesToGroup(informationSites, groupNumber);

        groupNumber = 5;
        createSiteGroup(siteCategories.get(groupNumber));
        String[] shoppingSites = {"OLX.ph", "Zalora"};
        addSitesToGroup(shoppingSites, groupNumber);

    }

    private void createSiteGroup(String groupName) {
        // put replaces any list already stored under the same name.
        sites.put(groupName, new ArrayList<SelectionListSite>());
    }

    /**
     * Every site starts with priority 0; subListPosition keeps its original index so the group can
     * be re-sorted when the site comes back from the selection.
     */
    private void addNewSiteToGroup(String name, int groupNumber, int subListPosition) {
        SelectionListSite site = new SelectionListSite(name, groupNumber, subListPosition, 0);
        sites.get(siteCategories.get(groupNumber)).add(site);
    }

    /**
     * The array parameter hides the sites field here, while addNewSiteToGroup writes into the
     * field.
     */
    private void addSitesToGroup(String[] sites, int groupNumber) {
        for (int i = 0; i < sites.length; i++) {
            addNewSiteToGroup(sites[i], groupNumber, i);
        }
    }

    /**
     * Fallback look for promos without sites; both backgrounds are cast to GradientDrawable, so
     * the layouts must use shape backgrounds, and the stroke is a solid 1-pixel line.
     */
    private void setOrangeColor() {
        LinearLayout ln = (LinearLayout) summaryPreview.findViewById(R.id.surf_site);
        GradientDrawable box = (GradientDrawable) ln.getBackground();
        box.setStroke(1, Color.parseColor("#F5A350"), 0, 0);

        LinearLayout ln1 = (LinearLayout) summaryPreview.findViewById(R.id.surf_component);
        GradientDrawable box1 = (GradientDrawable) ln1.getBackground();
        box1.setStroke(1, Color.parseColor("#F5A350"), 0, 0);
    }

    /**
     * For each comma-separated token of the promo's sites, finds its home group, marks it priority
     * 1 and moves it into group 0. The summary header is rewritten on every pass, so it ends up
     * showing the last token with its logo and a colour taken from that logo.
     */
    private void pushWheelSiteToSelected() {
        FluxTextView tv = (FluxTextView) summaryPreview.findViewById(R.id.subscribe_site_selection);
        Resources drawableResource =  tv.getContext().getResources();
        LinearLayout ln = (LinearLayout) summaryPreview.findViewById(R.id.surf_site);
        int resourceId;
        int[] RGB;
        GradientDrawable box = (GradientDrawable) ln.getBackground();
        if(selectedPromo.sites.length() > 0) {
            // Clearing first removes the placeholder before the promo's sites are added.
            sites.get(siteCategories.get(0)).clear();
            StringTokenizer st = new StringTokenizer(selectedPromo.sites, ",");
            while(st.hasMoreTokens()) {
                String token = st.nextToken();
                // Lookup is case-insensitive but uses the untrimmed token; only the drawable name
                // below is trimmed.
                int index = findItemIndex(findCategoryIndex(token), token);
                sites.get(siteCategories.get(findCategoryIndex(token))).get(index).setPriority(1);
                sites.get(siteCategories.get(0)).add(sites.get(siteCategories.get(findCategoryIndex(token))).get(index));
                // Removal comes after the copy into group 0, so the repeated findCategoryIndex
                // calls above all still find the site in its home group.
                sites.get(siteCategories.get(findCategoryIndex(token))).remove(index);
                summaryPreview.findViewById(R.id.surf_component).setVisibility(View.GONE);
                summaryPreview.findViewById(R.id.surf_site).setVisibility(View.VISIBLE);
                tv.setText(token);

                // The token becomes a drawable name, for example "Yahoo!" gives
                // "ic_listview_colored_yahoo"; getIdentifier returns 0 when no such drawable
                // exists.
                resourceId = drawableResource.getIdentifier(formatItemTextToDrawable(token.trim().toLowerCase()), "drawable", tv.getContext().getPackageName());
                RGB = getDominantColor(resourceId);
                box.setStroke(1, Color.rgb(RGB[0], RGB[1], RGB[2]), 0, 0);
                ((ImageView) summaryPreview.findViewById(R.id.site_logo_from_wheel)).setBackgroundResource(resourceId);
                tv.setTextColor(Color.rgb(RGB[0], RGB[1], RGB[2]));
            }
        } else {
            setOrangeColor();
        }
        // Group 0 is expanded in both branches, and onGroupClick keeps taps from collapsing it.
        elv.expandGroup(0);
    }

    /**
     * Maps a lowercase name to a drawable name; the substring checks run in order and the first
     * match wins, so "olx.ph" gives "ic_listview_colored_olx", while an unmatched name such as
     * "wikipedia" is used unchanged.
     */
    public String formatItemTextToDrawable(String name) {
        String prependString = "ic_listview_colored_";

        if(name.contains("abs-cbn")) {
            name = "abs";
        } else if(name.contains("gma")) {
            name = "gma";
        } else if(name.contains("olx")) {
            name = "olx";
        } else if(name.contains("selected")) {
            name = "selected";
        } else if(name.contains("social")) {
            name = "social";
        } else if(name.contains("apps")) {
            name = "chat";
        } else if(name.contains("bb")) {
            name = "bbchat";
        } else if(name.contains("yahoo")) {
            name = "yahoo";
        }
        return prependString + name;
    }

    /**
     * Linear, case-insensitive search within one group; returns -1 when the site is not there.
     */
    private int findItemIndex(int categoryIndex, String site) {
        int j = -1;
        for (j = 0; j < sites.get(siteCategories.get(categoryIndex)).size(); j++) {
            if (sites.get(siteCategories.get(categoryIndex)).get(j).name.equalsIgnoreCase(site)) {
                return j;
            }
        }
        j = -1;
        return j;
    }

    /**
     * Same search, resolving the group from its category name through indexOf on each pass.
     */
    private int findItemIndex(String category, String site) {
        int j = -1;
        for (j = 0; j < sites.get(siteCategories.get(siteCategories.indexOf(category))).size(); j++) {
            if (sites.get(siteCategories.get(siteCategories.indexOf(category))).get(j).name.equalsIgnoreCase(site)) {
                return j;
            }
        }
        j = -1;
        return j;
    }

    /**
     * Starts at 1 so sites already in group 0 are not found; the first matching group wins and -1
     * means no group holds the site.
     */
    private int findCategoryIndex(String site) {
        for (int i = 1; i < siteCategories.size(); i++) {
            for (int j = 0; j < sites.get(siteCategories.get(i)).size(); j++) {
                if (sites.get(siteCategories.get(i)).get(j).name.equalsIgnoreCase(site)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        // A tap in a category group moves that site into the selection, first clearing the
        // placeholder; once group 0 holds MAX_SITE_LIMIT entries, for example 5 of 5, the tap
        // changes nothing.
        if (groupPosition > 0) {
            if (selectionAdapter.getChildrenCount(0) == 1 && selectionAdapter.getChild(0, 0).name.contains("below")) {
                sites.get(siteCategories.get(0)).clear();
            }
            if (selectionAdapter.getChildrenCount(0) < MAX_SITE_LIMIT) {
                sites.get(siteCategories.get(0)).add(sites.get(siteCategories.get(groupPosition)).get(childPosition));
                sites.get(siteCategories.get(groupPosition)).remove(childPosition);
            }
        } else {
            // A tap in group 0 returns the site to the group recorded in its groupNumber.
            SelectionListSite site = selectionAdapter.getChild(groupPosition, childPosition);
            // The promo's own first site stays selected
            if(selectedPromo.sites != null && getFirstToken(selectedPromo.sites).contains(site.name) && selectionAdapter.getChild(0, 0).priority == 1) { }
            else {
                sites.get(siteCategories.get(site.groupNumber)).add(site);
                sites.get(siteCategories.get(0)).remove(childPosition);
            }
            // Refills the placeholder when the last selected site has been removed.
            if (selectionAdapter.getChildrenCount(0) == 0) {
                addSitesToGroup(emptySelectionSet, 0);
            }
            // Restores the home group to its original order by subListPosition, since a returned
            // site was appended at the end.
            Collections.sort(sites.get(siteCategories.get(site.groupNumber)), new Comparator<SelectionListSite>() {
                @Override
                public int compare(SelectionListSite s1, SelectionListSite s2) {
                    if (s1.subListPosition > s2.subListPosition) {
                        return 1;
                    }
                    return -1;
                }
            });
        }
        selectionAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Returns "" when there are no tokens, as for "" or ",,".
     */
    private String getFirstToken(String s) {
        StringTokenizer st = new StringTokenizer(s, ",");
        return (st.countTokens() > 0 ? st.nextToken() : "");
    }

    /**
     * One list entry: groupNumber is its home category, subListPosition its original index there,
     * and priority 1 marks a site taken from the promo.
     */
    public class SelectionListSite {
        public String name;
        public int groupNumber;
        public int subListPosition;
        public int priority;

        public SelectionListSite(String name, int groupNumber, int subListPosition, int priority) {
            this.name = name;
            this.groupNumber = groupNumber;
            this.subListPosition = subListPosition;
            this.priority = priority;
        }

        public void setPriority(int p) {
            this.priority = p;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.promo_builder_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        StringBuilder sb = new StringBuilder();

        if (item.getItemId() == R.id.promo_builder_next) {
            // When group 0 holds only the placeholder the promo keeps its earlier site value;
            // otherwise names are joined as "a,b," with a trailing comma, but the keyword request
            // is sent either way.
            if (selectionAdapter.getChildrenCount(0) > 0 && !selectionAdapter.getChild(0, 0).name.contains("below")) {
                for (int i = 0; i < selectionAdapter.getChildrenCount(0); i++) {
                    sb.append(selectionAdapter.getChild(0, i).name + ",");
                }
                selectedPromo.setSiteValue(sb.toString());
            }

            getGoSaktoKeyword();

            success = true;

        } else {
            success = super.onOptionsItemSelected(item);

        }
        return success;
    }

    /**
     * Shows the progress dialog and requests a keyword for the promo's duration, call and text
     * settings and surf ids; each network is coded as "0" for none, "1" for intra and "2" for any
     * other network.
     */
    private void getGoSaktoKeyword() {
        progressDialog.show();

        HttpUtil.getGoSaktoKeywords(
                getActivity(),
                selectedPromo.duration,
                selectedPromo.getCallNetwork().readableName.equalsIgnoreCase(Promo.Network.NONE.readableName) ?
                        "0" : selectedPromo.getCallNetwork().readableName.equalsIgnoreCase(Promo.Network.INTRA.readableName) ?
                        "1" : "2",
                selectedPromo.getCallAmount(),
                selectedPromo.getTextNetwork().readableName.equalsIgnoreCase(Promo.Network.NONE.readableName) ?
                        "0" : selectedPromo.getTextNetwork().readableName.equalsIgnoreCase(Promo.Network.INTRA.readableName) ?
                        "1" : "2",
                selectedPromo.getTextAmount(),
                getSurfIds(selectedPromo.sites, selectedPromo),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (responseBody != null) {
                            try {
                                JSONObject responseObject = new JSONObject(new String(responseBody));

                                // The response is parsed to JSON and then turned back into a
                                // string, so a malformed body is rejected here with a
                                // JSONException before it reaches the parser, and reported.
                                GoSaktoKeywordResponse goSaktoKeywordResponse = JsonParser.toGoSaktoKeywordResponse(responseObject.toString());
                                // Updated before the subscribe screen starts, so the promo it
                                // receives carries the returned keyword and amount.
                                updateAmountAndKeyword(goSaktoKeywordResponse);
                                SubscribeActivity.startActivity(getActivity(), selectedPromo, true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                toast(getResources().getString(R.string.error_no_internet));
                            }
                        }
                    }

                    // Failures show no message; onFinish still dismisses the dialog.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Overwrites the promo's keyword and amount with the server's values.
     */
    private void updateAmountAndKeyword (GoSaktoKeywordResponse keywordResponse) {
        selectedPromo.keyword = keywordResponse.getKeyword();
        selectedPromo.amount = keywordResponse.getAmount();
    }

    /**
     * Builds dash-joined 1-based indexes into siteToNumberMap, with the data amount first unless
     * it is "0". For example, with amount at index 2 and sites at 4 and 7, the result is "3-5-8".
     * A name not found in the map becomes 0. If there is neither an amount nor a site, the result
     * is empty.
     */
    public static String getSurfIds(String surf, Promo selectedPromo) {
        String[] mapping = PromoBuilderFragment.siteToNumberMap;
        StringTokenizer st = new StringTokenizer(surf, ",");
        StringBuilder sb = new StringBuilder();
        if(!selectedPromo.getDataAmount().equals("0")) {
            sb.append((Arrays.asList(mapping).indexOf(selectedPromo.getDataAmount().toLowerCase()) + 1) + "-");
        }
        while (st.hasMoreTokens()) {
            sb.append((Arrays.asList(mapping).indexOf((st.nextToken()).toLowerCase()) + 1) + "-");
        }
        // Drops the trailing dash; Math.max keeps the end index at zero when nothing was appended.
        return sb.toString().substring(0, Math.max(0, sb.toString().length() - 1));
    }

    // Takes the colour of one pixel of the icon scaled down to 10x10
    public int[] getDominantColor(int resourceId)
    {
        Bitmap icon = BitmapFactory.decodeResource(getActivity().getResources(), resourceId);
        Bitmap newBitmap = Bitmap.createScaledBitmap(icon, 10, 10, true);
        // Samples the first column of the sixth row and returns its red, green and blue values
        // without alpha.
        int pixel = newBitmap.getPixel(0, 5);
        int R = Color.red(pixel);
        int G = Color.green(pixel);
        int B = Color.blue(pixel);
        return new int[]{R, G, B};
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes taps on group 0, so the selection group cannot be collapsed;
        // other groups expand and collapse normally.
        if (groupPosition == 0)
            return true;
        return false;
    }

}
