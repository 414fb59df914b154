/*
 * Formats times as text; Locale.US keeps names and digits the same on every device, and a new
 * SimpleDateFormat on each call avoids sharing one formatter across threads.
 */
package com.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsLib {

	/**
	 * Formats the time in milliseconds with the given pattern, in the device's time zone.
	 */
	public static String getDateTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}
}
