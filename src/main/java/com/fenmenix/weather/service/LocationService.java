/*
 * Connects to Google Play Services, asks for a single high-accuracy fix, and turns that fix into
 * an Address saved under KEY_OBJECT_ADDRESS. Each fix is stored in lastLocation and starts
 * FetchAddressIntentService, whose answer comes back through AddressResultReceiver. requestAddress
 * queries the address web service instead. Its success callback saves the Address, refreshes
 * widgets and the notification alarm, caches a GeoPlace, and broadcasts
 * "com.fenmenix.weather.location.service". Play Services failures, request errors and empty
 * results send the same broadcast so that listeners stop waiting. Each onStartCommand reconnects
 * the client to get a new fix, and the providers-changed receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.fenmenix.weather.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenmenix.weather.utils.GeoPlaceStore;
import com.fenmenix.weather.utils.WeatherUtils;
import com.fenmenix.weather.database.PreferenceHelper;
import com.fenmenix.weather.models.CurrentLocation.AddressLocation;
import com.fenmenix.weather.models.CurrentLocation.Components;
import com.fenmenix.weather.models.CurrentLocation.CurrentLocation;
import com.fenmenix.weather.models.GeoPlace;
import com.fenmenix.weather.models.Location.Address;
import com.fenmenix.weather.models.Location.Geometry;
import com.fenmenix.weather.network.AddressRequest;
import com.fenmenix.weather.network.NetworkCallback;
import com.fenmenix.weather.network.RequestType;
import com.fenmenix.weather.network.UrlBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Tracks the location of the user using Google Play Services, and maintains the user's
 * last address in the preferences.
 */
public class LocationService extends Service implements Response.ErrorListener, NetworkCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        LocationSource.OnLocationChangedListener {
    /**
     * Set by requestAddressUpdate; while it is true, each onConnected also starts an address
     * lookup.
     */
    protected boolean pendingAddressFetch = false;
    Context context;
    /**
     * Represents a geographical location.
     */
    protected Location lastLocation;
    /**
     * Registered in onCreate for location provider changes and unregistered in onDestroy.
     */
    BroadcastReceiver providersReceiver = new ProvidersChangedReceiver(this);
    /**
     * Stays null when Play Services is unavailable or building throws; connectApiClient tries to
     * build it again on the next start.
     */
    private GoogleApiClient apiClient;
    /**
     * Receiver that gets the response from FetchAddressIntentService.
     */
    private AddressResultReceiver resultReceiver;


    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // The Handler binds to the thread running onCreate, so address results are delivered on
        // that thread.
        resultReceiver = new AddressResultReceiver(this, new Handler());

        buildApiClient();

        registerReceiver(providersReceiver, new IntentFilter(LocationManager
                                                                     .PROVIDERS_CHANGED_ACTION));

    }


    protected synchronized void buildApiClient() {
        try {
            // The client is built only when Play Services reports SUCCESS; any other status leaves
            // apiClient null and sends no broadcast.
            if (GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) ==
                    ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception ex) {
            // If checking or building throws, the broadcast still goes out so listeners are not
            // left waiting for an address.
            Intent localIntent = new Intent("com.fenmenix.weather.location.service");
            sendBroadcast(localIntent);
        }
    }

    final void connectApiClient() {
        // Disconnecting first forces a fresh connection, so onConnected runs again and asks for a
        // new fix.
        disconnectApiClient();
        if (apiClient == null) buildApiClient();
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every startService call reconnects, which means every start produces one new location
        // request.
        connectApiClient();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(providersReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    // GoogleApiClient.ConnectionCallbacks Implementation
    @Override
    public void onConnected(Bundle bundle) {
        if (context != null) {
            try {
                if (hasLocationPermission(context)) {
                    // Request a single high-accuracy location update
                    LocationRequest locationRequest = LocationRequest.create();
                    // These settings ask for up to one fix every 10 s, accept one as often as
                    // every 1 s, and stop after the first update, so each connection yields a
                    // single onLocationChanged.
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(10000);
                    locationRequest.setFastestInterval(1000);
                    locationRequest.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                            locationRequest, this);
                } else {
                    DebugLog.loge("Location permission not granted");
                }

                // Runs a lookup requested earlier even without a permission grant; it uses
                // whatever lastLocation holds at that moment.
                if (pendingAddressFetch) {
                    requestAddressUpdate();
                }
            } catch (Exception ex) {

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int FINE_LOCATION = ContextCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_FINE_LOCATION);
        int COARSE_LOCATION = ContextCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_COARSE_LOCATION);

        // Both fine and coarse permission must be granted; having only one counts as not granted.
        return FINE_LOCATION == PackageManager.PERMISSION_GRANTED &&
                COARSE_LOCATION == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is reopened right away so the pending fix is not lost.
        apiClient.connect();
    }

    // GoogleApiClient.OnConnectionFailedListener method implementation
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // If the apiClient didn't connect, broadcast an action so we don't get stuck waiting
        // for the result from an address query.
        disconnectApiClient();
        Intent localIntent = new Intent("com.fenmenix.weather.location.service");
        sendBroadcast(localIntent);
    }

    // LocationSource.OnLocationChangedListener method implementation
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Stored before the lookup because startAddressService sends lastLocation and
            // onRequestSuccess reads it.
            lastLocation = location;
            requestAddressUpdate();
        }
    }

    // Triggers a request for an address if lastLocation has been initialised.
    final void refreshAddressIfKnown() {
        if (lastLocation != null) {
            requestAddressUpdate();
        }

    }

    public boolean isGpsEnabled() {
        boolean gps_enabled = false;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context
                                                                                    .LOCATION_SERVICE);
            // Any exception, such as a missing LocationManager, leaves the result false.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled;
    }

    /**
     * Looks up the address of the given latitude and longitude coordinates
     * through the address web service.
     */
    final void requestAddress(double latitude, double longitude) {
        try {
            // With no network nothing is sent and no broadcast follows, so listeners get no signal
            // from this call.
            if (WeatherUtils.isNetworkAvailable(LocationService.this)) {
                AddressRequest requestObject = new AddressRequest();
                String updatedUrl = UrlBuilder.getAddressUrl(latitude, longitude);
                // The answer returns through onRequestSuccess or onRequestError, tagged
                // ADDRESS_DETAILS.
                requestObject.execute(updatedUrl, "GET_ADDRESS_FROM_LAT_LNG", true,
                                LocationService.this, RequestType.ADDRESS_DETAILS);

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Volley Error Response callback. Broadcasts the location change so listeners don't wait.
     *
     * @param error: Volley error class
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley failure sends the same broadcast as a finished lookup, so waiters move on with
        // the address already saved.
        broadcastLocationChange();
    }

    /**
     * Receives the response after requestAddress is called
     *
     * @param requestType   URI Request type
     * @param responseStr   String response from network
     * @param callbackToken Extra value passed with the response (unused)
     */
    @Override
    public void onRequestSuccess(RequestType requestType, String responseStr, String callbackToken) {
        if (RequestType.ADDRESS_DETAILS == requestType) {
            // A null or empty body sends no broadcast.
            if (responseStr != null && !responseStr.isEmpty()) {
                CurrentLocation locationData = parseCurrentLocation(responseStr);
                if (locationData != null && !locationData.getResults().isEmpty()) {
                    // Locate the last address
                    try {

                        String fullAddress = locationData.getResults().get(0)
                                .getFormatted_address();
                        String shortAddress = buildShortAddress(locationData.getResults().get(0));
                        // With full addresses disabled, the saved formatted_address becomes the
                        // short form.
                        if (!WeatherUtils.isFullAddressEnabled(context)) {
                            fullAddress = shortAddress;
                        }
                        Address address = new Address();

                        // The coordinates come from lastLocation, not from the response; if
                        // lastLocation is null, this throws into the catch and nothing is saved or
                        // broadcast.
                        com.fenmenix.weather.models.Location.Location location =
                                new com.fenmenix.weather.models.Location.Location(lastLocation
                                                                 .getLatitude(),
                                                         lastLocation
                                                                 .getLongitude());

                        Geometry geometry = new Geometry(location);

                        address.setFormatted_address(fullAddress);
                        address.setGeometry(geometry);

                        // Stored under the same key that AlarmService reads when the
                        // current-location flag is set.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

                        Intent localIntent = new Intent("com.fenmenix.weather.location.service");
                        // Tell listeners that the current address changed
                        refreshNotifications();
                        sendBroadcast(localIntent);
                        WeatherUtils.refreshWidgets(context);

                        // Uses the same four-decimal rounding as FetchAddressIntentService, so its
                        // cached lookups find this place.
                        DecimalFormat df = new DecimalFormat("#.####");
                        GeoPlace place = new GeoPlace();

                        place.latitude = df.format(lastLocation.getLatitude());
                        place.longitude = df.format(lastLocation.getLongitude());
                        // This may already hold the short form if full addresses are disabled.
                        place.full_address_name = fullAddress;
                        place.short_address_name = shortAddress;

                        GeoPlaceStore.save(this, place);

                    } catch (Exception ex) {
                    }
                } else {
                    // Unparsable or empty results still broadcast, without saving anything, so
                    // listeners stop waiting.
                    Intent localIntent = new Intent("com.fenmenix.weather.location.service");
                    sendBroadcast(localIntent);
                }
            }
        }
    }

    private String buildShortAddress(AddressLocation results) {
        String shortAddress = "";
        if (results != null) {
            try {
                StringBuilder address = new StringBuilder();
                ArrayList<Components> components = results.address_components;
                for (int j = 0; j < components.size(); j++) {
                    // Appends the region and country names in component order, comma-separated;
                    // for example, components for a city, "Ontario" and "Canada" give "Ontario,
                    // Canada", and a result with neither type gives "".
                    if (components.get(j).types.contains("administrative_area_level_1")) {
                        // Region
                        address.append(address.length() > 0 ? ", " : "")
                               .append(components.get(j).long_name);
                    }

                    if (components.get(j).types.contains("country")) {
                        address.append(address.length() > 0 ? ", " : "")
                               .append(components.get(j).long_name);
                    }
                }
                shortAddress = address.toString().trim();
            } catch (Exception ex) {
                DebugLog.loge(ex);
                // If reading the components throws, the full formatted address is used instead.
                shortAddress = results.getFormatted_address();
            }

        }
        return shortAddress;
    }

    /**
     * Request error callback. Broadcasts the location change so listeners don't wait.
     *
     * @param requestType  URI Request type
     * @param errorCode    Error code from server
     * @param errorMessage Error Message
     */
    @Override
    public void onRequestError(RequestType requestType, int errorCode, String errorMessage) {
        if (RequestType.ADDRESS_DETAILS == requestType) {
            broadcastLocationChange();
        }
    }

    private void broadcastLocationChange() {
        Intent localIntent = new Intent("com.fenmenix.weather.location.service");
        sendBroadcast(localIntent);
    }

    /**
     * Parse the Current location from Gson Object
     *
     * @param jsonString jsonString containing current location details.
     */
    private CurrentLocation parseCurrentLocation(String jsonString) {
        CurrentLocation locationData = null;
        try {
            Gson gson = new Gson();
            JsonObject endPointData = gson.fromJson(jsonString, JsonObject.class);
            // Parses in two steps through a JsonObject; any failure returns null, which
            // onRequestSuccess treats as an empty result.
            locationData = gson.fromJson(endPointData, new LocationTypeToken(this).getType());
        } catch (Exception ex) {
        }
        return locationData;
    }

    /**
     * Requests an address for the current lastLocation.
     */
    public void requestAddressUpdate() {
        // Marking the fetch as pending lets onConnected run it again after a reconnect.
        pendingAddressFetch = true;
        startAddressService();
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent
     * service for fetching an address.
     */
    protected void startAddressService() {
        try {
            // Create an intent for passing to the intent service responsible for fetching
            // the address.
            Intent intent = new Intent(this, FetchAddressIntentService
                    .class);

            intent.putExtra("com.fenmenix.weather.RECEIVER", resultReceiver);
            // lastLocation may still be null here when this is reached from onConnected before the
            // first fix.
            intent.putExtra("com.fenmenix.weather.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception ex) {
        }

    }

    public void refreshNotifications() {

        WeatherUtils.refreshWidgets(this);
        boolean isOngoing = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        // The alarm is rescheduled only when the user has enabled the ongoing notification.
        if (isOngoing) {
            scheduleNotificationAlarm();
        }
    }

    private void scheduleNotificationAlarm() {
        Intent intent = new Intent(this, NotificationService.class);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces the PendingIntent of any earlier alarm for
        // NotificationService, so the repeating alarm is reset rather than added.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent

                .FLAG_CANCEL_CURRENT);
        // Start immediately
        manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
                .getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        // Also started directly, so it runs now rather than waiting for the alarm to be delivered.
        startService(new Intent(this, NotificationService.class));
    }
}
