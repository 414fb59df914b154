/*
 * Posts a weather notification for the user's chosen address when an alarm fires within the first
 * five minutes of the hour it was scheduled for. refreshWeather picks the address from either the
 * saved current location or the first saved address. It then shows cached weather from
 * ApplicationModules straight away. If that cache is missing or older than 15 minutes and the
 * network is up, it sends a WeatherRequest, and onRequestSuccess parses the reply, shows it again
 * and saves it. The fields address, formattedAddress and weather are shared by refreshWeather,
 * showNotification and onRequestSuccess, so refreshWeather has to run before the other two.
 * Notification id 1100 is used both to post and to cancel.
 */
package com.fenmenix.weather.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmenix.weather.MainActivity;
import com.fenmenix.weather.utils.WeatherUtils;
import com.fenmenix.weather.database.ApplicationModules;
import com.fenmenix.weather.database.Preference;
import com.fenmenix.weather.database.PreferenceHelper;
import com.fenmenix.weather.models.Location.Address;
import com.fenmenix.weather.models.weather.Currently;
import com.fenmenix.weather.models.weather.WeatherEntity;
import com.fenmenix.weather.network.NetworkCallback;
import com.fenmenix.weather.network.RequestType;
import com.fenmenix.weather.network.WeatherRequest;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

/**
 * Shows a weather notification when the scheduled alarm hour is reached.
 */
public class AlarmService extends IntentService implements Response.ErrorListener, NetworkCallback {

	/**
	 * Used as the notification title; refreshWeather sets it from the chosen address before
	 * showNotification runs.
	 */
	private String formattedAddress;
	/**
	 * Starts as an empty Address, but refreshWeather resets it to null before choosing one;
	 * onRequestSuccess reads it to label and key the weather it saves.
	 */
	private Address address = new Address();
	/**
	 * Filled from the local store or from a parsed network response; when it is null,
	 * showNotification posts nothing.
	 */
	private WeatherEntity weather;
	/** NotificationService sets this to keep its notification ongoing. */
	protected boolean ongoing;

	public AlarmService() {
		super("AlarmService");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		/** Hour of day that the alarm was scheduled for. */
		if (null != intent && null != intent.getExtras() && intent.getExtras()
				.containsKey("HOUR_OF_DAY")) {
			int hourOfDay = intent.getExtras().getInt("HOUR_OF_DAY");
			// Both "HH" (0 to 23) and "mm" are parsed as plain ints so they can be compared with
			// the scheduled hour.
			int currentHour = Integer
					.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
			int currentMinutes = Integer
					.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
			DebugLog.loge("hour: " + hourOfDay);
			DebugLog.loge("currentHour: " + currentHour);
			DebugLog.loge("currentMinutes: " + currentMinutes);
			// Accepts minutes 0 to 5 inclusive, so an alarm for hour 7 delivered at 07:04
			// refreshes, while one delivered at 07:06 does nothing.
			if (hourOfDay == currentHour && currentMinutes <= 5) {
				refreshWeather();
			}
		}
	}


	/*
	* Show the current weather of the selected address as a notification
	* */
	private void showNotification() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (weather != null) {
			Currently currently = weather.getCurrently();
			String temp = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "\u00B0" + "C ";
			String summary = "(" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

			String message = temp + summary;
			int icon = WeatherUtils.getWeatherIcon(currently.getIcon());

			NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this activity intent with
			// request code 0.
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			Notification notify = new NotificationCompat.Builder(this)
					.setContentIntent(pIntent)
					.setContentTitle(formattedAddress)
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_ALL)
					.setOngoing(ongoing)
					.setSmallIcon(icon).build();
			// The fixed id makes each post replace the previous weather notification instead of
			// adding another, and refreshWeather cancels by the same id.
			notif.notify(1100, notify);
		}
	}



	protected void refreshWeather() {

		/*
		* Get user location
		* */
		boolean isCurrent = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		// The token's type is what lets the stored JSON be read back as an Address.
		Type addressType = new AddressTypeToken(this).getType();
		// Cleared so that an address from an earlier run is not reused when neither source yields
		// one.
		address = null;

		if (isCurrent) {
			address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
		} else {
			// Without the current-location flag, the first saved address is used; an empty or null
			// list leaves address null.
			if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
				address = Preference.getAddressList(this).get(0);
			}
		}

		// No address to show: remove the previous notification
		if( address == null){
			// With no address there is nothing to report, so any notification from an earlier run
			// is removed.
			NotificationManagerCompat mgr = NotificationManagerCompat.from(this);
			mgr.cancel(1100);
		}

		// An address without geometry or location gets no fetch and no new notification.
		if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

			formattedAddress = address.getFormatted_address();

			double lat = address.getGeometry().getLocation().getLat();
			double lng = address.getGeometry().getLocation().getLng();

			weather = ApplicationModules.getInstants().getWeatherData(this, lat, lng);
			// Cached data is shown before its age is checked, so even stale weather appears at
			// once and is replaced only if a network request succeeds.
			showNotification();
			// 900000 ms is 15 minutes: data updated 10 minutes ago is kept, while data from 20
			// minutes ago triggers a request.
			if (weather != null && ((System.currentTimeMillis() - weather.getUpdatedTime())
					< 900000L)) {

				DebugLog.loge(
						"\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime()
								, "dd-MM-yyyy HH:mm:ss"));
			} else {
				if (WeatherUtils.isNetworkAvailable(this)) {
					// The reply arrives in onRequestSuccess tagged NOTIFI_WEATHER.
					new WeatherRequest(RequestType.NOTIFI_WEATHER, this).requestWeather(lat, lng, 0L);

				}

			}
		}
	}


	/*
	* Receives weather from network and shows notification
	* Save to DB
	* */
	@Override
	public void onRequestSuccess(RequestType requestType, String response, String extra) {
		if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
			weather = WeatherUtils.parseWeather(response);
			showNotification();
			if (weather != null) {
				// Stamped with the current time so the 15-minute freshness check in refreshWeather
				// counts from this fetch.
				weather.setUpdatedTime(System.currentTimeMillis());
				if(address != null) {
					weather.setAddressFormatted(address.getFormatted_address());

					String lat = String.valueOf(address.getGeometry().getLocation().getLat());
					String lng = String.valueOf(address.getGeometry().getLocation().getLng());
					ApplicationModules.getInstants().saveWeatherData(this, lat, lng, weather);
				}
			}
		}
	}

	/**
	 * Failures are ignored, so any notification already shown from cached data stays as it is.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onRequestError(RequestType requestType, int errorCode, String errorMessage) {

	}
}
