/*
 * Drives MainActivity under Robolectric through its first launch and checks the order of events.
 * The activity must first ask for fine and coarse location and start no service. Only after the
 * permission result reports both as granted must LocationService be the next started service. The
 * grant is applied to the shadow application before the callback runs, so any permission check
 * made inside the callback already sees it.
 */
package com.fenmenix.weather.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.fenmenix.weather.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchAsksLocationPermissionsThenStartsLocationService() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
		// peekNextStartedService leaves the queue of started services as it is, so the
		// getNextStartedService call below still sees the first service started.
		assertEquals(null, shadowOf(app).peekNextStartedService());

		shadowOf(app).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(LocationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
