/*
 * The constructor sets the inherited ongoing flag before any intent arrives; each start then
 * reruns refreshWeather.
 */
package com.fenmenix.weather.service;

import android.content.Intent;

/**
 * Shows the weather of the selected address as an ongoing notification each time it is started.
 */
public class NotificationService extends AlarmService {

	public NotificationService() {
		ongoing = true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		refreshWeather();
	}
}
