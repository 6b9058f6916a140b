/*
 * Collects name, email, phone and city and sends them, with the device id, as URL query parameters
 * to a registration service. It then moves to PinCodeActivity with the pin the service returns.
 * The city is chosen in CityOptionsDialogFragment, whose positive click reaches this activity
 * through the listener interface. A progress dialog covers the request, and both callback outcomes
 * dismiss it.
 */
package com.gartalin.devicebee.dubaitaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gartalin.devicebee.dubaitaxi.globals.MyAsyncTask;
import com.gartalin.devicebee.dubaitaxi.globals.ResponseCallback;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;
import com.gartalin.devicebee.dubaitaxi.helpers.CityOptionsDialogFragment;
import com.gartalin.devicebee.dubaitaxi.helpers.CityOptionsDialogFragment.CityOptionsDialogFragmentListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SignupActivity extends SherlockFragmentActivity implements
		OnClickListener, CityOptionsDialogFragmentListener {

	Button signUpBTN;
	EditText nameTV, emailTV, phoneTV;
	TextView cityTV;
	Context thisContext;
	/**
	 * Loaded from R.array.cities_array, and the dialog's selected index is read as a position in
	 * this array.
	 */
	String[] citiesArray;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_layout);
		thisContext = this;
		
		citiesArray = getResources().getStringArray(R.array.cities_array);

		signUpBTN = (Button) findViewById(R.id.signUpBTN);
		signUpBTN.setOnClickListener(this);

		nameTV = (EditText) findViewById(R.id.nameTV);
		emailTV = (EditText) findViewById(R.id.emailTV);
		phoneTV = (EditText) findViewById(R.id.phoneTV);
		cityTV = (TextView) findViewById(R.id.cityTV);
		cityTV.setOnClickListener(this);

		setTitle("SignUp");

		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Please wait...");
	}

	@Override
	public void onClick(View v) {

		// Fields are checked in the order name, email, phone, city. Only the first empty one is
		// reported, and only name and email get focus.
		if (v.getId() == R.id.signUpBTN) {
			if (TextUtils.isEmpty(nameTV.getText().toString())) {
				Crouton.makeText((Activity) thisContext,
						"Please enter your name", Style.ALERT).show();
				nameTV.requestFocus();
			} else if (TextUtils.isEmpty(emailTV.getText().toString())) {
				Crouton.makeText((Activity) thisContext,
						"Please enter your email address", Style.ALERT).show();
				emailTV.requestFocus();
			} else if (TextUtils.isEmpty(phoneTV.getText().toString())) {
				Crouton.makeText((Activity) thisContext,
						"Please enter phone number", Style.ALERT).show();
			} else if (TextUtils.isEmpty(cityTV.getText().toString())) {
				Crouton.makeText((Activity) thisContext,
						"Please enter your city", Style.ALERT).show();
			} else {
				// register the user
				TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(
						Context.TELEPHONY_SERVICE);
				// A phone without telephony has no device id; it is sent empty
				String deviceId = mTelephonyMgr.getDeviceId();
				String url = null;
				try {
					// Each value is URL-encoded as UTF-8 so spaces or symbols in user input cannot
					// break the query string. If encoding throws, url stays null and the error
					// alert is shown instead of a request.
					url = String
							.format("https://api.taxi-booking.example/mservice1/api/MService/NewMCustomer/?id=0&MName=%s&MEmail=%s&MPhone=%s&MIMEI=%s&MEmirate=%s",
									URLEncoder.encode(nameTV.getText()
											.toString(), "UTF-8"), URLEncoder
											.encode(emailTV.getText().toString(),
													"UTF-8"), URLEncoder
											.encode(phoneTV.getText().toString(),
													"UTF-8"), URLEncoder
											.encode(deviceId != null ? deviceId : "",
													"UTF-8"), URLEncoder
											.encode(cityTV.getText().toString(),
													"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				final ResponseCallback callback = new ResponseCallback() {
					// Expects a JSON object with mMSNo and mVerNo. A missing key or an unparsable
					// response lands in the catch and shows the error alert, leaving the user on
					// this screen.
					@Override
					public void onSuccess(String response) {
						mDialog.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							SharedPreferences customSharedPreference = getSharedPreferences(
									"UserSharedPrefs", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = customSharedPreference
									.edit();
							String userId = object.getString("mMSNo");
							String pinCode = object.getString("mVerNo");
							editor.putString("userId", userId);
							editor.putString("pinCode", pinCode);
							// The whole response is kept as USER_DEFAULTS alongside the two
							// extracted values.
							editor.putString("USER_DEFAULTS", object.toString());
							editor.commit();

							Intent intent = new Intent(thisContext,
									PinCodeActivity.class);
							intent.putExtra("pinCode", pinCode);
							startActivity(intent);
							// finish removes the sign-up screen, so going back from
							// PinCodeActivity does not return to it.
							finish();
						} catch (Exception e) {
							Utilities.displayAlert("Oops!", "An error has occurred",
									SignupActivity.this);
						}
					}

					@Override
					public void onFailure(String exception) {
						mDialog.dismiss();
						Utilities.displayAlert("Oops!", "An error has occurred",
								SignupActivity.this);
					}
				};

				if (url != null) {
					mDialog.show();
					// The dialog is shown before the task is created, and either onSuccess or
					// onFailure dismisses it.
					new MyAsyncTask(url, callback);
				} else {
					Utilities.displayAlert("Oops!", "An error has occurred", this);
				}
			}

		} else if (v.getId() == R.id.cityTV) {
			showCitiesOptionsDialog();
		}

	}

	/**
	 * The title travels in the Title argument, and citiesoptionpicker is the fragment tag for the
	 * dialog.
	 */
	public void showCitiesOptionsDialog() {	
	    DialogFragment newFragment = new CityOptionsDialogFragment();
	    
	    Bundle args = new Bundle();
	    String title = "Select your city";
	    args.putString("Title", title);	    
	    newFragment.setArguments(args);
	    
	    newFragment.show(getSupportFragmentManager(), "citiesoptionpicker");
	}

	@Override
	public void CityOptionsDialogFragmentPositiveClick(int SelectedValueIndex) {
		// An index of -1 means nothing was selected, so the city field is left unchanged.
		if(SelectedValueIndex != -1) {
			cityTV.setText(citiesArray[SelectedValueIndex]);
		}
	}
}
