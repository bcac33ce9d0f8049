/*
 * Describes one promo: its keyword, integer price, duration, description and text, call and data
 * allowances. Allowances are strings in which "0" means none and "1" in an unlimited field means
 * unlimited. A promo is built from a JSON object (the bundled asset) or from a database Cursor,
 * and written back through getContentValues, which leaves out sites and id. Texts and calls each
 * use four fields, for Globe/TM or all networks and for bulk or unlimited. The private setters
 * write all four fields so that at most one is non-"0", and the getters read them in a fixed
 * order: intra bulk, intra unli, allnet bulk, allnet unli.
 */
package com.elbevio.globe.gosakto.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

public class Promo implements Serializable {

	private static final long serialVersionUID = -8656949315105043018L;

	/**
	 * Labels used for display. valueOfReadableName maps any label other than the first two,
	 * including null, to ALL_NET.
	 */
	public enum Network {
		NONE("None"), INTRA("Globe/TM"), ALL_NET("All Networks");
		public String readableName;
		Network(String ns){
			readableName = ns;
		}
		public static Network valueOfReadableName(String name){
			if(NONE.readableName.equals(name)) return NONE;
			if(INTRA.readableName.equals(name)) return INTRA;
			return ALL_NET;
		}
	}

	/**
	 * parse does not set id and getContentValues does not store it; only setId or direct
	 * assignment changes it.
	 */
	public int id;
	public String keyword, duration;
	public int amount;

	/**
	 * Unlimited fields hold "1" when set through setUnliCall, setUnliText or setUnliData.
	 */
	public String description, intra_bulk_sms, intra_unli_sms, intra_bulk_voice, intra_unli_voice, allnet_bulk_sms, allnet_unli_sms, allnet_bulk_voice, allnet_unli_voice, bulk_data, unli_data, sites;

	public int getId( ){
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getIntra_bulk_sms() {
		return intra_bulk_sms;
	}
	
	public void setIntra_bulk_sms(String intra_bulk_sms) {
		this.intra_bulk_sms = intra_bulk_sms;
	}
	
	public String getIntra_unli_sms() {
		return intra_unli_sms;
	}
	
	public void setIntra_unli_sms(String intra_unli_sms) {
		this.intra_unli_sms = intra_unli_sms;
	}
	
	public String getIntra_bulk_voice() {
		return intra_bulk_voice;
	}
	
	public void setIntra_bulk_voice(String intra_bulk_voice) {
		this.intra_bulk_voice = intra_bulk_voice;
	}
	
	public String getIntra_unli_voice() {
		return intra_unli_voice;
	}
	
	public void setIntra_unli_voice(String intra_unli_voice) {
		this.intra_unli_voice = intra_unli_voice;
	}
	
	public String getAllnet_bulk_sms() {
		return allnet_bulk_sms;
	}
	
	public void setAllnet_bulk_sms(String allnet_bulk_sms) {
		this.allnet_bulk_sms = allnet_bulk_sms;
	}
	
	public String getAllnet_unli_sms() {
		return allnet_unli_sms;
	}
	
	public void setAllnet_unli_sms(String allnet_unli_sms) {
		this.allnet_unli_sms = allnet_unli_sms;
	}
	
	public String getAllnet_bulk_voice() {
		return allnet_bulk_voice;
	}
	
	public void setAllnet_bulk_voice(String allnet_bulk_voice) {
		this.allnet_bulk_voice = allnet_bulk_voice;
	}
	
	public String getAllnet_unli_voice() {
		return allnet_unli_voice;
	}
	
	public void setAllnet_unli_voice(String allnet_unli_voice) {
		this.allnet_unli_voice = allnet_unli_voice;
	}
	
	public String getBulk_data() {
		return bulk_data;
	}
	
	public void setBulk_data(String bulk_data) {
		this.bulk_data = bulk_data;
	}
	
	public String getUnli_data() {
		return unli_data;
	}
	
	public void setUnli_data(String unli_data) {
		this.unli_data = unli_data;
	}
	
	public String getSites() {
		return sites;
	}
	
	public void setSites(String sites) {
		this.sites = sites;
	}
	
	public Promo(){
		// Every allowance starts at "0", so the getters report none until something is parsed or
		// set.
		keyword = duration = description = intra_bulk_sms = intra_unli_sms = intra_bulk_voice = intra_unli_voice = allnet_bulk_sms = allnet_unli_sms = allnet_bulk_voice = allnet_unli_voice = bulk_data = unli_data = "0";
		amount = 0;
		sites = "";
	}

	/**
	 * This constructor skips the defaults. parse(Cursor) assigns every field except id.
	 */
	public Promo(Cursor c){
		parse(c);
	}

	public Promo(JSONObject obj){
		parse(obj);
	}

	/**
	 * The cursor must be positioned on a row. A column the cursor lacks reads as "0" or 0, and
	 * sites is always empty because it is not stored.
	 */
	public void parse(Cursor c){
		keyword = getString(c,"keyword");
		duration = getString(c,"duration");
		amount = getInt(c,"amount");
		description = getString(c,"description");
		intra_bulk_sms =  getString(c,"intra_bulk_sms");
		intra_unli_sms =  getString(c,"intra_unli_sms");
		intra_bulk_voice = getString(c,"intra_bulk_voice");
		intra_unli_voice = getString(c,"intra_unli_voice");
		allnet_bulk_sms = getString(c,"allnet_bulk_sms");
		allnet_unli_sms = getString(c,"allnet_unli_sms");
		allnet_bulk_voice = getString(c,"allnet_bulk_voice");
		allnet_unli_voice = getString(c,"allnet_unli_voice");
		bulk_data = getString(c,"bulk_data");
		unli_data = getString(c,"unli_data");
		sites = "";
	}

	protected String getString(Cursor c, String col){
		// getColumnIndex returns -1 for a column the cursor lacks, which selects the "0" default.
		return c.getColumnIndex(col) > -1 ? c.getString(c.getColumnIndex(col)) : "0";
	}

	protected int getInt(Cursor c, String col){
		return c.getColumnIndex(col) > -1 ? c.getInt(c.getColumnIndex(col)) : 0;
	}

	public void parse(JSONObject obj){
		keyword = obj.optString("keyword");
		duration = obj.optString("duration");
		// Commas are stripped, the text is parsed as a double and truncated, e.g. "1,299.50"
		// becomes "1299.50" and then 1299. Anything unparsable sets amount to 0.
		String amountString = obj.optString("amount").replace(",","");
		try{amount = (int) Double.parseDouble(amountString);}catch(Exception e){ amount = 0 ;}
		description = obj.optString("description");
		intra_bulk_sms = obj.optString("intra_bulk_sms");
		intra_unli_sms = obj.optString("intra_unli_sms");
		intra_bulk_voice = obj.optString("intra_bulk_voice");
		intra_unli_voice = obj.optString("intra_unli_voice");
		allnet_bulk_sms = obj.optString("allnet_bulk_sms");
		allnet_unli_sms = obj.optString("allnet_unli_sms");
		allnet_bulk_voice = obj.optString("allnet_bulk_voice");
		allnet_unli_voice = obj.optString("allnet_unli_voice");
		bulk_data = obj.optString("bulk_data");
		unli_data = obj.optString("unli_data");
		sites = obj.optString("sites");
	}

	public String getName() {
		return keyword;
	}

	/**
	 * Intra fields win: any non-"0" intra voice field gives INTRA even if allnet fields are also
	 * set. NONE only when all four are "0"; e.g. with only allnet_bulk_voice "100" the result is
	 * ALL_NET.
	 */
	public Network getCallNetwork(){
		return intra_bulk_voice.equals("0") && intra_unli_voice.equals("0") ? (
				allnet_bulk_voice.equals("0") && allnet_unli_voice.equals("0") ? Network.NONE : Network.ALL_NET
				) : Network.INTRA;
	}

	public boolean isUnliCall(){
		return !intra_unli_voice.equals("0") || !allnet_unli_voice.equals("0");
	}

	public String getCallUnitWithNetwork(){
		// Same branch order as getCallNetwork; the no-calls case returns " min".
		return intra_bulk_voice.equals("0") && intra_unli_voice.equals("0") ? (
				allnet_bulk_voice.equals("0") && allnet_unli_voice.equals("0") ? " min" : "mins of calls to all networks"
				) : "mins of calls to Globe/TM";
	}

	/**
	 * Returns the first non-"0" field in fixed order; an unlimited field is returned raw,
	 * typically "1".
	 */
	public String getCallAmount(){
		return !intra_bulk_voice.equals("0") ? intra_bulk_voice : (
				!intra_unli_voice.equals("0") ? intra_unli_voice : (
						!allnet_bulk_voice.equals("0") ? allnet_bulk_voice : ( !allnet_unli_voice.equals("0") ? allnet_unli_voice : "0")
						)
				);
	}

	public String getCallAmountWithUnit(){
		// Example: intra_bulk_voice "30" gives "30 mins"; only allnet_unli_voice "1" gives
		// "Unlimited"; all four "0" gives "none".
		return !intra_bulk_voice.equals("0") ? intra_bulk_voice + " mins" : (
				!intra_unli_voice.equals("0") ? "Unlimited" : (
						!allnet_bulk_voice.equals("0") ? allnet_bulk_voice + " mins" : ( !allnet_unli_voice.equals("0") ? "Unlimited" : "none")
						)
				);
	}

	public String getCallAmountWithUnitShort(){
		return !intra_bulk_voice.equals("0") ? intra_bulk_voice + " mins" : (
				!intra_unli_voice.equals("0") ? "Unli" : (
						!allnet_bulk_voice.equals("0") ? allnet_bulk_voice + " mins" : ( !allnet_unli_voice.equals("0") ? "Unli" : "none")
						)
				);
	}

	public void setNoCall(){
		// With NONE neither network branch matches, so all four fields become "0" and the empty
		// value is never stored.
		setCallAmount(Network.NONE, false, "");
	}

	public void setUnliCall(Network n){
		setCallAmount(n, true, "1");
	}

	public void setBulkCall(Network n, String amount){
		setCallAmount(n, false, amount);
	}

	/**
	 * Writes all four fields, which clears any earlier call allowance. Only the field matching
	 * both network and unli receives val; e.g. setBulkCall(INTRA, "50") leaves intra_bulk_voice
	 * "50" and the rest "0".
	 */
	private void setCallAmount(Network n, boolean unli, String val){
		intra_bulk_voice = (n == Network.INTRA ? ( !unli ? val : "0") : "0");
		intra_unli_voice = (n == Network.INTRA ? ( unli ? val : "0") : "0");
		allnet_bulk_voice = (n == Network.ALL_NET ? ( !unli ? val : "0") : "0");
		allnet_unli_voice = (n == Network.ALL_NET ? ( unli ? val : "0") : "0");
	}

	/**
	 * Text counterpart of getCallNetwork, with the same precedence of intra over allnet.
	 */
	public Network getTextNetwork(){
		return intra_bulk_sms.equals("0") && intra_unli_sms.equals("0") ? (
				allnet_bulk_sms.equals("0") && allnet_unli_sms.equals("0") ? Network.NONE : Network.ALL_NET
				) : Network.INTRA;
	}

	public boolean isUnliText(){
		return !intra_unli_sms.equals("0") || !allnet_unli_sms.equals("0");
	}

	public String getTextUnitWithNetwork(){
		return intra_bulk_sms.equals("0") && intra_unli_sms.equals("0") ? (
				allnet_bulk_sms.equals("0") && allnet_unli_sms.equals("0") ? " text" : "texts to all networks"
				) : "texts to Globe/TM";
	}

	public String getTextAmount(){
		return !intra_bulk_sms.equals("0") ? intra_bulk_sms : (
				!intra_unli_sms.equals("0") ? intra_unli_sms : (
						!allnet_bulk_sms.equals("0") ? allnet_bulk_sms : ( !allnet_unli_sms.equals("0") ? allnet_unli_sms : "0")
						)
				);
	}

	public String getTextAmountWithUnit(){
		// Example: allnet_bulk_sms "100" with both intra fields "0" gives "100 texts".
		return !intra_bulk_sms.equals("0") ? intra_bulk_sms + " texts" : (
				!intra_unli_sms.equals("0") ? "Unlimited" : (
						!allnet_bulk_sms.equals("0") ? allnet_bulk_sms + " texts" : ( !allnet_unli_sms.equals("0") ? "Unlimited" : "none")
						)
				);
	}

	public String getTextAmountWithUnitShort(){
		return !intra_bulk_sms.equals("0") ? intra_bulk_sms + " texts" : (
				!intra_unli_sms.equals("0") ? "Unli" : (
						!allnet_bulk_sms.equals("0") ? allnet_bulk_sms + " texts" : ( !allnet_unli_sms.equals("0") ? "Unli" : "none")
						)
				);
	}

	public void setNoText(){
		setTextAmount(Network.NONE, false, "");
	}

	public void setUnliText(Network n){
		setTextAmount(n, true, "1");
	}

	public void setBulkText(Network n, String amount){
		setTextAmount(n, false, amount);
	}

	/**
	 * Text counterpart of setCallAmount; every call resets all four sms fields.
	 */
	private void setTextAmount(Network n, boolean unli, String val){
		intra_bulk_sms = (n == Network.INTRA ? ( !unli ? val : "0") : "0");
		intra_unli_sms = (n == Network.INTRA ? ( unli ? val : "0") : "0");
		allnet_bulk_sms = (n == Network.ALL_NET ? ( !unli ? val : "0") : "0");
		allnet_unli_sms = (n == Network.ALL_NET ? ( unli ? val : "0") : "0");
	}

	public void setNoData(){
		unli_data = bulk_data = "0";
	}

	public void setBulkData(String val){
		setDataAmount(false, val);
	}

	public void setUnliData(){
		setDataAmount(true, "1");
	}

	/**
	 * Exactly one of the two data fields carries val and the other becomes "0"; e.g.
	 * setBulkData("500") sets bulk_data "500" and unli_data "0".
	 */
	public void setDataAmount(boolean unli, String val){
		unli_data = unli ? val : "0";
		bulk_data = unli ? "0" : val;
	}

	public String getDataAmount(){
		// An unli_data of "1" reads as "Unlimited", and any other non-"0" unli value is returned
		// as is. The bulk value comes back without a unit.
		return  !unli_data.equals("0") ? (unli_data.equals("1") ? "Unlimited" : unli_data) :
			(!bulk_data.equals("0") ? bulk_data : "0");
	}

	public String getDataAmountWithUnit(){
		// Bulk data gets an "MB" suffix, e.g. "500" becomes "500MB"; no data at all gives "none".
		return  !unli_data.equals("0") ? (unli_data.equals("1") ? "Unlimited" : unli_data) :
			(!bulk_data.equals("0") ? bulk_data + "MB" : "none");
	}

	public String getDataAmountWithUnitShort(){
		return  !unli_data.equals("0") ? (unli_data.equals("1") ? "Unli" : unli_data) :
			(!bulk_data.equals("0") ? bulk_data + "MB" : "none");
	}

	/**
	 * Keys match the column names read by parse(Cursor), so a saved promo reloads with the same
	 * values apart from id and sites.
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();

		cv.put("keyword", keyword);
		cv.put("duration", duration);
		cv.put("amount", amount);
		cv.put("description", description);
		cv.put("intra_bulk_sms", intra_bulk_sms);
		cv.put("intra_unli_sms", intra_unli_sms);
		cv.put("intra_bulk_voice", intra_bulk_voice);
		cv.put("intra_unli_voice", intra_unli_voice);
		cv.put("allnet_bulk_sms", allnet_bulk_sms);
		cv.put("allnet_unli_sms", allnet_unli_sms);
		cv.put("allnet_bulk_voice", allnet_bulk_voice);
		cv.put("allnet_unli_voice", allnet_unli_voice);
		cv.put("bulk_data", bulk_data);
		cv.put("unli_data", unli_data);

		// sites are not saved to the DB

		return cv;
	}

	public void setSiteValue(String _sites){
		sites = _sites;
	}
}
