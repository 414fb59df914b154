/*
 * The current conditions from the weather reply; the icon name picks a drawable in
 * WeatherUtils.getWeatherIcon.
 */
package com.fenmenix.weather.models.weather;

/**
 * The current conditions; the temperature is in degrees Fahrenheit.
 */
public class Currently {

	private double temperature;
	private String summary;
	private String icon;

	public double getTemperature() {
		return temperature;
	}

	public String getSummary() {
		return summary;
	}

	public String getIcon() {
		return icon;
	}
}
