/*
 * Shows the splash layout for 1.5 seconds, then opens MainActivity when Globals.isLoggedIn reports
 * a logged-in user and SignupActivity otherwise, finishing itself either way.
 */
package com.gartalin.devicebee.dubaitaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gartalin.devicebee.dubaitaxi.globals.Globals;

public class SplashActivity extends Activity {

	Context thisContext;
	/**
	 * Delay in milliseconds before mLaunchTask runs.
	 */
	private int m_interval = 1500;
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		thisContext = this;
		mHandler.postDelayed(mLaunchTask, m_interval);
	}

	private Runnable mLaunchTask = new Runnable() {
		public void run() {

			if (Globals.isLoggedIn(SplashActivity.this)) {
				// user is already logged in
				Intent intent = new Intent(thisContext, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.slide_out_right);
			} else {
				Intent intent = new Intent(thisContext, SignupActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.slide_out_right);
			}
			// finish keeps the splash off the back stack.
			finish();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the pending task stops the splash from launching the next screen while it is in
		// the background. onRestart posts it again with the full delay.
		mHandler.removeCallbacks(mLaunchTask);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mHandler.postDelayed(mLaunchTask, m_interval);
	}
}
