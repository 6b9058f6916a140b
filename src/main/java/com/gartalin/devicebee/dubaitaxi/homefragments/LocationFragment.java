/*
 * Shows an embedded MapView with the my-location layer turned on and, once the device position is
 * known, zooms to it. Because the map is a MapView, the fragment forwards its own create, resume,
 * pause, destroy and low-memory calls to it. After the activity is created, a handler runs a check
 * every 3 seconds on the UI thread, stopping once a position is found or when the fragment stops.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.gartalin.devicebee.dubaitaxi.R;

public class LocationFragment extends SherlockFragment {

	private GoogleMap map;
	private MapView mMapView;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that built the fragment.
	 */
	Handler handler = new Handler();
	Context thisContext;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.location_fragment_layout, container, false);


		mMapView = (MapView)view.findViewById(R.id.mapview);
		// The MapView must receive onCreate with the saved state, and be resumed, before getMap is
		// called below.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();

		try {
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		
		// Without Play services there is no map
		map = mMapView.getMap();
		if (map != null) {
			// Turning on the my-location layer is what lets map.getMyLocation in the runnable
			// return a position.
			map.setMyLocationEnabled(true);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The first location check runs 3 seconds after the activity is created, when there is a map.
		if (map != null) {
			handler.postDelayed(runnable, 3000);
		}
	}
	
	void initailizeMap() {        
		
    }

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removing the pending check here stops the polling loop while the fragment is not
		// visible.
		handler.removeCallbacks(runnable);
	}
	
	
	// Polls every 3 seconds until the user's location is known, then zooms the map to it.
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {					
					Location location = map.getMyLocation();

					if(location != null){
						double userLat = location.getLatitude();
						double userLong = location.getLongitude();
						LatLng myLocation = new LatLng(userLat, userLong);
						// Zoom level 16 centred on the device position. After this the runnable
						// does not post itself again, so polling ends.
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));
						handler.removeCallbacks(runnable);
					}else{
						// No position yet, so the same runnable is queued again for 3 seconds
						// later.
						handler.postDelayed(runnable, 3000);
					}
				}
			});
			
			Log.i("handler", "Post Delayed Function");
		}
	};
}
