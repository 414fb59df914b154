/*
 * Subclassing TypeToken fixes Address as the type that Gson reads KEY_OBJECT_ADDRESS back into.
 */
package com.fenmenix.weather.service;

import android.content.Context;

import com.fenmenix.weather.models.Location.Address;
import com.google.gson.reflect.TypeToken;

public class AddressTypeToken extends TypeToken<Address> {

	public AddressTypeToken(Context context) {
	}
}
