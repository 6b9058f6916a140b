/* Stand-in for Google Play services (not served at the old API this app calls); see README. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	/**
	 * Public, unlike the opaque Play services class.
	 */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
