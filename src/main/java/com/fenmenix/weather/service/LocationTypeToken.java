/*
 * Subclassing TypeToken fixes CurrentLocation as the type that Gson parses a reverse-geocoding
 * reply into.
 */
package com.fenmenix.weather.service;

import android.content.Context;

import com.fenmenix.weather.models.CurrentLocation.CurrentLocation;
import com.google.gson.reflect.TypeToken;

public class LocationTypeToken extends TypeToken<CurrentLocation> {

	public LocationTypeToken(Context context) {
	}
}
