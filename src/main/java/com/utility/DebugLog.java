/*
 * Both overloads log at error level under the tag "Weather"; the one that takes an exception adds
 * its stack trace.
 */
package com.utility;

import android.util.Log;

/**
 * Writes debug messages to Android's log.
 */
public class DebugLog {

	public static void loge(String message) {
		Log.e("Weather", message);
	}

	public static void loge(Exception e) {
		Log.e("Weather", e.toString(), e);
	}
}
