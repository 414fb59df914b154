/*
 * Stateless helpers that turn the weather reply into what is shown and that read device state and
 * settings; each call stands alone and shares nothing with the others.
 */
package com.fenmenix.weather.utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenmenix.weather.R;
import com.fenmenix.weather.database.PreferenceHelper;
import com.fenmenix.weather.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class WeatherUtils {

	public static double toCelsius(double fahrenheit) {
		// Works in doubles: 50 gives (18 × 5) / 9 = 10, and 71.6 gives 22.
		return (fahrenheit - 32) * 5 / 9;
	}

	public static String getSummaryText(String summary, Context context) {
		// Returns summary unchanged; context is not read.
		return summary;
	}

	/**
	 * The drawable of a weather service icon name.
	 */
	public static int getWeatherIcon(String icon) {
		// String.valueOf turns a null icon into "null", which falls through to the default
		// drawable instead of throwing in the switch.
		switch (String.valueOf(icon)) {
			case "clear-day":
				return R.drawable.clear_day;
			case "clear-night":
				return R.drawable.clear_night;
			case "rain":
				return R.drawable.rain;
			case "snow":
				return R.drawable.snow;
			case "sleet":
				return R.drawable.sleet;
			case "wind":
				return R.drawable.wind;
			case "fog":
				return R.drawable.fog;
			case "cloudy":
				return R.drawable.cloudy;
			case "partly-cloudy-day":
				return R.drawable.partly_cloudy_day;
			case "partly-cloudy-night":
				return R.drawable.partly_cloudy_night;
			default:
				return R.drawable.weather_default;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the info is null, which reads as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * The weather service's JSON as a WeatherEntity, or null when the JSON is bad.
	 */
	public static WeatherEntity parseWeather(String json) {
		try {
			// Gson's fromJson reads leniently, so unquoted keys and single-quoted strings also
			// parse.
			return new Gson().fromJson(json, WeatherEntity.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * Whether the full address is shown rather than the short "Region, Country" one.
	 */
	public static boolean isFullAddressEnabled(Context context) {
		// An unset key reads false, so the short name is the default.
		return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
	}

	/**
	 * Asks the app's widgets to update.
	 */
	public static void refreshWidgets(Context context) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Limits the broadcast to this app's own receivers.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
