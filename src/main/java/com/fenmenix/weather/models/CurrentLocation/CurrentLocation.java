/*
 * Gson fills results from the reply's list of the same name; it stays null if the reply has none.
 */
package com.fenmenix.weather.models.CurrentLocation;

import java.util.ArrayList;

/**
 * The reverse-geocoding web service's reply.
 */
public class CurrentLocation {

	private ArrayList<AddressLocation> results;

	public ArrayList<AddressLocation> getResults() {
		return results;
	}
}
