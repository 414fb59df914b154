/*
 * Gson fills the fields by name; updatedTime holds milliseconds, and the setters let the app stamp
 * a reply with its fetch time and its address.
 */
package com.fenmenix.weather.models.weather;

/**
 * The weather service's reply, with the time it was fetched and the address it is for.
 */
public class WeatherEntity {

	private Currently currently;
	private long updatedTime;
	private String addressFormatted;

	public Currently getCurrently() {
		return currently;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public void setAddressFormatted(String addressFormatted) {
		this.addressFormatted = addressFormatted;
	}
}
