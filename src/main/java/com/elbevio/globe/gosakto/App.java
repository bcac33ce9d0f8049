package com.elbevio.globe.gosakto;

import com.elbevio.globe.gosakto.base.BaseApplication;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class App extends BaseApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Keeps only the last ten characters and prefixes "0", so "+639171234567" becomes
	 * "09171234567"; inputs shorter than ten characters are returned unchanged, and a null input
	 * throws.
	 */
	public static String formatMobileNumber(String mobileNumber) {
		if (mobileNumber.length() >= 10) {
			mobileNumber = "0"
					+ mobileNumber.substring(mobileNumber.length() - 10,
							mobileNumber.length());
		}
		return mobileNumber;
	}
	
	public static String formatStringToParseableInt(String price) {
		String toRemove = "";
		// Only one trailing-zero suffix is chosen, longest first, so "P1,500.00" strips ".00"
		// rather than ".0"; any other decimal part such as ".50" is left in place.
		if (price.endsWith(".0000")) {
			toRemove = ".0000";
		} else if (price.endsWith(".00")) {
			toRemove = ".00";
		} else if (price.endsWith(".0")) {
			toRemove = ".0";
		}
		// replace removes every occurrence, not just the suffix, and with no match toRemove is
		// empty, which leaves the string as it is.
		price = price.replace(toRemove, "").replace("P", "").replace(",", "");
		return price;
	}
	
	/**
	 * Both prices must reduce to whole numbers, or Integer.parseInt throws NumberFormatException;
	 * "P1,200.00" plus "P300" gives "P1,500.00".
	 */
	public static String computeTotalCost(String firstPrice, String secondPrice) {
		firstPrice = App.formatStringToParseableInt(firstPrice);
		secondPrice = App.formatStringToParseableInt(secondPrice);
		
		int i1 = Integer.parseInt(firstPrice);
		int i2 = Integer.parseInt(secondPrice);
		int additionResult = i1 + i2;
		
		return formatPrice(additionResult);
	}
	
	// subtract two prices
	public static String computeDiscountedCost(String productPrice,
			String discountedPrice) {
		productPrice = App.formatStringToParseableInt(productPrice);
		discountedPrice = App.formatStringToParseableInt(discountedPrice);
		
		int i1 = Integer.parseInt(productPrice);
		int i2 = Integer.parseInt(discountedPrice);
		// Negative results still format, e.g. "P100" minus "P250" gives "P-150.00".
		int subResult = i1 - i2;
		
		return formatPrice(subResult);
	}
	
	// Formats double to price
	public static String formatPrice(double price) {
		String productPrice;
		// Zero is special-cased because the "#,###.00" pattern would give ".00" with no leading
		// digit.
		if (price == 0) {
			productPrice = "P0.00";
		} else {
			DecimalFormat formatter = new DecimalFormat("#,###.00");
			productPrice = "P" + formatter.format(price);
		}
		return productPrice;
	}
	
	// Formats integer to price
	public static String formatPrice(int price) {
		String productPrice;
		if (price == 0) {
			productPrice = "P0.00";
		} else {
			// Goes through the text form to get a double; the result equals (double) price.
			double promoPriceDouble = Double.parseDouble(Integer
					.toString(price));
			DecimalFormat formatter = new DecimalFormat("#,###.00");
			productPrice = "P" + formatter.format(promoPriceDouble);
		}
		return productPrice;
	}
	
	/**
	 * Whole amounts take the int path and fractional amounts the double path, so both end up with
	 * two decimals, e.g. "P12.5" becomes "P12.50".
	 */
	public static String formatPriceFromStringResource(String price) {
		price = App.formatStringToParseableInt(price);
		
		// we need to know if we have decimal places
		// if we encounter a NumberFormatException we meet the requirement
		// if we don't encounter the exception,
		// it follows through the execution, only having one issue, the decimal
		// values are removed,
		// so we make use of double and let the format price handle it for us
		int i = 0;
		try {
			i = Integer.parseInt(price);
		} catch (NumberFormatException e) {
			double d = Double.parseDouble(price);
			return App.formatPrice(d);
		}
		return App.formatPrice(i);
	}

	// from "Device Name.png" to "device_name"
	public static String cleanDeviceImgUrl(String value) {
		// The replacements run in this order, so "Device Name.png" becomes "device_name"; the
		// extensions are removed wherever they appear in the string.
		value = value.replace("\\", "");
		value = value.replace(".jpg", "");
		value = value.replace(".png", "");
		value = value.replace(" ", "_");
		value = value.toLowerCase();

		return value;
	}
	
	// from 1/23/1988 to Jan 23, 1988
	public static String formatBirthdayDisplay(String previousBirthday) {
		// Expects month/day/year with a 1-based month; fewer than three parts throw
		// NoSuchElementException, and a month outside 1-12 throws ArrayIndexOutOfBoundsException.
		StringTokenizer tokenizer = new StringTokenizer(previousBirthday, "/");
		String birthday = getMonthNameShort(Integer.parseInt(tokenizer
				.nextToken()) - 1) // MonthNameShort
				+ " " + tokenizer.nextToken() // date
				+ ", " + tokenizer.nextToken(); // year
		return birthday;
	}
	
	private static String getMonthNameShort(int i) {
		String[] shortMonthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
				"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		return shortMonthNames[i];
	}
	
	/**
	 * Unparseable input is logged and returned as given; "1234.56" becomes "1,234.6".
	 */
	public static String formatWeight(String wt) {
		try {
			double val = Double.parseDouble(wt);
			DecimalFormat formatter = new DecimalFormat("#,###.0");
			wt = formatter.format(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wt;
	}
	
	
}
