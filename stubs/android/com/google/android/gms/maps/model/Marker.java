/* Stand-in for Google Play services (not served at the old API this app calls); see README. */
package com.google.android.gms.maps.model;

public class Marker {
	private final LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
