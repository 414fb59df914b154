/*
 * Wraps the coordinates the way the geocoding reply nests them.
 */
package com.fenmenix.weather.models.Location;

public class Geometry {

	private Location location;

	public Geometry(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
