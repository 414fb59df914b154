/*
 * Asks for fine and coarse location as soon as the activity is created, then starts
 * LocationService when the answer to that request comes back.
 */
package com.fenmenix.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmenix.weather.service.LocationService;

/**
 * The launcher: asks for the location permissions, then starts LocationService.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The answer arrives in onRequestPermissionsResult under request code 1.
		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		startService(new Intent(this, LocationService.class));
	}
}
