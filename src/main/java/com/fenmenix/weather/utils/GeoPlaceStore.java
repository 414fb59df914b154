/*
 * Stores and looks up GeoPlace JSON under a key made from the coordinate strings exactly as given,
 * so the code that saves and the code that finds must round the same way.
 */
package com.fenmenix.weather.utils;

import android.content.Context;

import com.fenmenix.weather.database.PreferenceHelper;
import com.fenmenix.weather.models.GeoPlace;

/**
 * Keeps address names in the preferences by their rounded coordinates.
 */
public class GeoPlaceStore {

	public static void save(Context context, GeoPlace place) {
		// A second save for the same coordinates replaces the first.
		PreferenceHelper.saveObjectSPR(place, placeKey(place.latitude, place.longitude), context);
	}

	/**
	 * The place kept for these rounded coordinates, or null.
	 */
	public static GeoPlace find(Context context, String latitude, String longitude) {
		return (GeoPlace) PreferenceHelper.getObjectSPR(placeKey(latitude, longitude),
				GeoPlace.class, context);
	}

	private static String placeKey(String latitude, String longitude) {
		// "39.7812" and "-89.65" give "KEY_GEO_PLACE_39.7812,-89.65".
		return "KEY_GEO_PLACE_" + latitude + "," + longitude;
	}
}
