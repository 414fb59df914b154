/*
 * Runs the whole start on demand against Host's server and prints the state instead of asserting.
 * The permissions are granted before the result is delivered, so LocationService starts with
 * access. The fix then goes through geocoding until the address broadcast is sent, or about 5 s
 * pass.
 */
package com.fenmenix.weather.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.fenmenix.weather.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The app's start, kept out of the test run: opens MainActivity, allows its permission request,
 * delivers the fix -Dlat, -Dlng and prints what the app then holds and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.serveWeb();
		// setup() runs onCreate, which records the permission request.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		// Both results are granted, and this call starts LocationService.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Robolectric only records the start; this creates the service and runs its start command.
		Host.runStartedServices();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Double.parseDouble throws a NullPointerException when -Dlat or -Dlng is not given.
		fix.setLatitude(Double.parseDouble(System.getProperty("lat")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lng")));
		// The fix goes to the listeners that LocationService registered.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Host.runUntil(Host::locationBroadcastSent);

		// Prints the saved address JSON, or "none" when no address was saved.
		System.out.println("Current address: " + PreferenceManager.getDefaultSharedPreferences(app)
				.getString("KEY_OBJECT_ADDRESS", "none"));
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			System.out.println("Broadcast: " + intent.getAction());
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			System.out.println("Notification: " + shadowOf(notification).getContentTitle() + ": "
					+ shadowOf(notification).getContentText());
		}
	}
}
