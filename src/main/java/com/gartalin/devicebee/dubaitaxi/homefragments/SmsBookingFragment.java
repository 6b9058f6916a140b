/*
 * Books a taxi by SMS, either from the pickup typed here or, through the static bookTaxi, from
 * ShakeService. bookTaxi sends nothing itself. It fills an SMS intent for the booking number with
 * the stored customer id and the pickup, and the SMS app does the sending.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;

/**
 * Books a taxi by SMS: the phone's SMS app gets the message to the taxi service's number.
 */
public class SmsBookingFragment extends SherlockFragment {

	Context thisContext;
	EditText pickupET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sms_booking_fragment_layout, container, false);
		pickupET = (EditText) view.findViewById(R.id.pickupET);
		view.findViewById(R.id.bookBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pickup = pickupET.getText().toString();
				// TextUtils.isEmpty treats only "" as empty, so a pickup of spaces still books.
				if (TextUtils.isEmpty(pickup)) {
					Utilities.showToast(thisContext, "Please enter pickup location");
				} else {
					bookTaxi(thisContext, pickup);
				}
			}
		});
		return view;
	}

	/**
	 * Opens the SMS app, in a task of its own, with a booking for the pickup and the customer
	 * number saved at sign-up.
	 */
	public static void bookTaxi(Context context, String pickup) {
		// userId is stored at sign-up; without it, the message carries an empty customer number
		// instead of failing.
		String userId = context.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE)
				.getString("userId", "");
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + context.getString(R.string.booking_number)));
		// For example, customer 1001 and pickup "25.2,55.3" give "Taxi booking for customer 1001.
		// Pickup: 25.2,55.3".
		intent.putExtra("sms_body", "Taxi booking for customer " + userId + ". Pickup: " + pickup);
		// This flag is needed because ShakeService calls with a Service context, which cannot
		// start an activity outside a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
