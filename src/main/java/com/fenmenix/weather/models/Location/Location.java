/*
 * Latitude and longitude in degrees, set once by the constructor or by Gson.
 */
package com.fenmenix.weather.models.Location;

public class Location {

	private double lat;
	private double lng;

	public Location(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
