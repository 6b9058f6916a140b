/*
 * Lets a newly signed-up user confirm the six-digit pin passed in as the pinCode extra. The pin
 * can be typed into two three-character fields or filled in automatically from an incoming SMS.
 * MessageReceiver listens for SMS broadcasts at high priority and aborts them, then lets through
 * any message whose sender or length does not match. When the typed pin equals the extra, the
 * login flag and the user's credentials go into UserSharedPrefs and MainActivity replaces this
 * screen.
 */
package com.gartalin.devicebee.dubaitaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.Window;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;

public class PinCodeActivity extends SherlockFragmentActivity {

	EditText pinFirstPartET, pinSecondPartET;
	Button proceedBTN;
	Context thisContext;
	IntentFilter filter;
	MessageReceiver messageReceiver;
	ProgressDialog dialog;
	String pinCode;
	private Handler mHandler = new Handler();

	/**
	 * Dismisses the dialog on the UI thread. The receiver removes this runnable from mHandler once
	 * a pin arrives.
	 */
	Runnable messageReceivedRunnable = new Runnable() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.pin_code_layout);
		thisContext = this;
		setTitle("Enter your Pin code");
		pinCode = getIntent().getStringExtra("pinCode");
		
		messageReceiver = new MessageReceiver();
		filter = new IntentFilter();
		// High priority puts this receiver early in the ordered SMS broadcast, so its
		// abortBroadcast can keep the message from receivers further down.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(messageReceiver, filter);

		pinFirstPartET = (EditText) findViewById(R.id.pinFirstPartET);
		pinSecondPartET = (EditText) findViewById(R.id.pinSecondPartET);

		proceedBTN = (Button) findViewById(R.id.proceedBTN);
		proceedBTN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Matches only when the extra is non-empty and equals the two fields joined. For
				// example, pinCode "123456" matches fields "123" and "456". An empty or missing
				// extra always fails.
				if(!TextUtils.isEmpty(pinCode) 
						&& pinCode.equals(""+pinFirstPartET.getText().toString()+pinSecondPartET.getText().toString())){
					SharedPreferences customSharedPreference = getSharedPreferences(
							"UserSharedPrefs", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = customSharedPreference
							.edit();
					editor.putBoolean("isLoggedIn", true).commit();
					saveUser();
					Intent intent = new Intent(thisContext, MainActivity.class);	
					startActivity(intent);
					finish();
				} else {
					Utilities.showToast(thisContext, "Incorrect pincode.");
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops SMS handling while the screen is not visible, and onResume registers the receiver
		// again.
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(messageReceiver, filter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("messageReceiver", "broadcast received");

			String sender = "";
			String msg = "";

			// Aborted up front, and clearAbortBroadcast below releases every message that is not
			// the pin SMS.
			abortBroadcast();
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			String str = "";
			String pin = "";

			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				// sender and msg are overwritten on each pass, so the check below sees only the
				// last PDU's sender and body.
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					sender = msgs[i].getOriginatingAddress();
					str += "SMS from " + msgs[i].getOriginatingAddress();
					str += " :";
					str += msgs[i].getMessageBody().toString();
					msg = msgs[i].getMessageBody().toString();
					str += "\n";
					Log.i("messageReceiver", str);
				}

				// only messages from the taxi service carry the pin; let others, and any too short
				// to hold it, through
				if ((!sender.toLowerCase().contains("dubaitaxi")
						&& !sender.contains("2534")) || msg.length() < 6) {
					clearAbortBroadcast();
				} else {
					// the pin is the last six characters of the message
					pin = msg.substring(msg.length() - 6, msg.length());
					Log.i("YourPin", pin);
					// The six characters are split three and three, so "123456" fills "123" and
					// "456", matching how onClick joins the fields.
					pinFirstPartET.setText(pin.substring(0, 3));
					pinSecondPartET.setText(pin.substring(pin.length() - 3,
							pin.length()));
					if (dialog != null) {
						dialog.dismiss();
					}
					mHandler.removeCallbacks(messageReceivedRunnable);
				}
			}
		}

	}

	/**
	 * Stores the username extra, and the pin read back from both fields as the password. It runs
	 * only after onClick has matched the pin.
	 */
	private void saveUser() {

		SharedPreferences UserSharedPrefs = thisContext
				.getSharedPreferences("UserSharedPrefs",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = UserSharedPrefs.edit();
		edit.putString("username", getIntent().getStringExtra("username"));
		edit.putString("password", pinFirstPartET.getText().toString()
				+ pinSecondPartET.getText().toString());
		edit.commit();
		
	}

}
