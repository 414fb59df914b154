/*
 * Caches one WeatherEntity per coordinate pair in the preferences as Gson JSON, reached through
 * one shared instance.
 */
package com.fenmenix.weather.database;

import android.content.Context;

import com.fenmenix.weather.models.weather.WeatherEntity;

/**
 * Keeps the weather of each address in the preferences, keyed by the coordinates' text.
 */
public class ApplicationModules {

	private static final ApplicationModules instance = new ApplicationModules();

	public static ApplicationModules getInstants() {
		return instance;
	}

	public WeatherEntity getWeatherData(Context context, double lat, double lng) {
		// The key is built from String.valueOf of the doubles, so a save is found only if its
		// strings are that same text; a missing key gives null.
		return (WeatherEntity) PreferenceHelper.getObjectSPR(
				weatherKey(String.valueOf(lat), String.valueOf(lng)), WeatherEntity.class, context);
	}

	public void saveWeatherData(Context context, String lat, String lng, WeatherEntity weather) {
		PreferenceHelper.saveObjectSPR(weather, weatherKey(lat, lng), context);
	}

	private static String weatherKey(String lat, String lng) {
		// 43.6532 and -79.3832 give "KEY_WEATHER_43.6532,-79.3832".
		return "KEY_WEATHER_" + lat + "," + lng;
	}
}
