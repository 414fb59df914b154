/*
 * Each request carries one of these unchanged and hands it back in every callback.
 */
package com.fenmenix.weather.network;

/**
 * Tells a callback which request a reply belongs to.
 */
public enum RequestType {
	NOTIFI_WEATHER, ADDRESS_DETAILS
}
