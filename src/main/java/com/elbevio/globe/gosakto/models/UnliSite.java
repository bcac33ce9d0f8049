/*
 * Owns the SQLite database of unlimited-site promos: its schema, one shared instance, and reads
 * and writes keyed on the keyword column. getInstance creates the instance on first use and
 * reopens its writable database on every call. The database field is null until open() runs, so
 * every query method depends on open() having run first. The inner Helper builds the table and
 * seeds seven rows when the file is first created, and on a version change it drops the table and
 * seeds it again. Callers write Promo or Site objects through getContentValues and read back a
 * Promo, a cursor or a bare keyword.
 */
package com.elbevio.globe.gosakto.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UnliSite {
    // Constants for the sites database [START]
    private static final String DATABASE_NAME = "unliSites";
    private static final String TABLE_NAME = "sites";
    /**
     * Raising this makes Helper.onUpgrade drop the table, which loses every saved promo, and then
     * reseed the default rows.
     */
    private static final int VERSION = 2;

    public static final String ID = "_id";
    public static final String KEYWORD = "keyword";
    public static final String AMOUNT = "amount";
    public static final String DURATION = "duration";
    public static final String DESCRIPTION = "description";
    public static final String INTRA_UNLI_SMS = "intra_unli_sms";
    public static final String INTRA_UNLI_VOICE = "intra_unli_voice";
    public static final String UNLI_FB = "unli_fb";
    public static final String UNLI_TWITTER = "unli_twitter";
    public static final String UNLI_INSTAGRAM = "unli_instagram";
    public static final String UNLI_YAHOO = "unli_yahoo";
    public static final String UNLI_GOOGLE_ZONE = "unli_google_zone";
    public static final String UNLI_VIBER = "unli_viber";
    public static final String UNLI_FOURSQUARE = "unli_foursquare";
    public static final String UNLI_TUMBLR = "unli_tumblr";
    public static final String UNLI_SNAPCHAT = "unli_snapchat";
    public static final String UNLI_WECHAT = "unli_wechat";

    /**
     * These are the keywords of the seeded rows; KEY_FACEBOOK is not among the seven rows that
     * prePopulateDatabase inserts.
     */
    public static final String KEY_FACEBOOK = "GOUNLI25FB";
    public static final String KEY_TWITTER = "GOUNLI25T";
    public static final String KEY_INSTAGRAM = "GOUNLI25IG";
    public static final String KEY_YAHOO = "GOUNLI25Y";
    public static final String KEY_GOOGLE_ZONE = "GOUNLI25G";
    public static final String KEY_VIBER = "GOUNLI25V";
    public static final String KEY_FOURSQUARE = "GOUNLI25F";
    public static final String KEY_WECHAT = "GOUNLI25W";

    public static final String DESC_FB = "GOUNLI25 + FB";
    public static final String DESC_TWITTER = "GOUNLI25 + TWITTER";
    public static final String DESC_INSTAGRAM = "GOUNLI25 + INSTAGRAM";
    public static final String DESC_YAHOO = "GOUNLI25 + YAHOO";
    public static final String DESC_GOOGLE_ZONE = "GOUNLI25 + GOOGLE ZONE";
    public static final String DESC_VIBER = "GOUNLI25 + VIBER";
    public static final String DESC_FOURSQUARE = "GOUNLI25 + FOURSQUARE";
    public static final String DESC_WECHAT = "GOUNLI25 + WECHAT";

    /**
     * Every column of the sites table, UNLI_WECHAT included.
     */
    public static final String[] COLUMNS = {ID, KEYWORD, AMOUNT, DURATION, DESCRIPTION,
                                            INTRA_UNLI_SMS, INTRA_UNLI_VOICE,
                                            UNLI_FB, UNLI_TWITTER, UNLI_INSTAGRAM,
                                            UNLI_YAHOO, UNLI_GOOGLE_ZONE, UNLI_VIBER,
                                            UNLI_FOURSQUARE,UNLI_TUMBLR,UNLI_SNAPCHAT,
                                            UNLI_WECHAT};

    /**
     * amount is declared text, so SQLite's text affinity stores the int that Site writes as text.
     * "if not exists" lets this statement serve both onCreate and clearAllPromos. keyword has no
     * unique constraint.
     */
    public static final String CREATE_DATABASE = "create table if not exists "
            + TABLE_NAME + " (" + ID + " integer primary key autoincrement, "
            + KEYWORD + " text not null, "
            + AMOUNT + " text not null, "
            + DURATION + " text not null, "
            + DESCRIPTION + " text not null, "
            + INTRA_UNLI_SMS + " text not null, "
            + INTRA_UNLI_VOICE + " text not null, "
            + UNLI_FB + " text not null, "
            + UNLI_TWITTER + " text not null, "
            + UNLI_INSTAGRAM + " text not null, "
            + UNLI_YAHOO + " text not null, "
            + UNLI_GOOGLE_ZONE + " text not null, "
            + UNLI_VIBER + " text not null, "
            + UNLI_FOURSQUARE + " text not null, "
            + UNLI_TUMBLR + " text not null, "
            + UNLI_SNAPCHAT + " text not null, "
            + UNLI_WECHAT + " text not null );";
    // Constants for the sites database [END]

    private Helper helper;
    private SQLiteDatabase database;
    private static UnliSite instance;

    /**
     * The instance is built with the first context passed, and later contexts are ignored. open()
     * runs on every call, and SQLiteOpenHelper hands back the same database while it is still
     * open, so calling this after close() reopens it.
     */
    public static UnliSite getInstance(Context context) {
        if (instance == null)
            instance = new UnliSite(context);

        instance.open();
        return instance;
    }

    public UnliSite(Context context) {
        helper = new Helper(context);
    }

    /**
     * Unlike onUpgrade, this leaves the recreated table empty: the seeded rows are not put back.
     */
    public void clearAllPromos() {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        database.execSQL(CREATE_DATABASE);
    }

    /**
     * After this, database refers to a closed handle until open() or getInstance runs again.
     */
    public void close() {
        helper.close();
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    /**
     * Every row with that keyword is overwritten, using the promo's own getContentValues, so a
     * Site also writes its site flags.
     */
    public void updatePromo(Promo promo) {
        database.update(TABLE_NAME,
                promo.getContentValues(),
                UnliSite.KEYWORD + " = ?",
                new String[] { String.valueOf(promo.keyword) });
    }

    /**
     * Looks up the keyword first: no row means an insert, and one or more rows means updatePromo
     * rewrites all of them, so repeated calls with one keyword leave one row. savePromo, by
     * contrast, always inserts and can leave duplicate keywords, which this method then updates
     * together.
     */
    public void saveOrUpdatePromo(Promo promo) {
        Cursor c = database.rawQuery("select " + UnliSite.KEYWORD + " from " +
                                      TABLE_NAME + " where " + KEYWORD +
                                      " = ?", new String[] { String.valueOf(promo.keyword) });

        if (c.getCount() == 0) {
            database.insert(TABLE_NAME, null, promo.getContentValues());
        } else {
            updatePromo(promo);
        }
        c.close();
    }

    public void savePromo(Promo promo) {
        database.insert(TABLE_NAME, null, promo.getContentValues());
    }

    /**
     * Call these in the order beingTransaction, the writes, setTransactionSuccessful,
     * endTransaction; ending without marking success rolls the writes back.
     */
    public void beingTransaction() {
        database.beginTransaction();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void setTransactionSuccessful() { database.setTransactionSuccessful(); }

    /**
     * Turns a site name into a column name: "google zone" becomes "google_zone" and then
     * UNLI_GOOGLE_ZONE, which matches unli_google_zone because SQLite column names ignore case.
     * Against the text column the literal 1 compares as "1", so "Viber" finds the seeded
     * GOUNLI25V. No match returns an empty string, and a name with no such column makes rawQuery
     * throw.
     */
    public String getKeywordBySite(String websiteName) {
        if (websiteName.contains(" ")) {
            websiteName = websiteName.replace(" ", "_");
        }
        String query = "select " + KEYWORD + " from " + TABLE_NAME + " where "
                + "UNLI_" + websiteName.toUpperCase() + " = 1";

        Cursor c = database.rawQuery(query, null);
        String keyword = "";
        if (c != null && c.moveToFirst()) {
            keyword = c.getString(0);
        }
        c.close();
        return keyword;
    }

    /**
     * Builds a plain Promo, not a Site, from the first matching row, or returns null when no row
     * matches; the cursor is closed before returning.
     */
    public Promo getSiteByKeyword(String keyword) {
        String query = "select * from " + TABLE_NAME + " where " + KEYWORD + " = ?";

        Cursor c = database.rawQuery(query, new String[] { String.valueOf(keyword) });
        Promo promo = null;
        if (c != null && c.moveToFirst()) {
            promo = new Promo(c);
        }
        c.close();
        return promo;
    }

    /**
     * A cursor that is returned is positioned on the first row, and the caller must close it.
     */
    public Cursor getCursorByKeyword(String keyword) {
        Cursor c = database.rawQuery("select * from " + TABLE_NAME + " where " + KEYWORD + " = ?",
                new String[] { String.valueOf(keyword) });

        if (c != null && c.moveToFirst())
            return c;
        else
            return null;
    }

    /**
     * Works on the db passed in because it runs inside onCreate, before the database field has
     * been set; each insert's cursor is closed at once.
     */
    public void prePopulateDatabase(SQLiteDatabase db) {
        insertToTable(db, KEY_TWITTER, DESC_TWITTER).close();
        insertToTable(db, KEY_INSTAGRAM, DESC_INSTAGRAM).close();
        insertToTable(db, KEY_YAHOO, DESC_YAHOO).close();
        insertToTable(db, KEY_GOOGLE_ZONE, DESC_GOOGLE_ZONE).close();
        insertToTable(db, KEY_VIBER, DESC_VIBER).close();
        insertToTable(db, KEY_WECHAT, DESC_WECHAT).close();
        insertToTable(db, KEY_FOURSQUARE, DESC_FOURSQUARE).close();
    }

    public Cursor insertToTable(SQLiteDatabase db, String keyword, String description) {
        // Every seeded row shares these values: amount 25, duration 1, intra SMS and voice on, and
        // Facebook on; tumblr and snapchat stay off.
        String amount = "25";
        String intra_sms = "1";
        String intra_voice = "1";
        String duration = "1";
        String facebook = "1";
        String twitter = "0";
        String instagram = "0";
        String yahoo = "0";
        String google_zone = "0";
        String viber = "0";
        String foursquare = "0";
        String wechat = "0";
        String tumblr = "0";
        String snapchat = "0";

        // The keyword match ignores case and turns on one extra site, so GOUNLI25V sets viber to
        // "1". A keyword that matches none of these, such as KEY_FACEBOOK, keeps only the Facebook
        // flag.
        if (keyword.equalsIgnoreCase(KEY_TWITTER)) {
            twitter = "1";
        } else if (keyword.equalsIgnoreCase(KEY_INSTAGRAM)) {
            instagram = "1";
        } else if (keyword.equalsIgnoreCase(KEY_YAHOO)) {
            yahoo = "1";
        } else if (keyword.equalsIgnoreCase(KEY_GOOGLE_ZONE)) {
            google_zone = "1";
        } else if (keyword.equalsIgnoreCase(KEY_VIBER)) {
            viber = "1";
        } else if (keyword.equalsIgnoreCase(KEY_FOURSQUARE)) {
            foursquare = "1";
        } else if (keyword.equalsIgnoreCase(KEY_WECHAT)) {
            wechat = "1";
        }

        // Every value is quoted, so every column, amount included, is stored as text.
        String query = "INSERT INTO " + TABLE_NAME + " (" + KEYWORD
                + ", " + AMOUNT
                + ", " + DURATION
                + ", " + DESCRIPTION
                + ", " + INTRA_UNLI_SMS
                + ", " + INTRA_UNLI_VOICE
                + ", " + UNLI_FB
                + ", " + UNLI_TWITTER
                + ", " + UNLI_INSTAGRAM
                + ", " + UNLI_YAHOO
                + ", " + UNLI_GOOGLE_ZONE
                + ", " + UNLI_VIBER
                + ", " + UNLI_FOURSQUARE
                + ", " + UNLI_TUMBLR
                + ", " + UNLI_SNAPCHAT
                + ", " + UNLI_WECHAT
                + ") VALUES ('" + keyword + "', '"
                + amount + "', '"
                + duration + "', '"
                + description + "', '"
                + intra_sms + "', '"
                + intra_voice + "', '"
                + facebook + "', '"
                + twitter + "', '"
                + instagram + "', '"
                + yahoo + "', '"
                + google_zone + "', '"
                + viber + "', '"
                + foursquare + "', '"
                + tumblr + "', '"
                + snapchat + "', '"
                + wechat + "');";
        // rawQuery is lazy; moving the cursor is what runs the insert
        Cursor c = db.rawQuery(query,null);
        c.moveToFirst();

        return c;
    }

    public void validate(SQLiteDatabase db) {
        Cursor c = db.rawQuery("select * from "+TABLE_NAME, null);

        if(c!=null && c.moveToFirst()) {
            while (!c.isAfterLast()){
                c.moveToNext();
            }
        }
        c.close();
    }

    /**
     * The class is inner rather than static, so onCreate can call prePopulateDatabase on the outer
     * instance.
     */
    public class Helper extends SQLiteOpenHelper {
        public Helper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file has just been created: the table is made first,
            // then seeded.
            db.execSQL(CREATE_DATABASE);
            prePopulateDatabase(db);
            validate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all rows, then onCreate recreates and reseeds the table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
