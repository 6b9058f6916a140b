/*
 * A test base class and helpers that drive the app under Robolectric. The @BeforeClass hook starts
 * the stub web services once per test class, and waitFor pumps the main looper until a condition
 * holds. The rest set a GPS position, start MainActivity as a logged-in user, click side-menu
 * rows, and read the latest toast or alert.
 */
package com.gartalin.devicebee.dubaitaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WebServices;

/**
 * What the tests do as the phone and its user: the network, the position, the app's start. The
 * tests extend it, so that the web services are up before their first request.
 */
public class Host {

	@BeforeClass
	public static void startNetwork() throws Exception {
		WebServices.start();
	}

	/** Runs the main looper while the app's requests and background work come back. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after at most 1000 rounds of idling plus a 20 ms sleep, roughly 20 seconds,
		// before the final assert fails the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			// Idling runs the UI-thread work that background tasks posted, such as AsyncTask
			// onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	public static void setPosition(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// The simulated fix becomes the last known GPS location the app's LocationManager returns.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** MainActivity, for a user who signed up as customer 1001. */
	public static MainActivity startMain() {
		// commit writes synchronously, so both values are in place before setup() creates the
		// activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE)
				.edit().putBoolean("isLoggedIn", true).putString("userId", "1001").commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a row of the side menu; answers the fragment that main_screen then shows. */
	public static Fragment select(MainActivity activity, int row) {
		((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sliding_panel_holder_layout))
				.getListView().performItemClick(null, row, row);
		// Idling lets the fragment transaction that the click starts finish before main_screen is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_screen);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String alert() {
		// String.valueOf turns a null message into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
