package com.lanrilor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** String helpers. */
public class ZDevStringUtils {

	/** True for null or blank text. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Unix seconds as text to "yyyy-MM-dd HH:mm"; empty or null gives "". */
	public static String getStrTime(String unixSeconds) {
		if (isEmpty(unixSeconds))
			return "";
		// Seconds are multiplied by 1000 for Date's milliseconds, and the result is formatted in
		// the device's time zone. Non-numeric text throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(unixSeconds.trim()) * 1000L));
	}

	/** A Chinese mobile number: 11 digits, 1 then 3-9. */
	public static boolean validateMobileNO(String mobile) {
		// matches needs the whole string to match, so surrounding spaces or a country prefix fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** The text of an HTML fragment without tags and entities, cut to at most len characters. */
	public static String Html2Text(String html, int len) {
		if (html == null)
			return "";
		// Script and style blocks are removed with their content first; other tags lose only their
		// markup. &nbsp; becomes a space before the remaining entities are dropped.
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", "")
				.replaceAll("&nbsp;", " ").replaceAll("&[a-zA-Z#0-9]+;", "").replaceAll("\\s+", " ").trim();
		return text.length() > len ? text.substring(0, len) : text;
	}

	/**
	 * Months from the month of oldDate (the last paid month, "yyyy-MM..." or Unix seconds) to
	 * currentYYYYMM ("yyyy-MM"): &gt;0 months overdue, 0 ends this month, &lt;0 months left.
	 */
	public static int calculateMonthIn(String currentYYYYMM, String oldDate) {
		// For example, current Y-03 and old (Y-1)-12 give (Y*12+2) - ((Y-1)*12+11) = 3.
		return monthIndex(currentYYYYMM) - monthIndex(oldDate);
	}

	private static int monthIndex(String date) {
		date = date.trim();
		// All-digit text is taken as Unix seconds, in the device's time zone.
		if (date.matches("\\d+")) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(date) * 1000L);
			return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
		}
		String[] p = date.split("[-/]");
		// Months 1-12 become 0-11, so December and the following January differ by exactly 1.
		return Integer.parseInt(p[0]) * 12 + Integer.parseInt(p[1]) - 1;
	}
}
