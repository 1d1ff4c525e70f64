package jp.drasavia.utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Numbers and dates as the screens show them.
 */
public class StringUtil {

	/** 1234567 → "1,234,567" */
	public static String getNumberFormatString(long number) {
		// Locale.JAPAN groups digits with commas whatever the device locale.
		return NumberFormat.getNumberInstance(Locale.JAPAN).format(number);
	}

	/** Milliseconds since the epoch → "yyyy/MM/dd" */
	public static String getDate(long time) {
		// The date is in the device's default time zone; the locale sets neither the zone nor the
		// pattern.
		return new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(new Date(time));
	}
}
