/*
 * Shows a request form for name, email, phone, requested services and a start and end date, and
 * posts it as JSON. Tapping a date label opens a DatePickerFragment that has this fragment as its
 * target, and the chosen date returns through onActivityResult. The request code (1 or 2) decides
 * which label gets the formatted date. On submit, sendMail checks the fields in order, adds the
 * stored user id, shows a progress dialog and posts asynchronously. All three response callbacks
 * close that dialog, and the success callback also empties the form.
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

public class InSafeHandsFragment extends SherlockFragment implements View.OnClickListener{

	/**
	 * Host activity captured in onCreate. It is used for toasts, preferences, dialogs and the HTTP
	 * call, so it is null until onCreate has run.
	 */
	Context thisContext;
	TextView startDateTV, endDateTV;
	EditText nameET, emailET, phoneET, requestedServicesET;
	Button submitBTN;
	/**
	 * Assigned in sendMail just before the post and dismissed by whichever response callback
	 * fires, so it links the request to its result.
	 */
	ProgressDialog dialog;

	/**
	 * These values travel as the target request code of the date picker and come back as
	 * requestCode, telling onActivityResult which label to fill.
	 */
	private final static int START_DATE_DIALOG_FRAGMENT = 1;
	private final static int END_DATE_DIALOG_FRAGMENT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.in_safe_hands_fragment_layout, container, false);
		startDateTV = (TextView) view.findViewById(R.id.startDateTV);
		endDateTV = (TextView) view.findViewById(R.id.endDateTV);
		startDateTV.setOnClickListener(this);
		endDateTV.setOnClickListener(this);

		nameET = (EditText) view.findViewById(R.id.nameET);
		emailET = (EditText) view.findViewById(R.id.emailET);
		phoneET = (EditText) view.findViewById(R.id.phoneET);
		requestedServicesET = (EditText) view.findViewById(R.id.requestedServicesET);
		submitBTN = (Button) view.findViewById(R.id.submitBTN);
		submitBTN.setOnClickListener(this);

		return view;
	}

	/**
	 * Presets the picker to today's year, month and day from three separate Calendar reads. The
	 * request code passed to setTargetFragment is the one onActivityResult later receives, and the
	 * "datePicker" tag names the shown dialog.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, or that carry an unknown request code, change neither
		// label.
		if(requestCode == START_DATE_DIALOG_FRAGMENT && resultCode == Activity.RESULT_OK)
		{
			if(data != null)
			{
				// Each missing extra reads as 0, so an intent without them yields "00/00/0".
				int year = data.getIntExtra("year", 0);
				int month = data.getIntExtra("month", 0);
				int day = data.getIntExtra("day", 0);
				// Builds month/day/year with the month and day padded to two digits and the year
				// unpadded; for example, month 3 and day 7 start the text as "03/07/".
				String date = new StringBuilder(String.format("%02d", month))
				.append("/")
				.append(String.format("%02d", day)).append("/")
				.append(year).toString();


				startDateTV.setText(date);
			}
		}else if(requestCode == END_DATE_DIALOG_FRAGMENT && resultCode == Activity.RESULT_OK)
		{
			if(data != null)
			{
				int year = data.getIntExtra("year", 0);
				int month = data.getIntExtra("month", 0);
				int day = data.getIntExtra("day", 0);
				String date = new StringBuilder(String.format("%02d", month))
				.append("/")
				.append(String.format("%02d", day)).append("/")
				.append(year).toString();
				endDateTV.setText(date);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both date labels and the submit button share this listener, so the view id selects the
		// action.
		switch (v.getId()) {
		case R.id.startDateTV:
			showDatePickerDialog(START_DATE_DIALOG_FRAGMENT);
			break;

		case R.id.endDateTV:
			showDatePickerDialog(END_DATE_DIALOG_FRAGMENT);
			break;

		case R.id.submitBTN:
			// A JSON or encoding failure is only printed; the user gets no message and no request
			// is sent.
			try {
				sendMail();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	void sendMail() throws JSONException, UnsupportedEncodingException{
		String name = nameET.getText().toString();
		String email = emailET.getText().toString();
		String phone = phoneET.getText().toString();
		String requestedServices = requestedServicesET.getText().toString();
		String startDate = startDateTV.getText().toString();
		String endDate = endDateTV.getText().toString();

		// Only the first empty field, in the order name, email, phone, services, start date, end
		// date, gets a toast, and nothing is sent until all are filled. The contents themselves
		// are not checked.
		if(TextUtils.isEmpty(name)){
			Utilities.showToast(thisContext, "Please enter your name");
		}else if(TextUtils.isEmpty(email)){
			Utilities.showToast(thisContext, "Please enter your email address");
		}else if(TextUtils.isEmpty(phone)){
			Utilities.showToast(thisContext, "Please enter your phone number");
		}else if(TextUtils.isEmpty(requestedServices)){
			Utilities.showToast(thisContext, "Please enter your requested services");
		}else if(TextUtils.isEmpty(startDate)){
			Utilities.showToast(thisContext, "Please enter start date");
		}else if(TextUtils.isEmpty(endDate)){
			Utilities.showToast(thisContext, "Please enter your end date");
		}else{
			SharedPreferences prefs = thisContext.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE);
			// Falls back to "1" when no "userId" has been stored.
			String userId = prefs.getString("userId", "1");
			JSONObject obj = new JSONObject();
			obj.put("MID", userId);
			obj.put("MName", name);
			obj.put("MEmail", email);
			obj.put("MPhoneNo", phone);
			obj.put("MRequestedServices", requestedServices);		
			obj.put("MStartDate", startDate);
			obj.put("MEndDate", endDate);

			// Indeterminate progress dialog, kept in the field so the callbacks can dismiss it.
			dialog = ProgressDialog.show(thisContext, "Please wait", "Submitting data", true);

			AsyncHttpClient client = new AsyncHttpClient();
			// The request body is the JSON text encoded as UTF-8 and sent with the
			// "application/json" content type.
			ByteArrayEntity entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			String url = "https://www.dtc.gov.ae/dtcmservice1/api/MInsafeHands";
			Log.d("FORMS_URL", url);
			client.post(thisContext, url, entity, "application/json", new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					dialog.dismiss();
					nameET.setText("");
					emailET.setText("");
					phoneET.setText("");
					requestedServicesET.setText("");
					startDateTV.setText("");
					endDateTV.setText("");
					Utilities.displayAlert("Dubai Taxi", "Your request has been sent", thisContext);
				}
				@Override
				public void onFailure(Throwable throwable,
						String responseBody) {
					super.onFailure(throwable, responseBody);
					dialog.dismiss();
					Log.i("error", responseBody);
					Utilities.displayAlert("Error", responseBody, thisContext);
				}
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					dialog.dismiss();
					Utilities.displayAlert("Error", "Error while sending data", thisContext);
				}
			});
		}
	}

	/**
	 * Non-cancelable alert whose OK button empties the form and moves focus back to the name
	 * field.
	 */
	void showDialog(String message) {
		new AlertDialog.Builder(thisContext)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				nameET.setText("");
				emailET.setText("");
				phoneET.setText("");
				requestedServicesET.setText("");
				startDateTV.setText("");
				endDateTV.setText("");
				nameET.requestFocus();
			}
		}).show();
	}
}
