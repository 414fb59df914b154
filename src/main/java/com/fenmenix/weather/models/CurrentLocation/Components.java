/*
 * One named part of a result's address, with its list of type labels.
 */
package com.fenmenix.weather.models.CurrentLocation;

import java.util.ArrayList;

public class Components {

	public String long_name;
	public ArrayList<String> types;
}
