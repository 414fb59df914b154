/*
 * Reverse-geocodes a Location passed in the intent using the platform Geocoder, then sends one
 * address string to the ResultReceiver passed alongside it. Result code 0 carries an address and
 * code 1 carries "No address found". A successful lookup is saved to GeoPlaceStore under
 * coordinates rounded to four decimals. When geocoding throws, finds nothing, or a later step
 * fails, deliverCachedAddress searches that store using the same rounding.
 * WeatherUtils.isFullAddressEnabled decides whether the full or the shortened text is sent.
 */
package com.fenmenix.weather.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.fenmenix.weather.utils.GeoPlaceStore;
import com.fenmenix.weather.utils.WeatherUtils;
import com.fenmenix.weather.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
Resolves a location into an address and sends it back to the caller's ResultReceiver.
*/
public class FetchAddressIntentService extends IntentService {

    /**
     * Set from each intent before any result is sent; deliverResult sends through it.
     */
    protected ResultReceiver receiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            // Stays null when the geocoder throws, which routes the request to the cached lookup.
            List<Address> addresses = null;
            Location location = null;
            try {
                // Get the location passed to this service through an extra.
                location = intent.getParcelableExtra("com.fenmenix.weather" +
                                                             ".LOCATION_DATA_EXTRA");
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // Read before geocoding so every later path, including the catch blocks, has a
                // receiver to send to.
                receiver = intent.getParcelableExtra("com.fenmenix.weather.RECEIVER");

                // I/O errors and invalid coordinates are swallowed here, leaving addresses null so
                // the cached lookup handles them.
                try {
                    // Get a list of addresses for the given coordinates.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            // Only a single address is needed.
                            1);

                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                }

                // "#.####" keeps at most four decimals and drops trailing zeros, so 21.028511
                // becomes "21.0285" and 105.8 stays "105.8"; the same pattern is used wherever
                // GeoPlaceStore is read or written, so the keys match.
                DecimalFormat df = new DecimalFormat("#.####");

                // Handle case where no address was found.
                if (addresses == null || addresses.size() == 0) {
                    deliverCachedAddress(location);

                } else {
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<>();
                    ArrayList<String> addressFragmentsShort = new ArrayList<>();

                    // Fetch the address lines using {@code getAddressLine},
                    // join them, and send them back to the receiver.
                    try {
                        // The upper bound is inclusive; getMaxAddressLineIndex returns -1 when
                        // there are no lines, so the loop adds nothing.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception e) {
                    }

                    try {

                        // The short form keeps only the last two lines: "12 Main St", "District
                        // 1", "City" gives "District 1, City"; with two lines or fewer the short
                        // name stays an empty string.
                        if (addressFragments.size() > 2) {
                            addressFragmentsShort.add(addressFragments.get(addressFragments
                                                                                   .size() - 2));
                            addressFragmentsShort.add(addressFragments.get(addressFragments
                                                                                   .size() - 1));
                        }

                        String full_address_name = TextUtils.join(", ", addressFragments);
                        String short_address_name = TextUtils.join(", ",
                                                                   addressFragmentsShort);

                        if (!WeatherUtils.isFullAddressEnabled(this)) {
                            deliverResult(0, short_address_name);
                        } else {
                            deliverResult(0, full_address_name);
                        }
                        // Saving comes after the result is sent, so an exception here still
                        // reaches the catch below, which sends the cached lookup as a further
                        // result.
                        GeoPlace place = new GeoPlace();

                        place.latitude = df.format(location.getLatitude());
                        place.longitude = df.format(location.getLongitude());
                        place.full_address_name = full_address_name;
                        place.short_address_name = short_address_name;

                        GeoPlaceStore.save(this, place);

                    } catch (Exception ex) {
                        // Nested so that a failure in the fallback itself is swallowed.
                        try {
                            deliverCachedAddress(location);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception ex) {
                try {
                    deliverCachedAddress(location);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Rounds the coordinates exactly as the save path does, so places stored by earlier lookups
     * are found.
     */
    private void deliverCachedAddress(Location location) {
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace place = GeoPlaceStore.find(this,
                                                  df.format(location.getLatitude()),
                                                  df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)) {
                deliverResult(0, place.short_address_name);
            } else {
                deliverResult(0, place.full_address_name);
            }
        } else {

            // Code 1 tells the receiver that neither the geocoder nor the cache gave an address.
            deliverResult(1, "No address found");

        }
    }


    /**
     * Packs the message under the RESULT_DATA_KEY extra; receiver must already be set from the
     * intent.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.fenmenix.weather.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }
}
