// Stand-in for Google Play services: the fused location API, served by Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {

		/**
		 * Asks the GPS provider for high accuracy, else the network one, and forwards each fix
		 * to the listener until the request's number of updates is reached.
		 */
		public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
				final LocationListener listener) {
			// The client's connection state is not checked here, while the library throws when the
			// client is not yet connected.
			final LocationManager manager = (LocationManager) client.getContext()
					.getSystemService(Context.LOCATION_SERVICE);
			String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			manager.requestLocationUpdates(provider, request.interval, 0,
					new android.location.LocationListener() {
						private int left = request.numUpdates;

						@Override
						public void onLocationChanged(Location location) {
							if (--left == 0) {
								manager.removeUpdates(this);
							}
							listener.onLocationChanged(location);
						}
					}, Looper.getMainLooper());
		}
	}
}
