/*
 * Extends the promo list to show two kinds of rows. RecentPromo items use the parent's promo row
 * plus a block of site icons; all other items are treated as Site and use a separate site row.
 * getItemViewType and getViewTypeCount keep the two layouts apart, so a recycled view always
 * matches its item's kind. getView stores the holder it binds in the fields holder or sHolder, and
 * the format and hide methods write through those fields. Those methods therefore only work when
 * called during a getView for the matching kind. Each row kind has its own subscribe listener,
 * which adds the promo or site name to the subscribe request.
 */
package com.elbevio.globe.gosakto.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevio.globe.gosakto.MainActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.SubscribeActivity;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.RecentPromo;
import com.elbevio.globe.gosakto.models.Site;

import java.util.StringTokenizer;

public class RecentPromoAdapter extends PromoListFragmentAdapter {
    /**
     * View type ids returned by getItemViewType. They must stay between 0 and getViewTypeCount()
     * minus 1, which here means 0 and 1.
     */
    private static final int TYPE_RECENT_PROMO = 0;
    private static final int TYPE_RECENT_SITE = 1;
    /**
     * Holds the holder of the row being bound right now, not of any fixed row. getView sets it and
     * the format helpers read it, so calling them outside getView would change whichever row was
     * bound last.
     */
    private ViewHolder holder;
    private SiteViewHolder sHolder;
    /**
     * Used for resource lookups and for the MainActivity cast in SiteSubscribeListener. That cast
     * only works when the adapter is built with a MainActivity.
     */
    private Context context;
    /**
     * Scratch value for the current bind only; it is overwritten on every promo row.
     */
    String promoName = "";

    public RecentPromoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // _convertView is the view actually returned, while convertView is reused by each branch
        // for its own work.
        View _convertView = convertView;

        Promo p = getItem(position);

        if(getItemViewType(position) == TYPE_RECENT_PROMO){
            // The parent inflates or recycles the promo row, binds it and leaves its ViewHolder in
            // the tag, which the next line reads back. Because view types are kept apart, a
            // recycled convertView here always came from a promo row.
            _convertView = super.getView(position, convertView, parent);
            holder = (ViewHolder)_convertView.getTag();
            promoName = getItem(position).getName();
            // Replaces the keyword the parent set, including its "Unli" case, with the item's
            // name. It falls back to the keyword when the name is empty.
            holder.keyword.setText((promoName.length() == 0 ? getItem(position).keyword : promoName));

            // Check if convertView is null
            if (convertView == null) {
                // Inflate layout
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.promo_list_fragment_list_item, parent, false);

                // This branch runs only when the caller passed no view. The view that is returned
                // and bound is _convertView, from the parent, so the site block visibility below
                // is applied to that view.
                convertView.setTag(holder);
            }

            // The site block is shown only for a non-empty sites string that is not the literal
            // text "null" in any letter case. For example, "null" or "" hides the block with GONE,
            // which also frees its space.
            if (p.sites != null && !p.sites.equalsIgnoreCase("null") && p.sites.length() > 0) {
                _convertView.findViewById(R.id.additional_site_block).setVisibility(View.VISIBLE);
                // The count comes from StringTokenizer, which skips empty tokens, so "a,,b" counts
                // as 2.
                formatRecentPromoWithSite(p.sites, countNumberOfAdditionalSites(p.sites));
            } else {
                _convertView.findViewById(R.id.additional_site_block).setVisibility(View.GONE);
            }
        }else{

            // Site rows use the same inflate-once pattern as the parent, with their own layout,
            // holder and listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.site_list_fragment_list_item, parent, false);
                sHolder = new SiteViewHolder(convertView, new SiteSubscribeListener());
                convertView.setTag(sHolder);
                convertView.findViewById(R.id.site_list_fragment_subscribe).setOnClickListener(sHolder.sListener);
            } else {
                sHolder = (SiteViewHolder)convertView.getTag();
            }

            // Get promo item
            Site site = (Site) getItem(position);

            // Set Promo Object for SubscribeListener
            sHolder.sListener.setPromo(site);

            // Configure views
            sHolder.denomination.setText("P" + site.amount);
            // An empty promoName falls back to the keyword.
            sHolder.keyword.setText(site.promoName.length() != 0 ? site.promoName : site.keyword);
            // Duration is fixed text for every site row, whatever the item holds.
            sHolder.duration.setText("1 day");
            // Only an amount of exactly 20 picks the alternate text string.
            sHolder.text.setText(context.getResources().getString(site.amount == 20 ? R.string.recent_site20_text : R.string.recent_site_text));
            sHolder.call.setText(context.getResources().getString(R.string.recent_site_call));
            sHolder.additional_label.setText(context.getResources().getString(R.string.recent_site_additional_sites_label));
            // An empty sites string makes the single icon come from the keyword's suffix instead.
            if(site.sites.length() <1 ){
                formatRecentSiteForNoSiteHandler(site.keyword);
            }else{
                // Unlike StringTokenizer, split keeps empty parts between commas and drops only
                // trailing ones, so "a,,b" gives 3 parts. Only 1, 3 or 6 parts are formatted. Any
                // other count calls no format method, so the six icons keep whatever the recycled
                // row last showed.
                String[] sitesAsParams = site.sites.split(",");
                if(sitesAsParams.length == 1) formatRecentSite(sitesAsParams[0]);
                else if(sitesAsParams.length == 3) formatRecentSite(sitesAsParams[0], sitesAsParams[1], sitesAsParams[2]);
                else if(sitesAsParams.length == 6) formatRecentSite(sitesAsParams[0], sitesAsParams[1], sitesAsParams[2],
                        sitesAsParams[3], sitesAsParams[4], sitesAsParams[5]);
            }
            // Makes the site row the returned view.
            _convertView = convertView;
        }
        return _convertView;
    }

    /**
     * Fills slot 1 from the keyword's suffix and slots 2 to 6 with the phone placeholder, then
     * switches the label to its single-site text. It reads sHolder, so it must run inside getView
     * after sHolder is set.
     */
    public void formatRecentSiteForNoSiteHandler(String keywordPassed){
        sHolder.site_1.setImageDrawable(getDrawableForNoSiteHandler(keywordPassed));
        sHolder.site_2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_4.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_5.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_6.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.additional_label.setText(context.getResources().getString(R.string.recent_site_additional_sites_label_single));
    }

    /**
     * Same result as the no-site case, except that slot 1 comes from the site name. getDrawable
     * returns null for an unknown name, which leaves slot 1 empty.
     */
    public void formatRecentSite(String sitePassed1){
        sHolder.site_1.setImageDrawable(getDrawable(sitePassed1));
        sHolder.site_2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_4.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_5.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_6.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.additional_label.setText(context.getResources().getString(R.string.recent_site_additional_sites_label_single));
    }

    /**
     * Does not touch the label, so the label keeps the text getView set just before.
     */
    public void formatRecentSite(String sitePassed1, String sitePassed2, String sitePassed3){
        sHolder.site_1.setImageDrawable(getDrawable(sitePassed1));
        sHolder.site_2.setImageDrawable(getDrawable(sitePassed2));
        sHolder.site_3.setImageDrawable(getDrawable(sitePassed3));
        sHolder.site_4.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_5.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
        sHolder.site_6.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sliding_menu_phone));
    }

    /**
     * All six slots come from names; an unknown name gives null and leaves that slot empty.
     */
    public void formatRecentSite(String sitePassed1, String sitePassed2, String sitePassed3,
                                 String sitePassed4, String sitePassed5, String sitePassed6){
        sHolder.site_1.setImageDrawable(getDrawable(sitePassed1));
        sHolder.site_2.setImageDrawable(getDrawable(sitePassed2));
        sHolder.site_3.setImageDrawable(getDrawable(sitePassed3));
        sHolder.site_4.setImageDrawable(getDrawable(sitePassed4));
        sHolder.site_5.setImageDrawable(getDrawable(sitePassed5));
        sHolder.site_6.setImageDrawable(getDrawable(sitePassed6));
    }

    /**
     * Fills the promo row's site slots from the comma list. The switch on numTokens+1 falls
     * through downward, so the first token lands in the highest used slot. For example, with
     * "a,b", numTokens is 2: case 3 puts "a" in slot 2 and "b" in slot 1, then
     * hideInactiveImages(2) hides slots 3 to 6.
     */
    private void formatRecentPromoWithSite(String sites, int numTokens){
        StringTokenizer st = new StringTokenizer(sites, ",");
        Resources res = context.getResources();

        // Cases fall through so that one icon is shown per site
        switch((numTokens+1)){
            // Zero tokens, as from ",", returns without hiding anything.
            case 1 :
                return;
            case 7:
                holder._site_6.setVisibility(View.VISIBLE);
                // getIdentifier returns 0 when no drawable has the built name, and getDrawable(0)
                // then throws Resources.NotFoundException.
                holder._site_6.setImageDrawable(context.getResources().getDrawable(res.getIdentifier(formatItemTextToDrawable(st.nextToken()), "drawable" , context.getPackageName())));
            case 6:
                holder._site_5.setVisibility(View.VISIBLE);
                holder._site_5.setImageDrawable(context.getResources().getDrawable(res.getIdentifier(formatItemTextToDrawable(st.nextToken()), "drawable" , context.getPackageName())));
            case 5:
                holder._site_4.setVisibility(View.VISIBLE);
                holder._site_4.setImageDrawable(context.getResources().getDrawable(res.getIdentifier(formatItemTextToDrawable(st.nextToken()), "drawable" , context.getPackageName())));
            case 4:
                holder._site_3.setVisibility(View.VISIBLE);
                holder._site_3.setImageDrawable(context.getResources().getDrawable(res.getIdentifier(formatItemTextToDrawable(st.nextToken()), "drawable" , context.getPackageName())));
            case 3:
                holder._site_2.setVisibility(View.VISIBLE);
                holder._site_2.setImageDrawable(context.getResources().getDrawable(res.getIdentifier(formatItemTextToDrawable(st.nextToken()), "drawable" , context.getPackageName())));
            case 2:
                holder._site_1.setVisibility(View.VISIBLE);
                holder._site_1.setImageDrawable(context.getResources().getDrawable(res.getIdentifier(formatItemTextToDrawable(st.nextToken()), "drawable" , context.getPackageName())));
            // More than six tokens also lands here. In that case no slot gets an icon, and the
            // hide step hides nothing for 7 or more.
            case 0:
            default:
                hideInactiveImages(numTokens);
                break;
        }
    }

    /**
     * Maps a site name to a drawable name using the first matching substring, in the order tested.
     * For example, "sulit" becomes "ic_listview_colored_olx", while an unmatched name such as
     * "viber" is used unchanged, giving "ic_listview_colored_viber".
     */
    public String formatItemTextToDrawable(String name){
        String prependString = "ic_listview_colored_";
        if(name.contains("abs-cbn")) name = "abs";
        else if(name.contains("gma")) name ="gma";
        else if(name.contains("olx") || name.contains("sulit")) name = "olx";
        else if(name.contains("selected")) name = "selected";
        else if(name.contains("social")) name = "social";
        else if(name.contains("apps")) name ="chat";
        else if(name.contains("bb")) name = "bbchat";
        else if(name.contains("yahoo")) name = "yahoo";

        return prependString + name;
    }

    /**
     * Hides the slots above i with INVISIBLE, which keeps their space in the layout. The switch on
     * i+1 falls through: i=1 hides slots 2 to 6, i=5 hides only slot 6, and i=0 or any i of 6 or
     * more hides nothing.
     */
    public void hideInactiveImages(int i){
        switch(i+1){
            case 2:
                holder._site_2.setVisibility(View.INVISIBLE);
            case 3:
                holder._site_3.setVisibility(View.INVISIBLE);
            case 4:
                holder._site_4.setVisibility(View.INVISIBLE);
            case 5:
                holder._site_5.setVisibility(View.INVISIBLE);
            case 6:
                if(i != 6){
                    holder._site_6.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts non-empty comma-separated tokens, the same way formatRecentPromoWithSite reads them
     * with nextToken.
     */
    private int countNumberOfAdditionalSites(String siteParameter){
        StringTokenizer st = new StringTokenizer(siteParameter, ",");
        return st.countTokens();
    }

    /**
     * Picks an icon from the keyword's suffix, testing suffixes in order and falling back to
     * foursquare when none match.
     */
    public Drawable getDrawableForNoSiteHandler(String endString) {
        return endString.endsWith("25V") ? context.getResources().getDrawable(R.drawable.ic_listview_colored_viber) :
                endString.endsWith("25IG") ? context.getResources().getDrawable(R.drawable.ic_listview_colored_instagram) :
                        endString.endsWith("25T") ? context.getResources().getDrawable(R.drawable.ic_listview_colored_twitter) :
                                endString.endsWith("25Y") ? context.getResources().getDrawable(R.drawable.ic_listview_colored_yahoo) :
                                        endString.endsWith("25G") ? context.getResources().getDrawable(R.drawable.ic_listview_colored_google) :
                                                endString.endsWith("25FB") ? context.getResources().getDrawable(R.drawable.ic_listview_colored_facebook) :
                                                        context.getResources().getDrawable(R.drawable.ic_listview_colored_foursquare);
    }

    /**
     * The cast to RecentPromo holds because this listener is attached only to rows made by the
     * parent's getView, which this class calls only for RecentPromo items.
     */
    @Override
    protected SubscribeListener getSubscribeListener() {
        return new SubscribeListener() {
            @Override
            public void onClick(View v) {
                SubscribeActivity.startActivity(getContext(), promo, ((RecentPromo)promo).promoName);
            }
        };
    }

    /**
     * Names a site from the keyword's suffix, first match wins, with "foursquare" when none match.
     * It is used when a GOUNLI site has a sites string of one character or less.
     */
    public String getLevelOneSiteForNoSiteHandler(String createEntryKeyPassed){
        return createEntryKeyPassed.endsWith("25V") ? "viber" :
                createEntryKeyPassed.endsWith("25IG") ? "instagram" :
                        createEntryKeyPassed.endsWith("25T") ? "twitter" :
                                createEntryKeyPassed.endsWith("25Y") ? "yahoo" :
                                        createEntryKeyPassed.endsWith("25G") ? "google" : "foursquare";
    }

    /**
     * The first substring match wins, in the order tested. A name that matches none returns null,
     * which clears the ImageView it is set on.
     */
    public Drawable getDrawable(String sitePassed) {
        if (sitePassed.contains("twitter"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_twitter);
        else if (sitePassed.contains("viber"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_viber);
        else if (sitePassed.contains("instagram"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_instagram);
        else if (sitePassed.contains("google"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_google);
        else if (sitePassed.contains("yahoo"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_yahoo);
        else if (sitePassed.contains("foursquare"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_foursquare);
        else if (sitePassed.contains("tumblr"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_tumblr);
        else if (sitePassed.contains("snapchat"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_snapchat);
        else if (sitePassed.contains("wechat"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_wechat);
        else if (sitePassed.contains("kakao"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_kakaotalk);
        else if (sitePassed.contains("sulit"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_olx);
        else if (sitePassed.contains("pinterest"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_pinterest);
        else if (sitePassed.contains("facebook"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_facebook);
        else if (sitePassed.contains("whatsapp"))
            return context.getResources().getDrawable(R.drawable.ic_listview_colored_whatsapp);

        return null;
    }

/**
 * Caches the site row's child views once per inflated row, like the parent's ViewHolder but for
 * the site layout.
 */
class SiteViewHolder {
    public SiteSubscribeListener sListener;
    public TextView denomination;
    public TextView duration;
    public TextView unli_fb;
    public TextView keyword;
    public TextView call;
    public TextView text;
    public ImageView site_1, site_2, site_3, site_4, site_5, site_6;
    public TextView additional_label;

    public SiteViewHolder(View convertView, SiteSubscribeListener listener) {

        denomination = (TextView) convertView.findViewById(R.id.site_list_fragment_denomination);
        duration = (TextView) convertView.findViewById(R.id.site_list_fragment_duration);

        keyword = (TextView) convertView.findViewById(R.id.site_list_fragment_keyword);
        call = (TextView) convertView.findViewById(R.id.site_list_fragment_call);
        text = (TextView) convertView.findViewById(R.id.site_list_fragment_text);

        additional_label= (TextView) convertView.findViewById(R.id.site_list_fragment_additional_sites_label);

        site_1 = (ImageView) convertView.findViewById(R.id.site_icon_1);
        site_2 = (ImageView) convertView.findViewById(R.id.site_icon_2);
        site_3 = (ImageView) convertView.findViewById(R.id.site_icon_3);
        site_4 = (ImageView) convertView.findViewById(R.id.site_icon_4);
        site_5 = (ImageView) convertView.findViewById(R.id.site_icon_5);
        site_6 = (ImageView) convertView.findViewById(R.id.site_icon_6);

        this.sListener = listener;
    }
}

/**
 * Subscribe handler for site rows. promo is always a Site here, because getView casts every
 * non-RecentPromo item to Site before binding it to this listener.
 */
class SiteSubscribeListener extends SubscribeListener {
    SiteSubscribeListener(){
        super();
    }

    @Override
    public void onClick(View v) {
        // Keywords containing GOUNLI set the activity flag to true and send the keyword, name,
        // amount and a site list. A sites string of one character or less is replaced by a name
        // derived from the keyword's suffix.
        if(promo.keyword.contains("GOUNLI")){
            MainActivity activity = (MainActivity)context;
            activity.setFlag(true);
            SubscribeActivity.startActivity(getContext(),
                    promo.keyword,
                    ((Site)promo).promoName,
                    promo.amount,
                    ((Site)promo).sites.length() > 1 ? ((Site)promo).sites : getLevelOneSiteForNoSiteHandler(promo.keyword));
        }
        else{
            // Other keywords clear the flag and send only the keyword and name. Both branches cast
            // context to MainActivity.
            MainActivity activity = (MainActivity)context;
            activity.setFlag(false);
            SubscribeActivity.startActivity(context, promo.keyword, ((Site)promo).promoName);
        }
    }
}
    /**
     * RecentPromo items use the promo row and every other item uses the site row. ListView only
     * recycles views of the same type, which keeps the tag casts in getView valid.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof RecentPromo ? TYPE_RECENT_PROMO :
            TYPE_RECENT_SITE;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
