package com.dorsaza.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataFormat {

	/**
	 * Formats a date as yyyy-MM-dd, the date part of a stored record time.
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * Rounds the value half up to the given number of decimal digits, e.g. 0 digits of 119.6 gives
	 * "120".
	 */
	public static String formatDouble(int digits, double value) {
		return String.format(Locale.US, "%." + digits + "f", value);
	}
}
