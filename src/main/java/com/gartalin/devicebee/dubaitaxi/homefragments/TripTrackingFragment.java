/*
 * Shows a map centred on the user's position and, once a destination is chosen, draws the driving
 * route to it with its distance and travel time. onActivityCreated starts a three-second polling
 * runnable that copies the map's location fix into userLat/userLong and zooms the camera. onStop
 * cancels that polling and onStart restarts it. Tapping the destination label opens a
 * location-picker activity; its result sets the destination fields, may reverse-geocode them into
 * an address, and calls drawPath. drawPath fetches directions on a worker thread and posts the
 * polyline and labels back to the UI thread.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;
import com.gartalin.devicebee.dubaitaxi.helpers.GMapV2Direction;
import com.gartalin.devicebee.dubaitaxi.maps.MapLocationSelectionActivity;
import com.gartalin.devicebee.dubaitaxi.webfunctions.ParsingActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class TripTrackingFragment extends SherlockFragment implements View.OnClickListener{
	private GoogleMap map;
	private MapView mMapView;
	/**
	 * Last known user position, written only by the polling runnable; both at 0.0 means no fix
	 * yet, which onActivityResult and onStart test for.
	 */
	double userLat,userLong;
	TextView destinationTV,distanceTV,estimatedTimeTV;
	Context thisContext;
	
	/**
	 * Request code sent by onClick with startActivityForResult and matched again in
	 * onActivityResult.
	 */
	private static final int DESTINATION_MAP_LOCATION_RESULT = 6;
	/**
	 * Destination set by the picker result or by DownloadUserEnteredLocation; also used to build
	 * the reverse-geocode URL.
	 */
	double destination_lat,destination_long;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	thisContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_tracking_fragment_layout, container,false);

        mMapView = (MapView) view.findViewById(R.id.mapview);
        // MapView needs its lifecycle forwarded by hand, here and in the onResume, onPause,
        // onDestroy and onLowMemory overrides below.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        
        try {
            // Must run before CameraUpdateFactory is used by the polling runnable.
            MapsInitializer.initialize(getActivity());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        // Without Play services there is no map
        map = mMapView.getMap();
        if (map != null) {
        	// Turns on the location layer whose fix map.getMyLocation() returns in the polling
        	// runnable.
        	map.setMyLocationEnabled(true);
        }
        
        distanceTV = (TextView) view.findViewById(R.id.distanceTV);
        estimatedTimeTV = (TextView) view.findViewById(R.id.estimatedTimeTV);
        
        destinationTV = (TextView) view.findViewById(R.id.destinationTV);
        destinationTV.setOnClickListener(this);
        return view;
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no map, neither polling nor the listener is set up, so userLat/userLong stay 0.0
        // and onActivityResult shows a toast instead of drawing.
        if (map == null) {
        	return;
        }
        // First poll after three seconds; the runnable keeps rescheduling itself until a fix
        // arrives.
        handler.postDelayed(runnable,3000);

        /*
         * Zoom in the Google Map to the user's location on first screen load.
         */
        
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				Log.i("LocationChanged", location.toString());
			}
		});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);    	
    	// Other request codes or a cancelled pick leave everything unchanged.
    	if(requestCode == DESTINATION_MAP_LOCATION_RESULT && resultCode == Activity.RESULT_OK){
    		if(data != null){    
    			destination_lat = data.getDoubleExtra("Latitude", 0.0);
    			destination_long = data.getDoubleExtra("Longitude", 0.0); 
    			// Label priority: the picker's name, else the raw pair, so 25.2 and 55.3 show as
    			// "25.2,55.3"; with no name and both at 0.0 the label keeps its old text.
    			if(!TextUtils.isEmpty(data.getStringExtra("locationName"))){
    				destinationTV.setText(data.getStringExtra("locationName"));
    			}else if(destination_lat != 0.0 || destination_long != 0.0){
    				destinationTV.setText(destination_lat+","+destination_long);
    			}
    			// If the extra is absent it defaults to true, so the lookup runs and later
    			// overwrites the label when its response arrives.
    			if(data.getBooleanExtra("selectedViaMarker", true)){
    				getAddressFromCoordinates();
    			}
    		// A route needs the start point that only the polling runnable supplies.
    		if(userLat==0.0 && userLong==0.0){
    			Utilities.showToast(thisContext, "Could not find your Location");    		
    		}else{
    			drawPath(userLat, userLong, destination_lat, destination_long);
    		}
    		}
    	}    	
    }   
    
    /**
     * Each call starts a new thread for the directions lookup; only the map and text views are
     * touched, back on the UI thread.
     */
    void drawPath(double startLat,double startLong,double endLat,double endLong){
    	final LatLng fromPosition = new LatLng(startLat, startLong);
        final LatLng toPosition = new LatLng(endLat, endLong);
        
		Thread t = new Thread(new Runnable() {             
		     public void run() {
		         GMapV2Direction md = new GMapV2Direction();

		         Document doc = md.getDocument(fromPosition, toPosition,"driving");            

		         ArrayList<LatLng> directionPoint = md.getDirection(doc);
		         final PolylineOptions rectLine = new PolylineOptions().width(3).color(Color.RED);
		         // Shown after integer division by 60, so 754 becomes "12 min".
		         final int duration = md.getDurationValue(doc);
		         final String distance = md.getDistanceText(doc);
		         md.getStartAddress(doc);
		         md.getEndAddress(doc);

		         // Points are added in the order returned, which is the order the polyline
		         // follows.
		         for(int i = 0 ; i < directionPoint.size() ; i++) {          
		             rectLine.add(directionPoint.get(i));
		         }
		        // thisContext, the activity, is still there when the fragment has been detached
		        ((Activity) thisContext).runOnUiThread(new Runnable() {    
		             public void run() {
		            	 // Clearing first removes any earlier route, so only the latest one is
		            	 // shown.
		            	 map.clear();         	 
		            	 map.addPolyline(rectLine);
		            	 estimatedTimeTV.setText(Integer.toString(duration/60)+" min");
		            	 distanceTV.setText(distance);
		             }     
		         });
		     }     
		});
		t.start();
    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable()
    {
        public void run() 
        {
            getActivity().runOnUiThread(new Runnable()
            {
            	
            	
                @Override
                public void run() {
                // Null until the location layer has a fix.
                Location location = map.getMyLocation();
                if(location!=null){
                	userLat = location.getLatitude(); 
                	userLong = location.getLongitude();
                	final LatLng currentLatLon = new LatLng(userLat, userLong);
                	// Zoom level 16 is close, street-level detail.
                	map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLon, 16));
                	// This stops the polling once the camera has moved. onStop also removes it, so
                	// polling ends if the fragment stops before a fix arrives; onStart starts it again.
                	handler.removeCallbacks(runnable);
                }
                else{
                	// No fix yet: try again in three seconds.
                	handler.postDelayed(runnable, 3000);
                }
                }
            });
            Log.i("handler", "Post Delayed Function");
        }
    };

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
    public void onStart() {
    	super.onStart();
    	// Polling was stopped in onStop before a fix came
    	if (map != null && userLat == 0.0 && userLong == 0.0) {
    		handler.removeCallbacks(runnable);
    		handler.postDelayed(runnable, 3000);
    	}
    }

    @Override
    public void onStop()
    {
    	super.onStop();
        // Cancels any queued poll so the map is not read while the fragment is stopped.
        handler.removeCallbacks(runnable);
    }
    
    
    void getAddressFromCoordinates(){	        	
    	// Reverse geocoding of the destination coordinates, asking for English results.
    	String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="+destination_lat+","+destination_long+"&sensor=false&language=en";
    	AsyncHttpClient client = new AsyncHttpClient();
    	Log.d("geo_code_url", url);
    	// The response handler runs on the calling thread, so the label is set directly.
    	client.get(url, new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject response) {
    			try {
    				JSONArray results = (JSONArray) response.get("results");
    				// Only the first result's formatted_address is used; an empty list or empty
    				// address leaves the picker's text.
    				if(results!=null && results.length()>0){
    					String address = results.getJSONObject(0).getString("formatted_address");
    					if(!TextUtils.isEmpty(address)){
    						destinationTV.setText(address);
    					}
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    		}        		

    		@Override
    		public void onFailure(Throwable error, String message) {
    			super.onFailure(error, message);
    			// Failure is only logged; the label keeps whatever the picker supplied.
    			Log.i("failure", message);
    		}

    	});		
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.destinationTV:
			Intent intent = new Intent(thisContext,MapLocationSelectionActivity.class);
			startActivityForResult(intent,DESTINATION_MAP_LOCATION_RESULT);
			break;
		default:
			break;
		}		
	}
    
    
    /**
     * Forward-geocodes the text in the destination label in the background, then picks a match and
     * draws the route on the UI thread.
     */
    class DownloadUserEnteredLocation extends AsyncTask<Void, Void, Void>{    	
    	JSONArray jsonarray;
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
    	
		int selectedPosition ;
		@Override
		protected Void doInBackground(Void... param) {
			// The country is appended to narrow the search, so "Marina" is sent as "Marina,UAE".
			String address = destinationTV.getText()+",UAE";
			jsonarray = ParsingActivity.getUserEnteredLocation(address);			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(jsonarray==null){
				Toast.makeText(thisContext, "No result found",Toast.LENGTH_SHORT).show();  
			}else{
				// An empty array also takes the else branch, where getJSONObject(0) throws a
				// JSONException that is caught and printed, so nothing changes.
				if(jsonarray.length()>1){
					String[] choiceArray = new String[jsonarray.length()];					
					for(int i=0;i<jsonarray.length();i++){
						try {
							// An entry that fails to parse is left null in the list.
							choiceArray[i] = jsonarray.getJSONObject(i).getString("formatted_address");
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}					
					new AlertDialog.Builder(thisContext)
						    .setTitle("Matches found")
						    .setSingleChoiceItems(choiceArray, 0, null)
						    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int whichButton) {
						            dialog.dismiss();						            
						            // Index of the checked row, used to pick the matching entry
						            // from jsonarray.
						            selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
									try {
										JSONObject firstJSON = jsonarray.getJSONObject(selectedPosition);
										JSONObject locationJSON = firstJSON.getJSONObject("geometry")
												.getJSONObject("location");
			    						// Coordinates come as JSON values read with getString and
			    						// parsed to double.
			    						destination_lat = Double.parseDouble(locationJSON.getString("lat"));
			    						destination_long = Double.parseDouble(locationJSON.getString("lng"));
			    						destinationTV.setText(firstJSON.getString("formatted_address"));
			    						// The route starts from the last polled user position.
			    						drawPath(userLat, userLong, destination_lat,destination_long);
									} catch (JSONException e) {
										e.printStackTrace();
									}			
						        }
						    })		 					    
						    .show();
					
				}else{
					// A single match is used directly without asking.
					selectedPosition = 0;
					try {
						JSONObject firstJSON = jsonarray.getJSONObject(selectedPosition);					    							
						JSONObject locationJSON = firstJSON.getJSONObject("geometry")
								.getJSONObject("location");
						destination_lat = Double.parseDouble(locationJSON.getString("lat"));
						destination_long = Double.parseDouble(locationJSON.getString("lng"));
						destinationTV.setText(firstJSON.getString("formatted_address"));
						drawPath(userLat, userLong, destination_lat,destination_long);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
    };
}
