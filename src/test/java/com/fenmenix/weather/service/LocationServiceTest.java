/*
 * Follows LocationService from a fix to the saved current address, both when the geocoder answers
 * and when it falls back to the web geocoder, and checks how it reacts to provider changes. Each
 * test gets a new service, created and started with both permissions already granted, a silent
 * geocoder and the URL properties on Host's server.
 */
package com.fenmenix.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenmenix.weather.database.PreferenceHelper;
import com.fenmenix.weather.models.Location.Address;
import com.fenmenix.weather.service.FetchAddressIntentServiceTest.GeocoderShadow;
import com.fenmenix.weather.utils.GeoPlaceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class LocationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager locationManager =
			(LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	private LocationService service;
	private String web;

	@Before
	public void startService() throws Exception {
		web = Host.serveWeb();
		GeocoderShadow.addresses = new ArrayList<>();
		// Granted before the service is created, so it can register for location updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
	}

	private void deliverFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Delivered to the location listeners that the service has registered.
		shadowOf(locationManager).simulateLocation(fix);
	}

	private Address savedAddress() {
		// Null when KEY_OBJECT_ADDRESS is absent.
		return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
				new AddressTypeToken(app).getType(), app);
	}

	@Test
	public void fixBecomesTheCurrentAddress() throws Exception {
		GeocoderShadow.answer("12 Main St", "Springfield", "USA");
		deliverFix(39.7817, -89.6501);
		Host.runUntil(Host::locationBroadcastSent);
		Address address = savedAddress();
		// The geocoder's short name is saved with the fix's exact coordinates, not rounded ones.
		assertEquals("Springfield, USA", address.getFormatted_address());
		assertEquals(39.7817, address.getGeometry().getLocation().getLat(), 0);
		assertEquals(-89.6501, address.getGeometry().getLocation().getLng(), 0);
		assertTrue(Host.locationBroadcastSent());
	}

	@Test
	public void silentGeocoderSavesTheWebAddressElseOnlyBroadcasts() throws Exception {
		deliverFix(43.66, -79.39);
		Host.runUntil(Host::locationBroadcastSent);
		// The silent geocoder answers with code 1, so the web geocoder's answer becomes the
		// address and is also cached under the rounded coordinates.
		assertEquals("Ontario, Canada", savedAddress().getFormatted_address());
		assertEquals(43.66, savedAddress().getGeometry().getLocation().getLat(), 0);
		assertEquals("Ontario, Canada", GeoPlaceStore.find(app, "43.66", "-79.39").short_address_name);

		for (String url : new String[]{web + "/geocode", web + "/missing"}) {
			// Clearing the preferences and broadcasts first means each round's checks see only
			// what that round produced.
			PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
			shadowOf(app).clearBroadcastIntents();
			System.setProperty("address.url", url);
			// Whether the reply comes from the geocode route for 0,0 or from a missing route, the
			// broadcast still goes out but no address is saved.
			service.requestAddress(0, 0);
			Host.runUntil(Host::locationBroadcastSent);
			assertTrue(Host.locationBroadcastSent());
			assertNull(savedAddress());
		}
	}

	@Test
	public void providersChangedAsksFreshFixWithGpsOnElseResolvesLastFix() throws Exception {
		deliverFix(43.66, -79.39);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the fix is in, the service keeps no location listener.
		assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());

		app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// With GPS enabled, the providers-changed broadcast makes the service register one
		// listener again.
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

		// Cleared so that the next started service is the one this change causes.
		shadowOf(app).clearStartedServices();
		// Turning GPS off reaches the receiver, which resolves the last fix instead.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		Intent fetch = shadowOf(app).getNextStartedService();
		assertEquals(FetchAddressIntentService.class.getName(), fetch.getComponent().getClassName());
		Location last = fetch.getParcelableExtra("com.fenmenix.weather.LOCATION_DATA_EXTRA");
		// The intent carries the last fix, 43.66.
		assertEquals(43.66, last.getLatitude(), 0);
	}
}
