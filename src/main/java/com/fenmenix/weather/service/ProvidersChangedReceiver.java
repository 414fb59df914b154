/*
 * Calls straight into the LocationService it was built with: with GPS on, connectApiClient
 * registers a location listener again, and with GPS off the last fix goes to
 * FetchAddressIntentService.
 */
package com.fenmenix.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the location providers change, asks a fresh fix with GPS on, else resolves the last fix
 * again.
 */
public class ProvidersChangedReceiver extends BroadcastReceiver {

	private final LocationService service;

	public ProvidersChangedReceiver(LocationService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (service.isGpsEnabled()) {
			service.connectApiClient();
		} else {
			service.refreshAddressIfKnown();
		}
	}
}
