/*
 * Builds one Volley request queue lazily and hands the same queue to every caller through a static
 * accessor, using the Application as its context.
 */
package com.fenmenix.weather;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class WeatherApplication extends Application {

	private static WeatherApplication instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Synchronized so two first calls cannot build two queues; onCreate must already have run,
	 * because instance is read here.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (instance.requestQueue == null) {
			instance.requestQueue = Volley.newRequestQueue(instance);
		}
		return instance.requestQueue;
	}
}
