/*
 * Wraps the default SharedPreferences so callers pass only a key and a Context; objects go through
 * a new Gson each time, written as JSON and read back as the type the caller gives.
 */
package com.fenmenix.weather.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads and writes the app's default SharedPreferences; objects are kept as Gson JSON.
 */
public class PreferenceHelper {

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBooleanSPR(String key, Context context) {
		// Reads false when the key was never set.
		return preferences(context).getBoolean(key, false);
	}

	public static Object getObjectSPR(String key, Type type, Context context) {
		String json = preferences(context).getString(key, null);
		// A missing key gives null, so callers must check for it.
		return json == null ? null : new Gson().fromJson(json, type);
	}

	public static void saveObjectSPR(Object object, String key, Context context) {
		// apply() changes the in-memory preferences at once and writes them to disk in the
		// background.
		preferences(context).edit().putString(key, new Gson().toJson(object)).apply();
	}
}
