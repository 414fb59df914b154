/*
 * Kept whole as JSON under KEY_OBJECT_ADDRESS; the setters let the app build one from a geocoder
 * answer and the coordinates of a fix.
 */
package com.fenmenix.weather.models.Location;

/**
 * An address as the geocoding web service names it.
 */
public class Address {

	private String formatted_address;
	private Geometry geometry;

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}
}
