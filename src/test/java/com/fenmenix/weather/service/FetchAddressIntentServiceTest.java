/*
 * Checks how FetchAddressIntentService names a fix: from the geocoder's lines, from the GeoPlace
 * cache when the geocoder is silent, or else with code 1. The geocoder is replaced by a shadow
 * whose static answer each test sets. Results come back through a ResultReceiver that copies the
 * code and the message into fields.
 */
package com.fenmenix.weather.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.fenmenix.weather.models.GeoPlace;
import com.fenmenix.weather.utils.GeoPlaceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.GeocoderShadow.class)
public class FetchAddressIntentServiceTest {

	/** The device's geocoder, answering with the addresses that a test gives it. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults; the same list answers every call.
			return addresses;
		}

		static void answer(String... lines) {
			Address address = new Address(Locale.US);
			for (int i = 0; i < lines.length; i++) {
				address.setAddressLine(i, lines[i]);
			}
			// A single address; List.of is immutable, so it is copied into a mutable list.
			addresses = new ArrayList<>(List.of(address));
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private int code;
	private String message;

	@Before
	public void silenceGeocoder() {
		GeocoderShadow.addresses = new ArrayList<>();
	}

	private void fetch(double latitude, double longitude) {
		Location fix = new Location("gps");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		Intent intent = new Intent(context, FetchAddressIntentService.class)
				.putExtra("com.fenmenix.weather.LOCATION_DATA_EXTRA", fix)
				.putExtra("com.fenmenix.weather.RECEIVER", new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						code = resultCode;
						message = resultData.getString("com.fenmenix.weather.RESULT_DATA_KEY");
					}
				});
		// onHandleIntent is called directly, so the whole fetch runs on the test thread.
		Robolectric.buildService(FetchAddressIntentService.class, intent).create().get()
				.onHandleIntent(intent);
	}

	@Test
	public void geocoderAddressGivesShortOrFullNameAndIsCached() {
		GeocoderShadow.answer("12 Main St", "Springfield", "USA");
		fetch(39.78123456, -89.65);
		assertEquals(0, code);
		// The short name is the last two lines joined with ", ".
		assertEquals("Springfield, USA", message);
		// Cached under the latitude rounded to four decimals, 39.78123456 to "39.7812", with the
		// longitude -89.65 kept as written.
		GeoPlace place = GeoPlaceStore.find(context, "39.7812", "-89.65");
		assertEquals("12 Main St, Springfield, USA", place.full_address_name);
		assertEquals("Springfield, USA", place.short_address_name);

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("KEY_FULL_ADDRESS", true).commit();
		fetch(39.78123456, -89.65);
		// With KEY_FULL_ADDRESS on, all three lines are joined.
		assertEquals("12 Main St, Springfield, USA", message);
	}

	@Test
	public void silentGeocoderAnswersFromCacheElseNoAddress() {
		GeoPlace place = new GeoPlace();
		place.latitude = "10.1234";
		place.longitude = "20.5";
		place.full_address_name = "Main St, Town, Country";
		place.short_address_name = "Town, Country";
		GeoPlaceStore.save(context, place);
		// 10.12341 and 20.50001 round to "10.1234" and "20.5", which match the cached place, so
		// its short name comes back with code 0.
		fetch(10.12341, 20.50001);
		assertEquals(0, code);
		assertEquals("Town, Country", message);

		// "10.1235" has no cached place and the geocoder has nothing, so the answer is code 1.
		fetch(10.1235, 20.5);
		assertEquals(1, code);
		assertEquals("No address found", message);
	}
}
