/* Stand-in for Google Play services (not served at the old API this app calls); see README. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {

	/**
	 * Does nothing and never throws.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
