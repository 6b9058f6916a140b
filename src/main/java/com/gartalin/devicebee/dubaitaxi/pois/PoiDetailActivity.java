/*
 * Shows on a map the places of the type named by the intent extra "type" within 5000 metres of the
 * user. After a Play services check, initailizeMap turns on the my-location layer and starts a
 * poll that retries every 3 seconds until the map reports a location. getLocations then queries
 * the Places search service, and setUpMap draws the results as markers. A getAddress task next
 * fetches each place's detailed address and redraws. placesObj, userLat and userLong are shared by
 * these steps, and onStop and onRestart stop and resume the poll.
 */
package com.gartalin.devicebee.dubaitaxi.pois;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.globals.Globals;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;
import com.gartalin.devicebee.dubaitaxi.models.PlacesObj;
import com.gartalin.devicebee.dubaitaxi.webfunctions.ParsingActivity;

import org.json.JSONObject;

public class PoiDetailActivity extends SherlockFragmentActivity
{

	/**
	 * Request code handed to the Play services error dialog.
	 */
	private static final int	CONNECTION_FAILURE_RESOLUTION_REQUEST	= 9000;
	LinearLayout				progressLLT;
	Context						thisContext;
	/**
	 * Null until the first search reply; onRestart reads null as no places yet, and getAddress
	 * rewrites its addresses on a background thread.
	 */
	PlacesObj					placesObj;
	private GoogleMap			map;
	double						userLat, userLong;
	/**
	 * Runs the poll on the main thread, where the activity is created.
	 */
	final Handler				handler									= new Handler();
	// Polls until the map knows the user's location, then loads the places around it
	final Runnable				runnable								= new Runnable()
																		{
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Location location = map.getMyLocation();
						if (location != null)
						{
							userLat = location.getLatitude();
							userLong = location.getLongitude();
							// Drops any other queued copy, such as one posted by onRestart, so a
							// second copy does not search again.
							handler.removeCallbacks(runnable);
							getLocations();
						}
						else
						{
							// No fix yet: try again in 3 seconds, until a fix arrives or onStop
							// cancels.
							handler.postDelayed(runnable, 3000);
						}
					}
				});

				Log.i("handler", "Post Delayed Function");
			}
														};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_layout);
		thisContext = this;
		progressLLT = (LinearLayout) findViewById(R.id.progressLLT);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Points of interest");
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisContext);
		switch (result)
		{
			case ConnectionResult.SUCCESS:
				initailizeMap();
				break;
			default:
				// Without Play services the map is never set up and no poll starts.
				GooglePlayServicesUtil.getErrorDialog(result, this, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
				break;
		}
	}

	void getLocations()
	{
		// Place(s) that have been tagged with the specified type.
		String appended_url = Globals.PLACES_BASE_URL + "types=" + getIntent().getStringExtra("type") + "&location=" + userLat + "," + userLong + "&radius=5000&sensor=false&key="
				+ Globals.PLACES_API_KEY;
		// For type "atm" at 25.2, 55.3 the query reads
		// types=atm&location=25.2,55.3&radius=5000&sensor=false followed by the key.
		AsyncHttpClient client = new AsyncHttpClient();
		// The API key is left out of the log
		Log.d("places_url", appended_url.substring(0, appended_url.indexOf("&key=")));
		client.get(appended_url, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				Log.i("onSucccess", response.toString());
				// parseEventModel never returns null, only whatever results parsed before any
				// error, so placesObj is set and onRestart will not poll again.
				placesObj = ParsingActivity.parseEventModel(response);
				// The first draw uses the short vicinity text as snippets; getAddress replaces
				// them below.
				setUpMap();
				if (placesObj.results.size() > 0)
				{
					new getAddress().execute();
				}
			}

			@Override
			public void onFailure(Throwable error, String message)
			{
				super.onFailure(error, message);
				// placesObj stays null here, so returning to the activity starts a new poll.
				progressLLT.setVisibility(View.GONE);
				Log.i("failure", message);
				Utilities.showToast(thisContext, "Could not get locations");
			}
		});
	}

	void initailizeMap()
	{
		progressLLT.setVisibility(View.VISIBLE);
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Needed for getMyLocation, which the poll reads.
		map.setMyLocationEnabled(true);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		// First poll after 2 seconds; later ones follow every 3.
		handler.postDelayed(runnable, 2000);
	}

	/**
	 * Called after the search and again after getAddress, so each call rebuilds the markers from
	 * placesObj.
	 */
	void setUpMap()
	{
		progressLLT.setVisibility(View.GONE);
		if (placesObj.results.size() > 0)
		{
			// Clears the previous draw so a redraw does not duplicate markers.
			map.clear();
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			for (int i = 0; i < placesObj.results.size(); i++)
			{
				double lat = Double.parseDouble(placesObj.results.get(i).geometry.location.lat);
				double lng = Double.parseDouble(placesObj.results.get(i).geometry.location.lng);
				LatLng coordinates = new LatLng(lat, lng);
				Marker m = map.addMarker(new MarkerOptions().position(coordinates).title(placesObj.results.get(i).name).snippet(placesObj.results.get(i).formatted_address)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon)));
				// Each marker widens the bounds, so the camera below frames all of them.
				b.include(m.getPosition());
			}
			// 20 is the padding in pixels kept around the framed markers.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 20);
			map.animateCamera(cu);
		}
		else
		{
			// For type "atm" this reads "No atm found".
			Utilities.showToast(thisContext, "No " + getIntent().getStringExtra("type") + " found");
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Stops polling once the activity is hidden; onRestart starts it again.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Left before the places came: the map looks for the user's location again
		if (map != null && placesObj == null)
		{
			handler.postDelayed(runnable, 2000);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle item selection
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		// Home finishes the activity; every item still reaches the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces the address of every result with the one returned by the place
	 * details service, then redraws the map.
	 */
	private class getAddress extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// One blocking details request per result, in list order; a failed or unparsable reply
			// makes getaddress return an empty address.
			for (int i = 0; i < placesObj.results.size(); i++)
			{
				placesObj.results.get(i).formatted_address = ParsingActivity.getaddress("https://maps.googleapis.com/maps/api/place/details/json?reference="
						+ placesObj.results.get(i).reference + "&sensor=false&key=" + Globals.PLACES_API_KEY);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Runs on the main thread after all requests, redrawing with the detailed addresses.
			setUpMap();
		}

	}
}
