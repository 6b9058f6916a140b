/*
 * Listens to the accelerometer for as long as the service exists and turns a strong shake into an
 * SMS booking through SmsBookingFragment.bookTaxi. The listener is registered in onCreate and
 * removed in onDestroy. onSensorChanged measures acceleration in multiples of gravity and
 * rate-limits shakes with nextShakeTime. It then takes the last known position, GPS first and
 * network second.
 */
package com.gartalin.devicebee.dubaitaxi.helpers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.gartalin.devicebee.dubaitaxi.globals.Utilities;
import com.gartalin.devicebee.dubaitaxi.homefragments.SmsBookingFragment;

/**
 * While it runs, a shake of the phone books a taxi by SMS, with the device's last known position
 * as the pickup.
 */
public class ShakeService extends Service implements SensorEventListener {

	/** A shake is an acceleration of more than this many times gravity. */
	private static final double SHAKE_THRESHOLD_GRAVITY = 2.5;
	/** The readings of one shake come close together; they book once. */
	private static final long SHAKE_SLOP_TIME_MS = 3000;

	SensorManager sensorManager;
	/**
	 * This is the earliest uptime in milliseconds at which another shake may book; it starts at 0,
	 * so the first strong reading always qualifies.
	 */
	long nextShakeTime;

	@Override
	public void onCreate() {
		super.onCreate();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		double gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		double gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		double gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.uptimeMillis();
		// A phone at rest reads about 1 g. Readings of 20, 15 and 9.8 m/s² give about 2.04, 1.53
		// and 1.0 g, whose magnitude of about 2.7 exceeds 2.5 and triggers a booking.
		if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_THRESHOLD_GRAVITY && now >= nextShakeTime) {
			// Set before booking, so readings from the same shake in the next 3 seconds are
			// ignored even when no location is found.
			nextShakeTime = now + SHAKE_SLOP_TIME_MS;
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Uses cached fixes only, without requesting a new one, so the position may be old.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location == null) {
				Utilities.showToast(this, "Could not find your Location");
			} else {
				// The pickup is sent as "latitude,longitude" in Java's double text, e.g.
				// "25.2048,55.2708".
				SmsBookingFragment.bookTaxi(this, location.getLatitude() + "," + location.getLongitude());
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}
}
