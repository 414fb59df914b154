/*
 * Reads the list of saved addresses from the preferences key KEY_ADDRESS_LIST.
 */
package com.fenmenix.weather.database;

import android.content.Context;

import com.fenmenix.weather.models.Location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Preference {

	/**
	 * The addresses that the user saved, or null when there are none.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Address> getAddressList(Context context) {
		// The anonymous TypeToken keeps the generic type, so Gson builds Address objects rather
		// than maps.
		return (ArrayList<Address>) PreferenceHelper.getObjectSPR("KEY_ADDRESS_LIST",
				new TypeToken<ArrayList<Address>>() {}.getType(), context);
	}
}
