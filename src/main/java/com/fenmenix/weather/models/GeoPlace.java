/*
 * The coordinates are text so that they match the stored key exactly, e.g. "39.7812".
 */
package com.fenmenix.weather.models;

/**
 * An address name kept for coordinates rounded to four decimals.
 */
public class GeoPlace {

	public String latitude;
	public String longitude;
	public String full_address_name;
	public String short_address_name;
}
