/*
 * Holds shared constants for place-search requests, and a check of the stored logged-in flag.
 */
package com.gartalin.devicebee.dubaitaxi.globals;

import android.content.Context;

public class Globals {

	/** Google's place nearby search; the request's parameters are appended to it. */
	public static final String PLACES_BASE_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
	/** The app's key for Google's place services. */
	public static final String PLACES_API_KEY = "dubaitaxi-places-key";

	/**
	 * Reads the flag from the "UserSharedPrefs" file; it is false when the flag was never written,
	 * as on a new install.
	 */
	public static boolean isLoggedIn(Context context) {
		return context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE)
				.getBoolean("isLoggedIn", false);
	}
}
