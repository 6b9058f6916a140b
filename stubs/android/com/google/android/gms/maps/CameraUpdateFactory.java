/* Stand-in for Google Play services (not served at the old API this app calls); see README. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	/** Centres on the bounds, zoomed so that their wider side fits a 256 pixel tile. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// Padding and view size are ignored, unlike Play services, and bounds of one point give
		// zoom 21.
		double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
				bounds.northeast.longitude - bounds.southwest.longitude);
		LatLng center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
				(bounds.northeast.longitude + bounds.southwest.longitude) / 2);
		return new CameraUpdate(center, (float) Math.min(21, Math.log(360 / span) / Math.log(2)));
	}
}
