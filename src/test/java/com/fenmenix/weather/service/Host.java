/*
 * Helpers that let a Robolectric test run the app's asynchronous flow on one thread. serveWeb
 * points the URL properties at a server, and runUntil alternates idling the looper with the
 * service starts that Robolectric only records. locationBroadcastSent is the usual condition for
 * stopping.
 */
package com.fenmenix.weather.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import stub.WebServices;

/**
 * What Android does around the app, for the tests and the start: the web services, the started
 * services and the main looper.
 */
class Host {

	/**
	 * The server's base address, started once for the whole JVM and then reused.
	 */
	private static String web;

	/** Starts the web-service stand-in once and points the URL settings at it. */
	static synchronized String serveWeb() throws Exception {
		if (web == null) {
			web = WebServices.start();
		}
		// Set on every call, because a test may have changed address.url.
		System.setProperty("address.url", web + "/geocode");
		System.setProperty("weather.url", web + "/weather/");
		return web;
	}

	/** Whether the app told its listeners that the current address changed. */
	static boolean locationBroadcastSent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> "com.fenmenix.weather.location.service".equals(intent.getAction()));
	}

	/** Idles the main looper and runs the services started meanwhile until done, for 5 s at most. */
	static void runUntil(BooleanSupplier done) throws Exception {
		// 100 rounds with 50 ms sleeps keep the wait near 5 s; the condition is checked before
		// each round.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			Thread.sleep(50);
		}
	}

	/** Runs each service start that Robolectric recorded, as Android would. */
	static void runStartedServices() throws Exception {
		Intent intent;
		// getNextStartedService removes each intent it returns, and services started while one is
		// handled are picked up by the same loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
			if (service.get() instanceof IntentService) {
				// getDeclaredMethod needs the class itself to declare onHandleIntent; the method
				// is protected, hence setAccessible.
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service.get(), intent);
			} else {
				// Other services get onStartCommand with flags 0 and start id 1.
				service.startCommand(0, 1);
			}
		}
	}
}
