/*
 * Turns the geocoding answer for the service's lastLocation into the saved current address, or
 * hands the point to the web geocoder when the device found none.
 */
package com.fenmenix.weather.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.fenmenix.weather.database.PreferenceHelper;
import com.fenmenix.weather.models.Location.Address;
import com.fenmenix.weather.models.Location.Geometry;
import com.fenmenix.weather.models.Location.Location;

/**
 * Receives FetchAddressIntentService's answer: code 0 carries the address name of lastLocation,
 * code 1 asks the address web service instead.
 */
public class AddressResultReceiver extends ResultReceiver {

	private final LocationService service;

	public AddressResultReceiver(LocationService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Cleared for every result code, before the answer is handled.
		service.pendingAddressFetch = false;
		if (resultCode == 0) {
			Address address = new Address();
			address.setFormatted_address(resultData.getString("com.fenmenix.weather.RESULT_DATA_KEY"));
			// The coordinates are read from service.lastLocation at this moment and are not
			// rounded.
			address.setGeometry(new Geometry(new Location(service.lastLocation.getLatitude(),
					service.lastLocation.getLongitude())));
			PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", service);
			// The address is saved before the notifications refresh and the broadcast, so anything
			// that reacts to them finds it already stored.
			service.refreshNotifications();
			service.sendBroadcast(new Intent("com.fenmenix.weather.location.service"));
		} else if (resultCode == 1) {
			// Code 1 is the "No address found" answer; any code other than 0 or 1 does nothing.
			service.requestAddress(service.lastLocation.getLatitude(),
					service.lastLocation.getLongitude());
		}
	}
}
