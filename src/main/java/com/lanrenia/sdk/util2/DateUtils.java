/*
 * Formats dates as "yyyy-MM-dd" in the default locale and time zone; the timestamp helpers take
 * Unix seconds.
 */
package com.lanrenia.sdk.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * These static SimpleDateFormat instances are shared and unsynchronized, so only one thread
	 * may use each at a time.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm:ss", Locale.getDefault());

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * Takes seconds and multiplies by 1000 before formatting; for example 86400 becomes 86,400,000
	 * ms, which formats as "1970-01-02" in a UTC zone.
	 */
	public static String formatTimestamp(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp * 1000);
		return formatDate(calendar.getTime());
	}

	public static String formatTimestampText(String timestampText) {
		// Long.parseLong throws NumberFormatException for null or non-numeric text.
		return formatTimestamp(Long.parseLong(timestampText));
	}

}
