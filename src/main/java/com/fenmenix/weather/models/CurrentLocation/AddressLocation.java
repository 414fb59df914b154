/*
 * One reverse-geocoding result; Gson fills the fields by name, and the names match the JSON keys.
 */
package com.fenmenix.weather.models.CurrentLocation;

import java.util.ArrayList;

public class AddressLocation {

	private String formatted_address;
	public ArrayList<Components> address_components;

	public String getFormatted_address() {
		return formatted_address;
	}
}
