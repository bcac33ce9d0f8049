/*
 * Carries one unlimited-site promo: the base promo fields, a string flag per site, and a sites
 * list and promo name that only JSON supplies. A Site is filled in one of three ways: with "0"
 * defaults, from a row of the UnliSite sites table, or from a server JSON object. getContentValues
 * turns it back into a row that UnliSite inserts or updates. The sites and promoName fields are
 * neither read from a cursor nor written by getContentValues, so they never survive a trip through
 * the table.
 */
package com.elbevio.globe.gosakto.models;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class Site extends Promo {

    private static final long serialVersionUID = 6439774592242707734L;

    /**
     * Set only by the JSON parse, so it stays null for default instances and for instances read
     * from a table row.
     */
    public String sites;
    /**
     * The site flags are strings; the seeded table rows hold "1" or "0", and
     * UnliSite.getKeywordBySite picks a site whose flag equals 1.
     */
    public String unli_fb;
    public String unli_twitter;
    public String unli_instagram;
    public String unli_yahoo;
    public String unli_google_zone;
    public String unli_viber;
    public String unli_foursquare;
    public String unli_tumblr;
    public String unli_snapchat;
    public String unli_wechat;
    public String promoName;

    /**
     * Every column that getContentValues writes gets a non-null default here, so the row meets the
     * table's not-null constraints; sites and promoName stay null.
     */
    public Site() {
        //To create a new promo manually
        keyword = "0";
        amount = 0;
        duration = "0";
        description = "0";
        intra_unli_sms = "0";
        intra_unli_voice = "0";
        unli_fb = "0";
        unli_twitter = "0";
        unli_instagram = "0";
        unli_yahoo = "0";
        unli_google_zone = "0";
        unli_viber = "0";
        unli_foursquare = "0";
        unli_tumblr = "0";
        unli_snapchat = "0";
        unli_wechat = "0";
    }

    public Site(Cursor cursor) {
        parse(cursor);
    }

    public Site(JSONObject object) {
        parse(object);
    }

    /**
     * Every unli_* column of the sites table is read here.
     */
    @Override
    public void parse(Cursor cursor) {
        // Amount is read as an int even though the column is text, and the seeded rows hold "25";
        // getString and getInt are inherited helpers, and sites and promoName are left as they
        // were.
        keyword        = getString(cursor, UnliSite.KEYWORD);
        amount         = getInt(cursor, UnliSite.AMOUNT);
        duration       = getString(cursor, UnliSite.DURATION);
        description    = getString(cursor, UnliSite.DESCRIPTION);
        intra_unli_sms = getString(cursor, UnliSite.INTRA_UNLI_SMS);
        intra_unli_voice = getString(cursor, UnliSite.INTRA_UNLI_VOICE);
        unli_fb = getString(cursor, UnliSite.UNLI_FB);
        unli_twitter = getString(cursor, UnliSite.UNLI_TWITTER);
        unli_instagram = getString(cursor, UnliSite.UNLI_INSTAGRAM);
        unli_yahoo = getString(cursor, UnliSite.UNLI_YAHOO);
        unli_google_zone = getString(cursor, UnliSite.UNLI_GOOGLE_ZONE);
        unli_viber = getString(cursor, UnliSite.UNLI_VIBER);
        unli_foursquare = getString(cursor, UnliSite.UNLI_FOURSQUARE);
        unli_tumblr = getString(cursor, UnliSite.UNLI_TUMBLR);
        unli_snapchat = getString(cursor, UnliSite.UNLI_SNAPCHAT);
        unli_wechat = getString(cursor, UnliSite.UNLI_WECHAT);
    }

    @Override
    public void parse(JSONObject object) {
        // optString gives an empty string for an absent key, so a missing field becomes "" rather
        // than null.
        keyword        = object.optString("keyword");
        sites          = object.optString("sites");
        promoName      = object.optString("promo_name");
        duration       = object.optString("duration");

        // Amount arrives as text that may carry thousands separators and decimals: "1,299.50"
        // becomes "1299.50", parses to 1299.5 and is cut to 1299. A missing amount gives "", which
        // makes parsing throw, so amount falls back to 0.
        String number  = object.optString("amount").replace(",", "");
        try {
            amount = (int) Double.parseDouble(number);
        } catch (Exception e) {
            amount = 0;
        }

        description    = object.optString("description");
        intra_unli_sms = object.optString("intra_unli_sms");
        intra_unli_voice = object.optString("intra_unli_voice");
        unli_fb = object.optString("unli_fb");
        unli_twitter = object.optString("unli_twitter");
        unli_instagram = object.optString("unli_instagram");
        unli_yahoo = object.optString("unli_yahoo");
        unli_google_zone = object.optString("unli_google_zone");
        unli_viber = object.optString("unli_viber");
        unli_foursquare = object.optString("unli_foursquare");
        unli_tumblr = object.optString("unli_tumblr");
        unli_snapchat = object.optString("unli_snapchat");
        unli_wechat = object.optString("unli_wechat");
    }

    /**
     * The map has an entry for every not-null column of the sites table.
     */
    @Override
    public ContentValues getContentValues() {
        // ID is left out, so SQLite assigns it on insert and an update keeps it; amount goes in as
        // an int and is stored as text by the text column.
        ContentValues values = new ContentValues();
        values.put(UnliSite.KEYWORD, keyword);
        values.put(UnliSite.DURATION, duration);
        values.put(UnliSite.AMOUNT, amount);
        values.put(UnliSite.DESCRIPTION, description);
        values.put(UnliSite.INTRA_UNLI_SMS, intra_unli_sms);
        values.put(UnliSite.INTRA_UNLI_VOICE, intra_unli_voice);
        values.put(UnliSite.UNLI_FB, unli_fb);
        values.put(UnliSite.UNLI_TWITTER, unli_twitter);
        values.put(UnliSite.UNLI_INSTAGRAM, unli_instagram);
        values.put(UnliSite.UNLI_YAHOO, unli_yahoo);
        values.put(UnliSite.UNLI_GOOGLE_ZONE, unli_google_zone);
        values.put(UnliSite.UNLI_VIBER, unli_viber);
        values.put(UnliSite.UNLI_FOURSQUARE, unli_foursquare);
        values.put(UnliSite.UNLI_TUMBLR, unli_tumblr);
        values.put(UnliSite.UNLI_SNAPCHAT, unli_snapchat);
        values.put(UnliSite.UNLI_WECHAT, unli_wechat);
        return values;
    }
}
