/*
 * Builds a taxi fare estimate from a pickup point, a destination, a date, a time, a taxi type and
 * a pickup type, all chosen by the user. Map picks come from MapLocationSelectionActivity. Date,
 * time and type picks come from dialog fragments. All of them arrive in onActivityResult, which
 * stores them in fields. The stored coordinates can also be turned into street addresses through
 * the public geocoding web service. calculateFare reads those fields, checks that each one is set,
 * and fetches a driving route on a worker thread. It parses the route distance and, on the UI
 * thread, picks a formula by time band, pickup type, taxi type and peak hours. The fare, never
 * below 10, is shown in fareTV.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;
import com.gartalin.devicebee.dubaitaxi.helpers.DatePickerFragment;
import com.gartalin.devicebee.dubaitaxi.helpers.GMapV2Direction;
import com.gartalin.devicebee.dubaitaxi.helpers.TaxiTypePickerFragment;
import com.gartalin.devicebee.dubaitaxi.helpers.TimePickerFragment;
import com.gartalin.devicebee.dubaitaxi.maps.MapLocationSelectionActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Serves as the single click listener for every tappable view, and onClick dispatches by view id.
 */
public class FareCalculatorFragment extends SherlockFragment implements View.OnClickListener {

	TextView pickUpAddressTV;
	TextView destinationTV;
	/**
	 * Holds the hosting activity. It is cast to Activity for runOnUiThread and passed to toasts
	 * and intents.
	 */
	Context thisContext;
	Button datePickerBTN;
	Button timePickerBTN;
	TextView taxiTypeTV;
	TextView pickupTypeTV;
	Button calculateFareBTN;
	TextView fareTV;
	private GoogleMap map;
	private MapView mMapView;
	/**
	 * Shown while a fare is being calculated. It is dismissed on both the route-failure path and
	 * the success path.
	 */
	ProgressDialog dialog;
	int mStackLevel = 0;
	/**
	 * A value of 0.0 means no point has been chosen yet. calculateFare rejects any coordinate that
	 * is exactly 0.0.
	 */
	double pickupLat, pickupLong, destination_lat, destination_long;
	/**
	 * Request codes shared by the dialog targets and startActivityForResult. onActivityResult
	 * tells results apart only by these values, so each must stay distinct.
	 */
	private static final int DATE_DIALOG_FRAGMENT = 1;
	private static final int TIME_DIALOG_FRAGMENT = 2;
	private static final int TAXI_TYPE_DIALOG_FRAGMENT = 3;
	private static final int PICKUP_TYPE_DIALOG_FRAGMENT = 4;
	private static final int PICKUP_MAP_LOCATION_RESULT = 5;
	private static final int DESTINATION_MAP_LOCATION_RESULT = 6;
	/**
	 * Full weekday name from DateFormat's "EEEE" pattern. It stays null until a date is picked,
	 * and it is read by isPeakHoursRateApplicable.
	 */
	String dayOfWeek;
	String[] taxiTypeArray;
	String[] pickupTypeArray;
	/**
	 * The picked hour in 0–23 form and the minute. Both drive the time band and the peak-hour
	 * test.
	 */
	int hour, min;
	/**
	 * Holds the computed fare as text. It is parsed again for the minimum-fare check and for
	 * display.
	 */
	String fare;
	/**
	 * Positions in taxiTypeArray and pickupTypeArray. A value of -1 means nothing picked yet,
	 * which calculateFare checks.
	 */
	int selectedIndexTaxiType;
	int selectedIndexPickUpType;
	double totalFare;
	double minFare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = getActivity();
		// Loaded here because onActivityResult indexes these arrays with the positions returned by
		// the pickers. The pickers are built from the same array resources, so the positions line
		// up.
		taxiTypeArray = getResources().getStringArray(R.array.taxi_type_array);
		pickupTypeArray = getResources().getStringArray(
				R.array.pickup_type_array);
		pickupLat = 0.0;
		pickupLong = 0.0;
		destination_lat = 0.0;
		destination_long = 0.0;
		hour = 0;
		min = 0;
		selectedIndexTaxiType = -1;
		selectedIndexPickUpType = -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fare_calculator_fragment_layout,
				container, false);
		// Each tappable view is registered with this fragment, so a view added later must also get
		// a case in onClick.
		datePickerBTN = (Button) view.findViewById(R.id.datePickerBTN);
		datePickerBTN.setOnClickListener(this);
		timePickerBTN = (Button) view.findViewById(R.id.timePickerBTN);
		timePickerBTN.setOnClickListener(this);
		taxiTypeTV = (TextView) view.findViewById(R.id.taxiTypeTV);
		taxiTypeTV.setOnClickListener(this);
		pickupTypeTV = (TextView) view.findViewById(R.id.pickupTypeTV);
		pickupTypeTV.setOnClickListener(this);
		pickUpAddressTV = (TextView) view.findViewById(R.id.pickUpAddressTV);
		pickUpAddressTV.setOnClickListener(this);
		destinationTV = (TextView) view.findViewById(R.id.destinationTV);
		destinationTV.setOnClickListener(this);
		calculateFareBTN = (Button) view.findViewById(R.id.calculateFareBTN);
		calculateFareBTN.setOnClickListener(this);
		fareTV = (TextView) view.findViewById(R.id.fareTV);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Seeds the picker with today's year, month and day. The chosen date comes back to
	 * onActivityResult under DATE_DIALOG_FRAGMENT.
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putInt("year", Calendar.getInstance().get(Calendar.YEAR));
		args.putInt("month", Calendar.getInstance().get(Calendar.MONTH));
		args.putInt("day", Calendar.getInstance().get(Calendar.DATE));
		args.putString("Title", "Select date");
		newFragment.setArguments(args);
		newFragment.setTargetFragment(this, DATE_DIALOG_FRAGMENT);
		newFragment
				.show(getFragmentManager().beginTransaction(), "datePicker");
	}

	/**
	 * Seeds the picker with the current time in a 12-hour style. onActivityResult still treats the
	 * returned hour as 0–23.
	 */
	public void showTimePickerDialog(View v) {
		DialogFragment newFragment = new TimePickerFragment();
		Bundle args = new Bundle();
		args.putInt("hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		args.putInt("min", Calendar.getInstance().get(Calendar.MINUTE));
		args.putBoolean("is24Hour", false);
		args.putString("Title", "Select time");
		newFragment.setArguments(args);
		newFragment.setTargetFragment(this, TIME_DIALOG_FRAGMENT);
		newFragment
				.show(getFragmentManager().beginTransaction(), "timePicker");
	}

	/**
	 * The same picker class serves both type lists. Only the array resource and the request code
	 * differ, and the code decides which field the returned index updates.
	 */
	public void showTaxiTypeDialog() {
		DialogFragment newFragment = TaxiTypePickerFragment.newInstance(
				"Select type of taxi", R.array.taxi_type_array);
		newFragment.setTargetFragment(this, TAXI_TYPE_DIALOG_FRAGMENT);
		newFragment.show(getFragmentManager().beginTransaction(),
				"taxiTypePicker");
	}

	public void showPickUpTypeDialog() {
		DialogFragment newFragment = TaxiTypePickerFragment.newInstance(
				"Select type of pickup", R.array.pickup_type_array);
		newFragment.setTargetFragment(this, PICKUP_TYPE_DIALOG_FRAGMENT);
		newFragment.show(getFragmentManager().beginTransaction(),
				"pickupTypePicker");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results are ignored.
		if (requestCode == DATE_DIALOG_FRAGMENT && resultCode == Activity.RESULT_OK
				&& data != null) {
			// A missing extra becomes 0.
			int year = data.getIntExtra("year", 0);
			int month = data.getIntExtra("month", 0);
			int day = data.getIntExtra("day", 0);
			// Day and month are zero-padded to two digits. The month extra is shown as-is, which
			// treats it as 1-based.
			datePickerBTN.setText(String.format("%02d", day) + "/"
					+ String.format("%02d", month) + "/" + year);
			// The deprecated Date constructor counts years from 1900 and months from 0. That is
			// why 1900 is subtracted from the year and 1 from the month before the weekday name is
			// formatted.
			dayOfWeek = DateFormat.format("EEEE", new Date(year - 1900,
					month - 1, day)).toString();
		} else if (requestCode == TAXI_TYPE_DIALOG_FRAGMENT && resultCode == Activity.RESULT_OK
				&& data != null) {
			// An index of -1 means the dialog closed without a pick, so the previous selection and
			// label are kept.
			if (data.getIntExtra("mSelectedItemIndex", 0) != -1) {
				selectedIndexTaxiType = data.getIntExtra("mSelectedItemIndex",
						0);
				taxiTypeTV.setText(taxiTypeArray[selectedIndexTaxiType]);
			}
		} else if (requestCode == PICKUP_TYPE_DIALOG_FRAGMENT
				&& resultCode == Activity.RESULT_OK && data != null) {
			if (data.getIntExtra("mSelectedItemIndex", 0) != -1) {
				selectedIndexPickUpType = data.getIntExtra("mSelectedItemIndex",
						0);
				pickupTypeTV.setText(pickupTypeArray[selectedIndexPickUpType]);
			}
		} else if (requestCode == TIME_DIALOG_FRAGMENT && resultCode == Activity.RESULT_OK
				&& data != null) {
			hour = data.getIntExtra("hour", 0);
			min = data.getIntExtra("min", 0);
			// Converts 0–23 to a 12-hour label. Hour 0 gives "12:mm am", 9 gives "09:mm am", 12
			// gives "12:mm pm" and 15 gives "03:mm pm".
			if (hour < 12) {
				if (hour != 0) {
					timePickerBTN.setText(String.format("%02d", hour) + ":"
							+ String.format("%02d", min) + " am");
				} else {
					timePickerBTN.setText("12" + ":"
							+ String.format("%02d", min) + " am");
				}
			} else {
				if (hour % 12 != 0) {
					timePickerBTN.setText(String.format("%02d", hour % 12)
							+ ":" + String.format("%02d", min) + " pm");
				} else {
					timePickerBTN.setText("12" + ":"
							+ String.format("%02d", min) + " pm");
				}
			}
		} else if (requestCode == PICKUP_MAP_LOCATION_RESULT
				&& resultCode == Activity.RESULT_OK && data != null) {
			// Missing coordinate extras become 0.0, which calculateFare later treats as "no pickup
			// chosen".
			pickupLat = data.getDoubleExtra("Latitude", 0.0);
			pickupLong = data.getDoubleExtra("Longitude", 0.0);

			// Prefers the returned place name. Otherwise it shows "lat,long", but only when both
			// are nonzero, so the placeholder text survives an empty result.
			if (!TextUtils
					.isEmpty(data.getStringExtra("locationName")))
				pickUpAddressTV.setText(data.getStringExtra("locationName"));
			else {
				if (!(pickupLat == 0.0 && pickupLong == 0.0))
					pickUpAddressTV.setText(pickupLat + "," + pickupLong);
			}
			// The extra defaults to true, so a result without it also triggers the reverse-geocode
			// lookup. That lookup may later overwrite the text set just above.
			if(data.getBooleanExtra("selectedViaMarker", true))
				getAddressFromCoordinates(true);
		} else if (requestCode == DESTINATION_MAP_LOCATION_RESULT
				&& resultCode == Activity.RESULT_OK && data != null) {
			// Mirrors the pickup branch for the destination fields and destinationTV.
			destination_lat = data.getDoubleExtra("Latitude", 0.0);
			destination_long = data.getDoubleExtra("Longitude", 0.0);
			if (!TextUtils
					.isEmpty(data.getStringExtra("locationName")))
				destinationTV.setText(data.getStringExtra("locationName"));
			else {
				if (!(destination_lat == 0.0 && destination_long == 0.0))
					destinationTV.setText(destination_lat + ","
							+ destination_long);
			}
			if(data.getBooleanExtra("selectedViaMarker", true))
				getAddressFromCoordinates(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pickUpAddressTV:
			// Pickup and destination open the same map activity. Only the request code decides
			// which coordinates and label the result fills.
			Intent pickUpIntent = new Intent(thisContext,
					MapLocationSelectionActivity.class);
			startActivityForResult(pickUpIntent, PICKUP_MAP_LOCATION_RESULT);
			break;
		case R.id.destinationTV:
			Intent destinationIntent = new Intent(thisContext,
					MapLocationSelectionActivity.class);
			startActivityForResult(destinationIntent,
					DESTINATION_MAP_LOCATION_RESULT);
			break;
		case R.id.datePickerBTN:
			showDatePickerDialog(v);
			break;
		case R.id.timePickerBTN:
			showTimePickerDialog(v);
			break;
		case R.id.taxiTypeTV:
			showTaxiTypeDialog();
			break;
		case R.id.pickupTypeTV:
			showPickUpTypeDialog();
			break;
		case R.id.calculateFareBTN:
			calculateFare();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reverse-geocodes the stored pickup or destination coordinates with an asynchronous HTTP GET.
	 * The address is put into the matching text view when the response arrives. The flag is final
	 * so the response handler can read it.
	 */
	void getAddressFromCoordinates(final boolean isPickUpCoordinates)
	{
		String url="";
		if(isPickUpCoordinates)
			url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ pickupLat
					+ ","
					+ pickupLong
					+ "&sensor=false&language=en";
		else
			url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ destination_lat
					+ ","
					+ destination_long
					+ "&sensor=false&language=en";
		AsyncHttpClient client = new AsyncHttpClient();
		Log.d("geo_code_url",url);
		client.get(url, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response) {
				try
				{
					// If "results" is absent, get throws JSONException, which is caught below and
					// only printed.
					JSONArray results=(JSONArray)response.get("results");
					if(results!=null && results.length()>0)
					{
						// Only the first result's formatted_address is used, and an empty address
						// leaves the current label untouched.
						String address=results.getJSONObject(0).getString("formatted_address");
						if(!TextUtils.isEmpty(address))
						{
							if(isPickUpCoordinates)
								pickUpAddressTV.setText(address);
							else
								destinationTV.setText(address);
						}
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
				// Failures only log the message, so the label keeps whatever onActivityResult set.
				Log.i("failure", message);
			}	
		});
	}

	/**
	 * Validates inputs in a fixed order: pickup, destination, date, time, taxi type, pickup type.
	 * Only the first missing one is reported as a toast. When everything is set, it shows a
	 * progress dialog and starts a thread that fetches the route. The fare is then computed on the
	 * UI thread.
	 */
	void calculateFare() {
		if (pickupLat != 0.0 && pickupLong != 0.0) {
			if (destination_lat != 0.0 && destination_long != 0.0) {
				// A date or time counts as unpicked while its button still shows the R.string.date
				// or R.string.time placeholder text.
				if (datePickerBTN.getText()
						.equals(getResources().getString(R.string.date))) {
					Utilities.showToast(thisContext, "Please select date");
				} else if (timePickerBTN.getText().equals(getResources()
						.getString(R.string.time))) {
					Utilities.showToast(thisContext, "Please select time");
				} else if (selectedIndexTaxiType == -1) {
					Utilities.showToast(thisContext, "Please select taxi type");
				} else if (selectedIndexPickUpType == -1) {
					Utilities
							.showToast(thisContext, "Please select pickup type");
				} else {
					// Final locals so the worker thread's Runnable can capture the endpoints.
					final LatLng fromPosition = new LatLng(pickupLat,
							pickupLong);
					final LatLng toPosition = new LatLng(destination_lat,
							destination_long);
					dialog = ProgressDialog.show(thisContext, "Please wait",
							"Calculating fare", false);
					// The directions lookup runs on a worker thread. Every view and dialog update
					// is posted back with runOnUiThread, because views may only be touched on the
					// UI thread; through thisContext, the activity, which is still there when the
					// fragment has been detached.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							GMapV2Direction md = new GMapV2Direction();
							// Requests a driving route between the two points. A null Document is
							// treated as a network failure and ends the thread after the error
							// toast.
							Document doc = md.getDocument(fromPosition,
									toPosition, "driving");
							if (doc == null) {
								((Activity) thisContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										Utilities
												.showToast(thisContext,
														"Unable to calculate distance. Check your internet connectivity.");
									}
								});
								return;
							}
							// Turns distance text such as "1,234.5 km" into 1234.5, and "850 m"
							// into 0.85.
							String distanceText = md.getDistanceText(doc);
							final double distanceInKM = Double.parseDouble(distanceText
									.replaceAll("k?m", "")
									.replaceAll(",", "").trim())
									/ (distanceText.endsWith(" m") ? 1000 : 1);
							((Activity) thisContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Hours 6 through 22 inclusive use the first pair of tables,
									// while hours 23 and 0–5 use the second. The hour and minute
									// are read from fields set in onActivityResult.
									if (hour >= 6 && hour <= 22) {
										// Pickup type 0 has its own table, and every other pickup
										// index shares the else table.
										if (selectedIndexPickUpType == 0) {
											// Taxi index 0–7 selects the formula, and any other
											// index assigns nothing. For example, 10 km with type
											// 0 at hour 14 on a Monday is off-peak, so 10 × 1.71 +
											// 3.0 = 20.1. At hour 17 the same trip is peak: 17.1 +
											// 10 = 27.1.
											switch (selectedIndexTaxiType) {
											case 0:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.71) + 10.0);
												} else {
													fare = Double
															.toString((distanceInKM * 1.71) + 3.0);
												}
												break;
											case 1:
												fare = Double
														.toString(distanceInKM
																* 1.86);
												break;
											case 2:
												fare = Double
														.toString((distanceInKM * 1.86) + 25);
												break;
											case 3:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.86) + 10);
												} else {
													fare = Double
															.toString((distanceInKM * 1.71) + 6);
												}
												break;
											case 4:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.86) + 10);
												} else {
													fare = Double
															.toString(distanceInKM * 1.86);
												}
												break;
											case 5:
												fare = Double
														.toString((distanceInKM * 1.86) + 3.0);
												break;
											case 6:
												fare = Double
														.toString(distanceInKM * 1.71);
												break;
											case 7:
												// Type 7 is 50 plus 2.25 per km in all four tables
												// and ignores peak hours. For 10 km that is 72.5.
												fare = Double
														.toString(50 + (2.25 * distanceInKM));
												break;
											default:
												break;
											}
										}

										else {
											// Daytime formulas for pickup types other than 0. For
											// example, type 0 off-peak adds 3.5 instead of 3.0,
											// and type 6 adds 25.
											switch (selectedIndexTaxiType) {
											case 0:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.71) + 10);
												} else {
													fare = Double
															.toString((distanceInKM * 1.71) + 3.5);
												}
												break;
											case 1:
												fare = Double
														.toString(distanceInKM
																* 1.86);
												break;
											case 2:
												fare = Double
														.toString((distanceInKM * 1.86) + 25);
												break;
											case 3:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.86) + 10);
												} else {
													fare = Double
															.toString((distanceInKM * 1.71) + 6);
												}
												break;
											case 4:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.86) + 10);
												} else {
													fare = Double
															.toString((distanceInKM * 1.86) + 6);
												}
												break;
											case 5:
												fare = Double
														.toString((distanceInKM * 1.86) + 6);
												break;
											case 6:
												fare = Double
														.toString((distanceInKM * 1.71) + 25);
												break;
											case 7:
												fare = Double
														.toString(50 + (2.25 * distanceInKM));
												break;
											default:
												break;
											}
										}
									} else {
										// Night-band formulas (hours 23 and 0–5) for pickup type
										// 0.
										if (selectedIndexPickUpType == 0) {
											switch (selectedIndexTaxiType) {
											case 0:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.71) + 10);
												} else {
													fare = Double
															.toString((distanceInKM * 1.71) + 3.5);
												}
												break;
											case 1:
												fare = Double
														.toString(distanceInKM
																* 1.86);
												break;
											case 2:
												fare = Double
														.toString((distanceInKM * 1.86) + 25);
												break;
											case 3:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.86) + 10);
												} else {
													fare = Double
															.toString((distanceInKM * 1.71) + 7);
												}
												break;
											case 4:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.86) + 10);
												} else {
													fare = Double
															.toString(distanceInKM * 1.86);
												}
												break;
											case 5:
												fare = Double
														.toString((distanceInKM * 1.86) + 3.5);
												break;
											case 6:
												fare = Double
														.toString(distanceInKM * 1.71);
												break;
											case 7:
												fare = Double
														.toString(50 + (2.25 * distanceInKM));
												break;
											default:
												break;
											}
										} else {
											// Night-band formulas for other pickup types. Here
											// type 2 has no 25 surcharge, unlike the other three
											// tables.
											switch (selectedIndexTaxiType) {
											case 0:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.71) + 10.0);
												} else {
													fare = Double
															.toString((distanceInKM * 1.71) + 7.0);
												}
												break;
											case 1:
												fare = Double
														.toString(distanceInKM
																* 1.86);
												break;
											case 2:
												fare = Double
														.toString(distanceInKM * 1.86);
												break;
											case 3:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.86) + 10);
												} else {
													fare = Double
															.toString((distanceInKM * 1.71) + 7);
												}
												break;
											case 4:
												if (isPeakHoursRateApplicable()) {
													fare = Double
															.toString((distanceInKM * 1.86) + 10);
												} else {
													fare = Double
															.toString((distanceInKM * 1.86) + 7);
												}
												break;
											case 5:
												fare = Double
														.toString((distanceInKM * 1.86) + 7);
												break;
											case 6:
												fare = Double
														.toString((distanceInKM * 1.71) + 25);
												break;
											case 7:
												fare = Double
														.toString(50 + (2.25 * distanceInKM));
												break;
											default:
												break;
											}
										}
									}
									// Dismissed before the result is shown, still on the UI
									// thread.
									dialog.dismiss();
									// minimum fare
									if (Double.parseDouble(fare) < 10) {
										fare = "10";
									}
									// Rounds to two decimals for display. A 3 km type-1 trip gives
									// 3 × 1.86 = 5.58, which is raised to 10 and shown as "10.00".
									fareTV.setText(String.format("%.2f",
											Double.parseDouble(fare))
											+ " AED / Per Side");
								}
							});
						}
					});
					// The thread is started and not joined, so calculateFare returns at once and
					// the result arrives later through runOnUiThread.
					t.start();
				}
			} else {
				Utilities.showToast(thisContext,
						"Please add destination address");
			}
		} else {
			Utilities.showToast(thisContext, "Please add pickup address");
		}
	}

	// Peak: 16-20 every day, 7-10 except Thursday/Friday, from 20 on Thursday/Friday
	boolean isPeakHoursRateApplicable() 
	{
		// Reads the hour and dayOfWeek fields and needs a date to have been picked. For example,
		// hour 8 on a Monday is peak, but hour 8 on a Friday is not. Hour 21 is peak on a Thursday
		// and not on a Monday.
		return ((hour >= 16 && hour < 20)
				|| (hour >= 7 && hour < 10 && !dayOfWeek.equals("Thursday") && !dayOfWeek
						.equals("Friday")) || (hour >= 20 && (dayOfWeek.equals("Thursday") || dayOfWeek
				.equals("Friday"))));
	}
}
