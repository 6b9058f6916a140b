/*
 * Feedback form that collects name, email, phone, driver id, trip date and comments, checks that
 * each is filled in, and posts them as JSON to a remote endpoint. The trip date comes from a
 * DatePickerFragment that reports back through onActivityResult, because this fragment is set as
 * its target with the request code TRIP_DATE_DIALOG_FRAGMENT. Submitting runs sendMail, which
 * shows a progress dialog before the asynchronous post. Its response callbacks dismiss that
 * dialog, then either clear the form and confirm, or show an error alert.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;
import com.gartalin.devicebee.dubaitaxi.helpers.DatePickerFragment;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ThankYouDriverFragment extends SherlockFragment implements
		View.OnClickListener {
	
	/**
	 * Request code that links the date picker's result to this fragment. onActivityResult ignores
	 * any other code.
	 */
	private final static int TRIP_DATE_DIALOG_FRAGMENT = 1;	

	Context thisContext;
	/**
	 * Set in sendMail just before the post and dismissed by each response callback.
	 */
	ProgressDialog dialog;
	TextView tripDateTV;
	EditText nameET, emailET, phoneET, driverIdET, commentsET;
	Button submitBTN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.thank_driver_fragment_layout, container, false);
		tripDateTV = (TextView) view.findViewById(R.id.tripDateTV);
		tripDateTV.setOnClickListener(this);
		nameET = (EditText) view.findViewById(R.id.nameET);
		emailET = (EditText) view.findViewById(R.id.emailET);
		phoneET = (EditText) view.findViewById(R.id.phoneET);
		driverIdET = (EditText) view.findViewById(R.id.driverIdET);
		commentsET = (EditText) view.findViewById(R.id.commentsET);
		submitBTN = (Button) view.findViewById(R.id.submitBTN);
		submitBTN.setOnClickListener(this);		
		return view;
	}
	
	/**
	 * Seeds the picker with today's year, month and day. setTargetFragment makes the picker
	 * deliver its choice to onActivityResult with targetFragmentID as the request code.
	 */
	public void showDatePickerDialog(int targetFragmentID){
		 DialogFragment newFragment = new DatePickerFragment();
		 Bundle args = new Bundle();
		 args.putInt("year", Calendar.getInstance().get(Calendar.YEAR));
		 args.putInt("month", Calendar.getInstance().get(Calendar.MONTH));
		 args.putInt("day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		 args.putString("Title", "Select date");
		 newFragment.setArguments(args);
		 newFragment.setTargetFragment(this, targetFragmentID);
	   	 newFragment.show(getFragmentManager().beginTransaction(), "datePicker");
	}
	
	
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // The code must match, the result must be RESULT_OK and the intent non-null. Otherwise
		 // the shown date stays as it was.
		 if (requestCode == TRIP_DATE_DIALOG_FRAGMENT && resultCode == Activity.RESULT_OK && data != null) {
			int year = data.getIntExtra("year", 0);
			int month = data.getIntExtra("month", 0);
			int day = data.getIntExtra("day", 0);
			// Month and day are zero-padded to two digits and the year is appended unpadded. For
			// example, month 3 and day 7 give "03/07/" followed by the year.
			String currentDateText = String.format("%02d", month)+"/"+String.format("%02d", day)+"/"+year;
			tripDateTV.setText(currentDateText);
		 }
	 }

	@Override
	public void onClick(View v) {
		// The submit button and the trip date text both use this listener, so they are told apart
		// by view id.
		switch (v.getId()) {
		case R.id.submitBTN:
			
			try {
				// Encoding and JSON exceptions are only printed. The user sees no message and no
				// request is sent.
				sendMail();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tripDateTV:
			showDatePickerDialog(TRIP_DATE_DIALOG_FRAGMENT);
			break;	
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	void sendMail() throws UnsupportedEncodingException, JSONException {
		String name = nameET.getText().toString();
		String email = emailET.getText().toString();
		String phone = phoneET.getText().toString();
		String driverId = driverIdET.getText().toString();
		String tripDate = tripDateTV.getText().toString();
		String comments = commentsET.getText().toString();

		// Fields are checked in form order and only the first empty one is reported with a toast.
		// Nothing is sent until all six are filled.
		if (TextUtils.isEmpty(name)) {
			Utilities.showToast(thisContext, "Please enter your name");
		} else if (TextUtils.isEmpty(email)) {
			Utilities.showToast(thisContext, "Please enter your email address");
		} else if (TextUtils.isEmpty(phone)) {
			Utilities.showToast(thisContext, "Please enter your phone number");
		} else if (TextUtils.isEmpty(driverId)) {
			Utilities.showToast(thisContext, "Please enter driver's id");
		} else if (TextUtils.isEmpty(tripDate)) {
			Utilities.showToast(thisContext, "Please enter trip date");
		} else if (TextUtils.isEmpty(comments)) {
			Utilities.showToast(thisContext, "Please enter your comments");
		} else {
			SharedPreferences sharedPrefs = thisContext
					.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE);
			// Falls back to "1" when no userId has been stored in UserSharedPrefs.
			String userId = sharedPrefs.getString("userId", "1");
	    	JSONObject obj = new JSONObject();
        	obj.put("MID", userId);
        	obj.put("MName", name);
        	obj.put("MEmail", email);
        	obj.put("MPhoneNo", phone);
        	obj.put("MdriverIDSideNo", driverId);
        	obj.put("MTripDate", tripDate);
        	obj.put("MComments", comments);
			// The dialog is indeterminate and kept in a field so the async callbacks can dismiss
			// it.
			dialog = ProgressDialog.show(thisContext, "Please wait",
					"Submitting data", true);

			AsyncHttpClient client = new AsyncHttpClient();
			// The JSON text is sent as UTF-8 bytes with content type application/json. The
			// getBytes("UTF-8") call is why sendMail declares UnsupportedEncodingException.
			ByteArrayEntity entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			    
			String url = "https://service.example/api/mthankyou";
			Log.d("FORMS_URL", url);
			client.post(thisContext, url, entity, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							dialog.dismiss();
							nameET.setText("");
							emailET.setText("");
							phoneET.setText("");
							driverIdET.setText("");
							tripDateTV.setText("");
							commentsET.setText("");
							Utilities.displayAlert("Dubai Taxi","Your request has been sent",thisContext);
						}

						@Override
						public void onFailure(Throwable throwable,
								String responseBody) {
							// The raw response body is logged and shown as the alert message.
							super.onFailure(throwable, responseBody);
							dialog.dismiss();
							Log.i("error", responseBody);
							Utilities.displayAlert("Error", responseBody, thisContext);
						}

						@Override
						public void onFailure(Throwable throwable,
								JSONObject errorResponse) {
							dialog.dismiss();
							Utilities.displayAlert("Error","Error while sending data",thisContext);
						}
					});

		}
	}

	/**
	 * The alert cannot be cancelled, so only OK closes it. OK clears every field and returns focus
	 * to the name field.
	 */
	void showDialog(String message) {
		new AlertDialog.Builder(thisContext).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						nameET.setText("");
						emailET.setText("");
						phoneET.setText("");
						driverIdET.setText("");
						tripDateTV.setText("");
						commentsET.setText("");
						nameET.requestFocus();
					}
				}).show();
	}

}
