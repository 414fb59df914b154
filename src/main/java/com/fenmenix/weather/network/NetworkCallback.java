/*
 * Volley's error listener plus typed success and error calls; the extra passed to onRequestSuccess
 * is the request's tag.
 */
package com.fenmenix.weather.network;

import com.android.volley.Response;

/**
 * Receives a request's reply; a connection failure goes to onErrorResponse, an HTTP error code to
 * onRequestError.
 */
public interface NetworkCallback extends Response.ErrorListener {

	void onRequestSuccess(RequestType requestType, String response, String extra);

	void onRequestError(RequestType requestType, int errorCode, String errorMessage);
}
