/*
 * Lets the user pick a location by tapping the map or by searching for a name, and returns it
 * through setResult. Both ways go through markLocation, which records the point, name and origin
 * in fields and leaves a single marker. Done checks that a point exists and packs those fields
 * into the result. A search runs ParsingActivity.getUserEnteredLocation in
 * DownloadUserEnteredLocation and marks the first result on the UI thread.
 */
package com.gartalin.devicebee.dubaitaxi.maps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;
import com.gartalin.devicebee.dubaitaxi.webfunctions.ParsingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a place on a map, by a tap or by its name, and returns it: the doubles "Latitude" and
 * "Longitude", "locationName" (empty for a tapped point) and "selectedViaMarker" (true for a
 * tapped point, whose address the caller looks up).
 */
public class MapLocationSelectionActivity extends SherlockFragmentActivity implements
		View.OnClickListener, GoogleMap.OnMapClickListener {

	Context thisContext;
	GoogleMap map;
	EditText searchET;
	/**
	 * This stays null until a tap or a successful search; Done refuses to finish while it is null.
	 */
	LatLng selectedLocation;
	String locationName;
	boolean selectedViaMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_location_selection_layout);
		thisContext = this;
		setTitle("Select location");

		MapView mapView = (MapView) findViewById(R.id.mapview);
		// The MapView is driven through onCreate and onResume here, before getMap is used.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		map = mapView.getMap();
		map.setMyLocationEnabled(true);
		map.setOnMapClickListener(this);
		// getMyLocation can be null this early, before any fix; the camera then stays at the map's
		// start.
		Location location = map.getMyLocation();
		if (location != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()), 15));
		}

		searchET = (EditText) findViewById(R.id.searchET);
		findViewById(R.id.searchBTN).setOnClickListener(this);
		findViewById(R.id.doneBTN).setOnClickListener(this);
	}

	@Override
	public void onMapClick(LatLng point) {
		// A tap carries no name; the empty string and the true flag tell the caller to look up the
		// address itself.
		markLocation(point, "", true);
	}

	void markLocation(LatLng point, String name, boolean viaMarker) {
		selectedLocation = point;
		locationName = name;
		selectedViaMarker = viaMarker;
		// Clearing first keeps exactly one marker, which always shows the current selection.
		map.clear();
		map.addMarker(new MarkerOptions().position(point).title(name));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBTN:
			// The search text is the task's parameter; an empty text is sent as well.
			new DownloadUserEnteredLocation().execute(searchET.getText().toString());
			break;
		case R.id.doneBTN:
			if (selectedLocation == null) {
				Utilities.showToast(thisContext, "Please select a location");
			} else {
				Intent data = new Intent();
				// These are stored as doubles, so the caller must read them with getDoubleExtra.
				data.putExtra("Latitude", selectedLocation.latitude);
				data.putExtra("Longitude", selectedLocation.longitude);
				data.putExtra("locationName", locationName);
				data.putExtra("selectedViaMarker", selectedViaMarker);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/** Looks the typed name up and marks its first match. */
	class DownloadUserEnteredLocation extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... params) {
			// This runs on the background thread; a null result is handled in onPostExecute like
			// no match.
			return ParsingActivity.getUserEnteredLocation(params[0]);
		}

		@Override
		protected void onPostExecute(JSONArray results) {
			// No response and an empty array both end in the same toast and leave the previous
			// selection in place.
			if (results == null || results.length() == 0) {
				Utilities.showToast(thisContext, "No result found");
				return;
			}
			try {
				JSONObject first = results.getJSONObject(0);
				// A missing key throws JSONException, which is only printed, so the selection
				// stays unchanged.
				JSONObject location = first.getJSONObject("geometry").getJSONObject("location");
				LatLng point = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
				markLocation(point, first.getString("formatted_address"), false);
				// Uses the same zoom of 15 as the start position.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
