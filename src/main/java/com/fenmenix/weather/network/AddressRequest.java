/*
 * Sends one GET through the shared queue and turns Volley's answer into NetworkCallback calls,
 * passing back the request type and the tag it was given.
 */
package com.fenmenix.weather.network;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fenmenix.weather.WeatherApplication;

/**
 * A GET request on the app's request queue whose reply goes to a NetworkCallback.
 */
public class AddressRequest {

	public void execute(String url, final String tag, boolean shouldCache,
			final NetworkCallback callback, final RequestType requestType) {
		StringRequest request = new StringRequest(Request.Method.GET, url,
				response -> callback.onRequestSuccess(requestType, response, tag),
				error -> {
					// A networkResponse means the server replied with an error status; without
					// one, as on a timeout or with no connection, the VolleyError itself goes to
					// the callback.
					if (error.networkResponse != null) {
						callback.onRequestError(requestType, error.networkResponse.statusCode,
								error.getMessage());
					} else {
						callback.onErrorResponse(error);
					}
				});
		request.setTag(tag);
		// False makes Volley skip its response cache for this request.
		request.setShouldCache(shouldCache);
		WeatherApplication.getRequestQueue().add(request);
	}
}
