/* Stand-in for Google Play services (not served at the old API this app calls); see README. */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no tiles: it keeps the markers, polylines and camera it is given, reads the user's
 * position from the device and turns taps on its view into positions around the camera.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/**
	 * These are public, unlike in Play services, so what was added can be read back.
	 */
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2);
	public int mapType = MAP_TYPE_NORMAL;
	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;

	GoogleMap(View view) {
		this.view = view;
	}

	/**
	 * Only records the flag, where Play services also shows the my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The device's last known position, or null before a fix or while my-location is off. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager locationManager = (LocationManager) view.getContext().getSystemService(
				Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location
				: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/** Positions are read by getMyLocation when asked for, so no change is ever pushed. */
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		markers.add(options);
		return new Marker(options.position);
	}

	/**
	 * Returns nothing, where Play services returns a Polyline.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	/**
	 * Replaces the camera at once with no animation, unlike Play services.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	/** A tap at a pixel of the view, as a position on a Mercator tile of 256 pixels at zoom 0. */
	void tap(float x, float y) {
		if (mapClickListener != null) {
			double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
			mapClickListener.onMapClick(new LatLng(
					camera.target.latitude - (y - view.getHeight() / 2f) * degreesPerPixel,
					camera.target.longitude + (x - view.getWidth() / 2f) * degreesPerPixel));
		}
	}
}
