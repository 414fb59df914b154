/*
 * The properties are read on every call, so changing one redirects the next request.
 */
package com.fenmenix.weather.network;

/**
 * Builds the web services' URLs; their base URLs are the system properties address.url and
 * weather.url.
 */
public class UrlBuilder {

	public static String getAddressUrl(double lat, double lng) {
		return System.getProperty("address.url", "https://maps.googleapis.com/maps/api/geocode/json")
				+ "?latlng=" + lat + "," + lng;
	}

	static String getWeatherUrl(double lat, double lng, long time) {
		// A time of 0 adds nothing; a time of 90000 ms appends ",90", in seconds.
		return System.getProperty("weather.url", "https://api.darksky.net/forecast/") + lat + ","
				+ lng + (time == 0 ? "" : "," + time / 1000);
	}
}
