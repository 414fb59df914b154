/*
 * Binds one request type and one callback, then each requestWeather call fetches the weather URL
 * for a point and a time through AddressRequest.
 */
package com.fenmenix.weather.network;

/**
 * Asks the weather web service for the conditions at the given coordinates.
 */
public class WeatherRequest {

	private final RequestType requestType;
	private final NetworkCallback callback;

	public WeatherRequest(RequestType requestType, NetworkCallback callback) {
		this.requestType = requestType;
		this.callback = callback;
	}

	/**
	 * @param time 0 for now, else the time in milliseconds
	 */
	public void requestWeather(double lat, double lng, long time) {
		// Tagged GET_WEATHER and not cached, so every call goes out to the service.
		new AddressRequest().execute(UrlBuilder.getWeatherUrl(lat, lng, time), "GET_WEATHER",
				false, callback, requestType);
	}
}
