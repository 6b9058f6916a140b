/*
 * Shows a form for name, email, phone and comments and posts it as JSON to a web service. The
 * submit button calls sendMail, which checks the fields in order and shows a toast for the first
 * empty one. When all are filled, it adds the stored user id, shows a progress dialog and posts
 * asynchronously. Each response callback closes the dialog; success also empties the form and
 * shows a confirmation.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MashaweerFragment extends SherlockFragment{

	/**
	 * Host activity taken in onCreate and used for toasts, preferences, dialogs and the HTTP call.
	 */
	Context thisContext;
	EditText nameET, emailET, phoneET, commentsET;
	Button submitBTN;
	/**
	 * Shared between sendMail, which shows it, and the response callbacks, which dismiss it.
	 */
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mashaweer_fragment_layout, container, false);

		nameET = (EditText) view.findViewById(R.id.nameET);
		emailET = (EditText) view.findViewById(R.id.emailET);
		phoneET = (EditText) view.findViewById(R.id.phoneET);
		commentsET = (EditText) view.findViewById(R.id.commentsET);
		submitBTN = (Button) view.findViewById(R.id.submitBTN);

		submitBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from sendMail is only printed, so a failed encoding or JSON step
				// leaves the user without feedback.
				try {
					sendMail();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		return view;
	}

	void sendMail() throws JSONException, ClientProtocolException, IOException{
		String name = nameET.getText().toString();
		String email = emailET.getText().toString();
		String phone = phoneET.getText().toString();
		String comments = commentsET.getText().toString();

		// Checks run in the order name, email, phone, comments; only the first empty one is
		// reported, and emptiness is the only rule applied.
		if(TextUtils.isEmpty(name)){
			Utilities.showToast(thisContext, "Please enter your name");
		}else if(TextUtils.isEmpty(email)){
			Utilities.showToast(thisContext, "Please enter your email address");
		}else if(TextUtils.isEmpty(phone)){
			Utilities.showToast(thisContext, "Please enter your phone number");
		}else if(TextUtils.isEmpty(comments)){
			Utilities.showToast(thisContext, "Please enter your comments");
		}else{
			SharedPreferences prefs = thisContext.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE);
			// Without a stored "userId" the request is sent with "1".
			String userId = prefs.getString("userId", "1");
			JSONObject obj = new JSONObject();
			obj.put("MID", userId);
			obj.put("MName", name);
			obj.put("MEmail", email);
			obj.put("MPhoneNo", phone);
			// Unlike the other form, no dates are collected; comments go under "MComments".
			obj.put("MComments", comments);

			// Indeterminate dialog covering the time until one of the callbacks below dismisses
			// it.
			dialog = ProgressDialog.show(thisContext, "Please wait", "Submitting data", true);

			// JSON text encoded as UTF-8 bytes; the matching content type is passed to post.
			ByteArrayEntity entity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
			String url = "https://www.dtc.gov.ae/dtcmservice1/api/MMashaweer";
			Log.d("FORMS_URL", url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(thisContext, url, entity, "application/json", new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					dialog.dismiss();
					nameET.setText("");
					emailET.setText("");
					phoneET.setText("");
					commentsET.setText("");
					Utilities.displayAlert("Dubai Taxi", "Your request has been sent", thisContext);
				}
				@Override
				public void onFailure(Throwable throwable, String responseBody) {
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
	 * Non-cancelable alert whose OK button clears all four inputs and refocuses the name field.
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
				commentsET.setText("");
				nameET.requestFocus();
			}
		}).show();
	}
}
