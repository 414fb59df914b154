/*
 * Drives AlarmService and LocationService under Robolectric and checks the notification with id
 * 1100 and the weather cache. Each test starts with the Toronto address saved as the current one.
 * It sets the clock to a minute after seven and hands the alarm intent straight to onHandleIntent,
 * then lets Host idle the looper and run the started services.
 */
package com.fenmenix.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.fenmenix.weather.MainActivity;
import com.fenmenix.weather.database.ApplicationModules;
import com.fenmenix.weather.database.PreferenceHelper;
import com.fenmenix.weather.models.Location.Address;
import com.fenmenix.weather.models.Location.Geometry;
import com.fenmenix.weather.models.Location.Location;
import com.fenmenix.weather.models.weather.WeatherEntity;
import com.fenmenix.weather.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** The services' clock is the test's: their package is instrumented. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenmenix.weather.service")
public class AlarmServiceTest {

	/**
	 * These match the saved address, so getWeatherData finds what the service caches for it.
	 */
	private static final double LAT = 43.6532;
	private static final double LNG = -79.3832;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void saveCurrentAddress() throws Exception {
		// Points address.url and weather.url at Host's server before each test.
		Host.serveWeb();
		Address address = new Address();
		address.setFormatted_address("Toronto, ON, Canada");
		address.setGeometry(new Geometry(new Location(LAT, LNG)));
		PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", app);
		// commit() writes synchronously, so the flag is in place before any service starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("KEY_CURRENT_LOCATION", true).commit();
	}

	/** Today at 7:minute. */
	private static long sevenAnd(int minute) {
		// Uses the default time zone; minute 3 gives today at 07:03:00.000.
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 7);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time.getTimeInMillis();
	}

	/** The 7 o'clock alarm, delivered at 7:minute. */
	private void alarmAt(int minute) {
		// Sets the clock that the services read, so the alarm runs at 7:minute.
		SystemClock.setCurrentTimeMillis(sevenAnd(minute));
		Intent intent = new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", 7);
		// Calling onHandleIntent directly runs the work on the test thread rather than on a
		// worker.
		Robolectric.buildService(AlarmService.class, intent).create().get().onHandleIntent(intent);
	}

	private Notification shown() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when nothing with id 1100 is posted or it was cancelled.
		return shadowOf(manager).getNotification(1100);
	}

	@Test
	public void alarmShowsTheFetchedWeatherAndCachesIt() throws Exception {
		alarmAt(3);
		// Waits up to about 5 s for the reply to be handled and the notification to be posted.
		Host.runUntil(() -> shown() != null);
		assertEquals("22°C (Clear)", shadowOf(shown()).getContentText());
		assertEquals("Toronto, ON, Canada", shadowOf(shown()).getContentTitle());
		// Tapping the notification opens MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());
		// The cached entity is stamped with the alarm's time, 7:03.
		assertEquals(sevenAnd(3), ApplicationModules.getInstants().getWeatherData(app, LAT, LNG)
				.getUpdatedTime());
	}

	@Test
	public void freshCacheIsShownAsItIsNoAddressCancelsAndMinuteSixDoesNothing() throws Exception {
		WeatherEntity cached = WeatherUtils.parseWeather(
				"{currently:{temperature:50,summary:'Cached',icon:'fog'},updatedTime:" + sevenAnd(0) + "}");
		ApplicationModules.getInstants().saveWeatherData(app, String.valueOf(LAT), String.valueOf(LNG), cached);
		alarmAt(1);
		// Runs all hundred rounds, about 5 s, so that any fetch would have had time to replace the
		// cache.
		Host.runUntil(() -> false);
		assertEquals("10°C (Cached)", shadowOf(shown()).getContentText());
		assertEquals(sevenAnd(0), ApplicationModules.getInstants().getWeatherData(app, LAT, LNG)
				.getUpdatedTime());

		// With no current address, the alarm at 7:02 leaves no notification and removes the one
		// from 7:01.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("KEY_OBJECT_ADDRESS").commit();
		alarmAt(2);
		assertNull(shown());

		saveCurrentAddress();
		// Even with the address saved again, an alarm at 7:06 posts nothing.
		alarmAt(6);
		assertNull(shown());
	}

	@Test
	public void ongoingNotificationIsShownNowAndEveryHalfHour() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("KEY_NOTIFICATION_ONGOING", true).commit();
		// With KEY_NOTIFICATION_ONGOING set, this schedules a repeating half-hour alarm that
		// starts NotificationService.
		Robolectric.buildService(LocationService.class).create().get().refreshNotifications();
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
		assertEquals(NotificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The notification also appears right away: the loop idles the looper and runs the started
		// services until it shows.
		Host.runUntil(() -> shown() != null);
		assertEquals("22°C (Clear)", shadowOf(shown()).getContentText());
		assertTrue(shadowOf(shown()).isOngoing());
	}
}
