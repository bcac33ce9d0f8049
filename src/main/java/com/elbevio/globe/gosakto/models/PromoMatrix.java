/*
 * Keeps a local SQLite table of promos and answers the queries that let a user assemble a bundle
 * one allowance at a time. getInstance hands out one shared object and calls open(), and every
 * method uses the database field that open() sets. The inner Helper creates the table, and on a
 * version change it drops and recreates the table, so stored rows are lost. Writes are matched on
 * the keyword column and can be grouped with the transaction wrappers. Each denomination method
 * runs two distinct-value queries, one on a bulk column and one on its unli partner, filters them
 * by the other allowances of the Promo being built, and merges the rows into display strings.
 */
package com.elbevio.globe.gosakto.models;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.base.BaseLibObject;

import java.util.ArrayList;
import java.util.List;

public class PromoMatrix extends BaseLibObject {
	/**
	 * Preference key under which the Helper constructor stores VERSION; getInstance compares the
	 * stored value with VERSION to decide whether to rebuild the instance.
	 */
	public static final String DB_VERSION 			= "database_version";
	
	public static final String ID                   = "_id";
	public static final String KEYWORD              = "keyword";
	public static final String DURATION             = "duration";
	public static final String INTRA_BULK_SMS       = "intra_bulk_sms";
	public static final String INTRA_UNLI_SMS       = "intra_unli_sms";
	public static final String INTRA_BULK_VOICE     = "intra_bulk_voice";
	public static final String INTRA_UNLI_VOICE     = "intra_unli_voice";
	public static final String ALLNET_BULK_SMS      = "allnet_bulk_sms";
	public static final String ALLNET_UNLI_SMS      = "allnet_unli_sms";
	public static final String ALLNET_BULK_VOICE    = "allnet_bulk_voice";
	public static final String ALLNET_UNLI_VOICE    = "allnet_unli_voice";
	public static final String BULK_DATA            = "bulk_data";
	public static final String UNLI_DATA            = "unli_data";
	public static final String DESCRIPTION          = "description";
	public static final String AMOUNT               = "amount";
	public static final String SITES                = "sites";
	
	/**
	 * Labels and suffixes joined onto raw column values for display, e.g. "50" + UNIT_BULK_SMS
	 * gives "50 texts"; UNIT_BULK_DATA has no leading space, so bulk data shows as "50MB".
	 */
	public static final String UNIT_AMOUNT                  = "P";
	public static final String UNIT_DURATION_SINGULAR       = " day";
	public static final String UNIT_DURATION_PLURAL         = " days";
	public static final String UNIT_BULK_SMS                = " texts";
	public static final String UNIT_UNLI_SMS                = "Unlimited";
	public static final String UNIT_UNLI_SMS_SHORT          = "Unli";
	public static final String UNIT_BULK_CALL               = " mins";
	public static final String UNIT_UNLI_CALL               = "Unlimited";
	public static final String UNIT_UNLI_CALL_SHORT         = "Unli";
	public static final String UNIT_NO_SMS                  = " text";
	public static final String UNIT_NO_CALL                 = " min";
	public static final String UNIT_UNLI_DATA               = "Unlimited";
	public static final String UNIT_UNLI_DATA_SHORT         = "Unli";
	public static final String UNIT_BULK_DATA               = "MB";

	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade, which discards all promo rows, and makes
	 * getInstance replace its cached instance once.
	 */
	public static final int VERSION = 4;
	private static final String DATABASE_NAME = "promoMatrix";

	/**
	 * Names the fifteen columns of the promos table in the order CREATE_DATABASE defines them;
	 * SITES is not among them.
	 */
	public static String[] COLUMNS = { ID, KEYWORD, DURATION, AMOUNT,
		DESCRIPTION, INTRA_BULK_SMS, INTRA_UNLI_SMS, INTRA_BULK_VOICE,
		INTRA_UNLI_VOICE, ALLNET_BULK_SMS, ALLNET_UNLI_SMS,
		ALLNET_BULK_VOICE, ALLNET_UNLI_VOICE, BULK_DATA, UNLI_DATA };

	private static final String TABLE_PROMOS = "promos";

	/**
	 * Every allowance column is text, so the queries below wrap it in cast(... as integer) to sort
	 * numerically. Amount is the only integer column, which lets the budget query compare its
	 * bound string numerically. The queries treat 0 as "none", and the data query treats 1 in an
	 * unli column as unlimited.
	 */
	public static final String CREATE_DATABASE =
		"create table " + TABLE_PROMOS + "(" +
		ID                  + " integer primary key autoincrement, " +
		KEYWORD             + " text not null, " +
		DURATION            + " text not null, " +
		AMOUNT              + " integer not null, " +
		DESCRIPTION         + " text not null, " +
		INTRA_BULK_SMS      + " text not null, " +
		INTRA_UNLI_SMS      + " text not null, " +
		INTRA_BULK_VOICE    + " text not null, " +
		INTRA_UNLI_VOICE    + " text not null, " +
		ALLNET_BULK_SMS     + " text not null, " +
		ALLNET_UNLI_SMS     + " text not null, " +
		ALLNET_BULK_VOICE   + " text not null, " +
		ALLNET_UNLI_VOICE   + " text not null, " +
		BULK_DATA           + " text not null, " +
		UNLI_DATA           + " text not null);";

	private static PromoMatrix instance;

	/**
	 * Rebuilds the instance when none exists or when the stored version differs from VERSION. The
	 * Helper constructor writes VERSION, so after one rebuild later calls reuse the same object.
	 * open() runs on every call, so a closed instance is reopened.
	 */
	public static PromoMatrix getInstance(Context context) {
		if (
				null == instance ||
				App.readPrefInt(DB_VERSION) != PromoMatrix.VERSION
		) {
			instance = new PromoMatrix(context);
		}

		instance.setTag(instance.getClass().getSimpleName());
		instance.open();
		
		return instance;
	}

	private SQLiteDatabase database;
	private Helper helper;

	/**
	 * Only the helper is created here; database stays null until open() runs, so calling any query
	 * first fails.
	 */
	public PromoMatrix(Context context) {
		this.helper = new PromoMatrix.Helper(context);
	}
	
	/**
	 * Drops and recreates the table instead of deleting rows, which removes every promo and also
	 * restarts the autoincrement ids.
	 */
	public void clearAllPromos(){
		
		String clearTable = "DROP TABLE IF EXISTS " + TABLE_PROMOS;
		this.database.execSQL(clearTable);
		this.database.execSQL(CREATE_DATABASE);
		
	}

	/**
	 * Closes the helper's database; the next getInstance call opens it again.
	 */
	public void close() {
		this.helper.close();
	}

	public void open() {
		this.database = this.helper.getWritableDatabase();
	}
	
	/**
	 * Rewrites every row whose keyword equals p.keyword with p's values; if no row matches,
	 * nothing changes and nothing is inserted.
	 */
	public void updatePromo(Promo p){
		this.database.update(
				TABLE_PROMOS,
				p.getContentValues(),
				KEYWORD + " = ?",
				new String[] { 
						p.keyword
				});
	}
	
	/**
	 * The keyword is the matching key: zero rows found means insert, otherwise every row with that
	 * keyword is updated.
	 */
	public void saveOrUpdatePromo(Promo p){
		
		Cursor cursor = database.rawQuery(
				"select " + KEYWORD + " from " + TABLE_PROMOS + 
				" where " + KEYWORD + " = ?", new String[] { p.keyword });
		
		// The cursor only counts matches for the keyword; it is closed after either branch.
		if(cursor.getCount() == 0){
			database.insert(TABLE_PROMOS, null, p.getContentValues());
		} else {
			updatePromo(p);
		}
		cursor.close();

	}

	/**
	 * Inserts without checking for an existing keyword, and the schema has no unique constraint on
	 * keyword, so repeated calls add duplicate rows.
	 */
	public void savePromo(Promo p) {
		database.insert(TABLE_PROMOS, null, p.getContentValues());
	}
	
	/**
	 * Call order is beginTransaction, the writes, setTransactionSuccessful, then endTransaction;
	 * an Android transaction ended without being marked successful is rolled back.
	 */
	public void beingTransaction(){
		database.beginTransaction();
	}
	
	public void endTransaction(){
		database.endTransaction();
	}
	
	public void setTransactionSuccessful(){
		database.setTransactionSuccessful();
	}

	/**
	 * Builds a Promo from the first row that matches the keyword and returns null when no row
	 * matches.
	 */
	public Promo getPromoByKeyword(String keyword) {
		procedure("Currently getting keyword from PromoMatrix");
		data("Received keyword as argument: " + keyword);
		Promo promo = null;
		data(
				"select * from " + TABLE_PROMOS +
				" where " + KEYWORD +
				" = '" + keyword + "'"
		);
		Cursor cursor = database.rawQuery(
				"select * from " + TABLE_PROMOS + 
				" where " + KEYWORD +
				" = ?", new String[] { keyword }
		);

		if (null != cursor && cursor.moveToFirst())
			promo = new Promo(cursor);
		else
			promo = null;
		cursor.close();

		return promo;
	}
	
	/**
	 * Returns a cursor already placed on the first matching row, which the caller must close, or
	 * null when no row matches.
	 */
	public Cursor getCursorByKeyword(String keyword){
		Cursor cursor = database.rawQuery(
				"select * from " + TABLE_PROMOS + 
				" where " + KEYWORD +
				" = ?", new String[] { keyword }
		);
		
		if(null != cursor && cursor.moveToFirst())
			return cursor;
		else
			return null;
		
	}

	/**
	 * The budget is bound as text, but SQLite gives it numeric affinity against the integer amount
	 * column, so the comparison is numeric. For budget "100" and amounts 10, 50, 100, 150, the
	 * rows come back as 50 then 10, with at most ten rows.
	 */
	public Cursor getSwakSaBudgetPromos(String budget) {
		Cursor cursor = database.rawQuery(
				"select * from " + TABLE_PROMOS + 
				" where " + AMOUNT +
				" < ?" +
				" order by " + AMOUNT + " desc limit 10", new String[] { budget }
		);
		return cursor;
	}

	/**
	 * Copies the budget rows into an array in the same descending-amount order and closes the
	 * cursor; no matches gives an empty array.
	 */
	public Promo[] getSwakSaBudgetPromoArray(String budget) {
		Cursor promoCursor = getSwakSaBudgetPromos(budget);
		int promoCount = promoCursor.getCount();
		Promo[] promoArray = new Promo[promoCount];
		promoCursor.moveToFirst();
		for (int x = 0; x < promoCount; x++) {
			promoArray[x] = new Promo(promoCursor);
			promoCursor.moveToNext();
		}
		promoCursor.close();
		return promoArray;
	}
	
	/**
	 * Unlike getCallWhereClause, this always pins all four voice columns to p's values, so a promo
	 * with no calls limits results to rows that also have none.
	 */
	private String getCallWhereClauseForNoCall(Promo p){
		
		String whereClause = "";
		
		whereClause += " and " + INTRA_UNLI_VOICE + " = " +
						sqlLiteral(p.intra_unli_voice);
		whereClause += " and " + INTRA_BULK_VOICE + " = " + 
						sqlLiteral(p.intra_bulk_voice);
		whereClause += " and " + ALLNET_BULK_VOICE + " = " +
						sqlLiteral(p.allnet_bulk_voice);
		whereClause += " and " + ALLNET_UNLI_VOICE + " = " + 
						sqlLiteral(p.allnet_unli_voice);
		
		return whereClause;
		
	}
	
	/**
	 * Text counterpart of the method above: all four SMS columns are always pinned to p's current
	 * values.
	 */
	private String getTextWhereClauseForNoText(Promo p){
		
		String whereClause = "";
		
		whereClause += " and " + INTRA_UNLI_SMS + " = " +
						sqlLiteral(p.intra_unli_sms);
		whereClause += " and " + INTRA_BULK_SMS + " = " +
						sqlLiteral(p.intra_bulk_sms);
		whereClause += " and " + ALLNET_BULK_SMS + " = " + 
						sqlLiteral(p.allnet_bulk_sms);
		whereClause += " and " + ALLNET_UNLI_SMS + " = " + 
						sqlLiteral(p.allnet_unli_sms);
		
		return whereClause;
		
	}
	
	/**
	 * Adds the voice filters only when the call amount is not "0", so before calls are chosen
	 * every call option is allowed.
	 */
	private String getCallWhereClause(Promo p){
		
		String whereClause = "";
		
		if(!p.getCallAmount().equals("0")){
			whereClause += " and " + INTRA_UNLI_VOICE + " = " + sqlLiteral(p.intra_unli_voice);
			whereClause += " and " + INTRA_BULK_VOICE + " = " + sqlLiteral(p.intra_bulk_voice);
			whereClause += " and " + ALLNET_BULK_VOICE + " = " + sqlLiteral(p.allnet_bulk_voice);
			whereClause += " and " + ALLNET_UNLI_VOICE + " = " + sqlLiteral(p.allnet_unli_voice);
		}
		
		return whereClause;
		
	}
	
	private String getTextWhereClause(Promo p){
		
		String whereClause = "";
		
		if(!p.getTextAmount().equals("0")){
			whereClause += " and " + INTRA_UNLI_SMS + " = " + sqlLiteral(p.intra_unli_sms);
			whereClause += " and " + INTRA_BULK_SMS + " = " + sqlLiteral(p.intra_bulk_sms);
			whereClause += " and " + ALLNET_BULK_SMS + " = " + sqlLiteral(p.allnet_bulk_sms);
			whereClause += " and " + ALLNET_UNLI_SMS + " = " + sqlLiteral(p.allnet_unli_sms);
		}
		
		return whereClause;
		
	}
	
	/**
	 * Data filter for the text and call queries, added only when a data amount has been chosen.
	 */
	private String getDataWhereClause(Promo p){
		
		String whereClause = "";
		
		if(!p.getDataAmount().equals("0")){
			whereClause += " and " + BULK_DATA + " = " + sqlLiteral(p.bulk_data);
			whereClause += " and " + UNLI_DATA + " = " + sqlLiteral(p.unli_data);
		}
		
		return whereClause;
		
	}
	
	/**
	 * Returns the bulk values with the MB suffix in numeric order, followed by the unli values
	 * with "1" shown as Unlimited. For example, bulk rows 50 and 500 and one unli row "1" give
	 * ["50MB", "500MB", "Unlimited"].
	 */
	public String[] getDataDenominations(Promo p){
		
		
		String query;
		
		Log.d("CALL AMOUNT ", p.getCallAmount() + ", " + p.getTextAmount());
		
		String columnName = BULK_DATA;
		
		// The three branches differ only in which bulk values the query excludes: 0 in every case,
		// plus 20, 30 and 100 in the first branch, and 30 and 100 in the last.
		if(p.getCallAmount() == "0" && p.getTextAmount() == "0")
			query = "select distinct " + columnName + " from " + TABLE_PROMOS + " where " + columnName + " <> 0 AND " + columnName + " <> 20 AND " + columnName + " <> 30 AND " + columnName + " <> 100";
		else if("1".equalsIgnoreCase(p.allnet_unli_sms) && "1".equalsIgnoreCase(p.intra_unli_voice))
			query = "select distinct " + columnName + " from " + TABLE_PROMOS + " where " + columnName + " <> 0";
		else
			query = "select distinct " + columnName + " from " + TABLE_PROMOS + " where " + columnName + " <> 0 AND " + columnName + " <> 30 AND " + columnName + " <> 100";
		
		// The bulk query uses the always-pinned text and call filters, while the unli query below
		// adds them only when those amounts are non-zero.
		query += getTextWhereClauseForNoText(p);
		query += getCallWhereClauseForNoCall(p);
		
		query += " order by cast(" + columnName + " as integer)";
		
		procedure("Getting bulk data denominations");
		data("QUERY: " + query);
		
		Cursor bulkDataDenominationsCursor = this.database.rawQuery(query, null);
		bulkDataDenominationsCursor.moveToFirst();
		
		columnName = UNLI_DATA;
		
		query = "select distinct " + columnName + " from " + TABLE_PROMOS + " where " + columnName + " <> 0";
		query += getTextWhereClause(p);
		query += getCallWhereClause(p);
		query += " order by cast(" + columnName + " as integer)";
		
		procedure("Getting unli data denominations");
		data("QUERY: " + query);
		
		Cursor unliDataDenominationsCursor = this.database.rawQuery(query, null);
		unliDataDenominationsCursor.moveToFirst();
		
		int bulkDataCount = bulkDataDenominationsCursor.getCount();
		int unliDataCount = unliDataDenominationsCursor.getCount();
		
		String[] dataDenominations = new String[bulkDataCount + unliDataCount];
		
		int x;
		for(x = 0; x < bulkDataCount; x++){
			dataDenominations[x] = bulkDataDenominationsCursor.getString(0) + UNIT_BULK_DATA;
			bulkDataDenominationsCursor.moveToNext();
		}
		
		// x continues from the end of the bulk entries, so the unli entries fill the rest of the
		// array.
		for(; x < (bulkDataCount + unliDataCount); x++){
			dataDenominations[x] = unliDataDenominationsCursor.getString(0);
			dataDenominations[x] = dataDenominations[x].equals("1") ? UNIT_UNLI_DATA : dataDenominations[x];
			unliDataDenominationsCursor.moveToNext();
		}
		bulkDataDenominationsCursor.close();
		unliDataDenominationsCursor.close();
		
		return dataDenominations;
		
	}
	
	/**
	 * Returns null when n is null and an empty array for NONE. Otherwise it picks the intra or
	 * allnet columns, limits rows by the chosen calls and, unless the data amount is "30" or
	 * "100", by the chosen data.
	 */
	public String[] getTextDenominations(Promo.Network n, Promo p){
		
		String[] textDenominations = null;
		
		if(n != null){
			if(n == Promo.Network.NONE){
				textDenominations = new String[0];
			} else {

				String query;
				String columnName;
				
				if(n == Promo.Network.INTRA){
					
					columnName = INTRA_BULK_SMS;
					
				} else {
					
					columnName = ALLNET_BULK_SMS;
					
				}
				
				// Both text queries get the same call and data filters, so the bulk and unli
				// options stay consistent with the rest of the bundle.
				query = "select distinct " + columnName + " from " + TABLE_PROMOS + " where " + columnName + " <> 0";
				query += getCallWhereClause(p);
				if(!p.getDataAmount().equalsIgnoreCase("30") && !p.getDataAmount().equalsIgnoreCase("100"))
					query += getDataWhereClause(p);
				query += " order by cast(" + columnName + " as integer)";
				
				procedure("Getting bulk text denominations");
				data(query);
				
				Cursor bulkCursor = this.database.rawQuery(query, null);
				bulkCursor.moveToFirst();
				
				if(n == Promo.Network.INTRA){
					
					columnName = INTRA_UNLI_SMS;
					
				} else {
					
					columnName = ALLNET_UNLI_SMS;
					
				}
				
				query = "select distinct " + columnName + " from " + TABLE_PROMOS + " where " + columnName + " <> 0";
				query += getCallWhereClause(p);
				if(!p.getDataAmount().equalsIgnoreCase("30") && !p.getDataAmount().equalsIgnoreCase("100"))
					query += getDataWhereClause(p);
				query += " order by cast(" + columnName + " as integer)";
				
				procedure("Getting unli text denominations");
				data(query);
				
				Cursor unliCursor = this.database.rawQuery(query, null);
				unliCursor.moveToFirst();
				
				int bulkCount = bulkCursor.getCount();
				int unliCount = unliCursor.getCount();
				
				// Any number of distinct unli values gives the one unli entry.
				textDenominations = new String[bulkCount + (unliCount > 0 ? 1 : 0)];
				
				int x;
				for(x = 0; x < bulkCount; x++){
					textDenominations[x] = bulkCursor.getString(0) + UNIT_BULK_SMS;
					bulkCursor.moveToNext();
				}
				
				// x equals bulkCount here, which is the extra slot the array holds for the unli
				// entry. For example, bulk rows 100 and 50 sort numerically and give ["50 texts",
				// "100 texts", "Unlimited"].
				if(unliCount > 0)
					textDenominations[x] = UNIT_UNLI_SMS;
				bulkCursor.close();
				unliCursor.close();
				
			}
		}
		
		return textDenominations;
		
	}
	
	/**
	 * Call counterpart of getTextDenominations: null network gives null, NONE gives an empty
	 * array, and the rows are filtered by the chosen texts and by data unless the data amount is
	 * "30" or "100".
	 */
	public String[] getCallDenominations(Promo.Network n, Promo p){
		
		String[] callDenominations = null;
		
		if(n != null){
			if(n == Promo.Network.NONE){
				callDenominations = new String[0];
			} else {

				String query;
				String columnName;
				
				if(n == Promo.Network.INTRA){
					
					columnName = INTRA_BULK_VOICE;
					
				} else {
					
					columnName = ALLNET_BULK_VOICE;
					
				}
				
				query = "select distinct " + columnName + " from " + TABLE_PROMOS + " where " + columnName + " <> 0";
				query += getTextWhereClause(p);
				if(!p.getDataAmount().equalsIgnoreCase("30") && !p.getDataAmount().equalsIgnoreCase("100"))
					query += getDataWhereClause(p);
				query += " order by cast(" + columnName + " as integer)";
				
				procedure("Getting bulk call denominations");
				data("QUERY: " + query);
				
				Cursor bulkCursor = this.database.rawQuery(query, null);
				bulkCursor.moveToFirst();
				
				if(n == Promo.Network.INTRA){
					
					columnName = INTRA_UNLI_VOICE;
					
				} else {
					
					columnName = ALLNET_UNLI_VOICE;
					
				}
				
				query = "select distinct " + columnName + " from " + TABLE_PROMOS + " where " + columnName + " <> 0";
				query += getTextWhereClause(p);
				if(!p.getDataAmount().equalsIgnoreCase("30") && !p.getDataAmount().equalsIgnoreCase("100"))
					query += getDataWhereClause(p);
				query += " order by cast(" + columnName + " as integer)";
				
				procedure("Getting unli call denominations");
				data("QUERY: " + query);
				
				Cursor unliCursor = this.database.rawQuery(query, null);
				unliCursor.moveToFirst();
				
				int bulkCount = bulkCursor.getCount();
				int unliCount = unliCursor.getCount();
				
				// As with texts, the unli call rows become at most one Unlimited entry after the
				// bulk minute entries, e.g. ["100 mins", "Unlimited"].
				callDenominations = new String[bulkCount + (unliCount > 0 ? 1 : 0)];
				
				int x;
				for(x = 0; x < bulkCount; x++){
					callDenominations[x] = bulkCursor.getString(0) + UNIT_BULK_CALL;
					bulkCursor.moveToNext();
				}
				
				if(unliCount > 0)
					callDenominations[x] = UNIT_UNLI_CALL;
				bulkCursor.close();
				unliCursor.close();
				
			}
		}
		
		return callDenominations;
		
	}
	
	/**
	 * Pins all ten allowance columns to promoCopy's values, so only promos with exactly that
	 * bundle are returned, one per distinct duration, in numeric duration order.
	 */
	public List<Promo> getDurationOfPromo(Promo promoCopy){
		
		String query = "select * from "+ TABLE_PROMOS + " where ";
		
		query = appendWhereEqualsClause(query, ALLNET_BULK_SMS, promoCopy.allnet_bulk_sms) + "and ";
		query = appendWhereEqualsClause(query, ALLNET_BULK_VOICE, promoCopy.allnet_bulk_voice) + "and ";
		query = appendWhereEqualsClause(query, ALLNET_UNLI_SMS, promoCopy.allnet_unli_sms) + "and ";
		query = appendWhereEqualsClause(query, ALLNET_UNLI_VOICE, promoCopy.allnet_unli_voice) + "and ";
		query = appendWhereEqualsClause(query, INTRA_BULK_SMS, promoCopy.intra_bulk_sms) + "and ";
		query = appendWhereEqualsClause(query, INTRA_BULK_VOICE, promoCopy.intra_bulk_voice) + "and ";
		query = appendWhereEqualsClause(query, INTRA_UNLI_SMS, promoCopy.intra_unli_sms) + "and ";
		query = appendWhereEqualsClause(query, INTRA_UNLI_VOICE, promoCopy.intra_unli_voice) + "and ";
		query = appendWhereEqualsClause(query, BULK_DATA, promoCopy.bulk_data) + "and ";
		query = appendWhereEqualsClause(query, UNLI_DATA, promoCopy.unli_data);
		
		// appendWhereClause ends each condition with a space, which is what keeps "and " and
		// "group by" apart from the quoted values.
		query += "group by " + DURATION + " order by cast(" + DURATION + " as integer)";
		
		Cursor cursor = this.database.rawQuery(query, null);
		cursor.moveToFirst();
		
		int cursorCount = cursor.getCount();
		
		List<Promo> candidatePromos = new ArrayList<Promo>(cursorCount);
		
		for(int x = 0; x < cursorCount; x++){
			candidatePromos.add(new Promo(cursor));
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return candidatePromos;
		
	}
	
	private String appendWhereEqualsClause(String query, String columnName, String data){
		return appendWhereClause(query, columnName, "=", data);
	}
	
	/**
	 * Adds "column op 'value' " to the query, escaping the value through sqlLiteral.
	 */
	private String appendWhereClause(String query, String columnName, String clause, String data){
		return query + columnName + " " + clause + " " + sqlLiteral(data) + " ";
	}
	
	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any quote inside it;
	 * String.valueOf turns a null field into the text null.
	 */
	private static String sqlLiteral(Object value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * An inner class, so onCreate can call the enclosing object's procedure and data methods. Its
	 * constructor records VERSION in preferences before any database is opened.
	 */
	public class Helper extends SQLiteOpenHelper {
		public Helper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
			App.writePref(DB_VERSION, PromoMatrix.VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			procedure("Creating database");
			data(CREATE_DATABASE);
			db.execSQL(CREATE_DATABASE);
		}

		/**
		 * Discards every stored promo on any version change; rows have to be saved again
		 * afterwards.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMOS);
			onCreate(db);
		}
	}
}
