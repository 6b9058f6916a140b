/*
 * Tests three home-screen features that reach outside the app: the Book button and ShakeService
 * both hand a booking to an SMS app, and the news feed fragment fills its list from WebServices.
 * Every test starts MainActivity through Host and reads toasts through it. The shake test
 * registers an accelerometer with the shadow sensor manager before creating the service, so the
 * service finds a sensor to listen to. The news test stops WebServices to reach the failure path
 * and restarts it in a finally block, so later tests still find it running.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;

import com.gartalin.devicebee.dubaitaxi.Host;
import com.gartalin.devicebee.dubaitaxi.MainActivity;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.helpers.ShakeService;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class BookingAndNewsTest extends Host {

	/**
	 * Started activities are read from the application rather than from an activity in the shake
	 * test, because the service starts the SMS app without an activity of its own.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theBookButtonHandsTheBookingToTheSmsAppAndAnEmptyPickupToasts() {
		MainActivity activity = Host.startMain();
		View screen = activity.findViewById(R.id.main_screen);
		// With the pickup field still empty, the click is refused with a toast.
		screen.findViewById(R.id.bookBTN).performClick();
		assertEquals("Please enter pickup location", Host.toast());
		((EditText) screen.findViewById(R.id.pickupET)).setText("The Dubai Mall");
		screen.findViewById(R.id.bookBTN).performClick();
		assertBooking(shadowOf(activity).getNextStartedActivity(), "The Dubai Mall");
	}

	/**
	 * Shared by both booking paths: the intent must be ACTION_SENDTO to the same smsto address,
	 * and the body must carry the pickup text and "1001".
	 */
	private static void assertBooking(Intent sms, String pickup) {
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:2534", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("Pickup: " + pickup));
		assertTrue(sms.getStringExtra("sms_body").contains("1001"));
	}

	@Test
	public void aShakeBooksFromTheDevicesPositionOnceItIsKnown() {
		Host.startMain();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeService service = Robolectric.setupService(ShakeService.class);
		// A z reading of 9.8, about gravity alone, must start nothing; 30 counts as a shake.
		shake(sensors, 9.8f);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// This strong shake comes before any position is known, so it gives a toast instead of a
		// booking.
		shake(sensors, 30f);
		assertEquals("Could not find your Location", Host.toast());
		Host.setPosition(25.2048, 55.2708);
		shake(sensors, 30f);
		// A shake straight after the previous one still starts nothing; a booking is expected only
		// after the main looper has run 4 s forward.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		shake(sensors, 30f);
		Intent sms = shadowOf(app).getNextStartedActivity();
		// The pickup is the position written as "latitude,longitude", here "25.2048,55.2708".
		assertBooking(sms, "25.2048,55.2708");
		// A service has no activity task, so Android requires FLAG_ACTIVITY_NEW_TASK for it to
		// start an activity.
		assertTrue((sms.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		service.onDestroy();
		// onDestroy must unregister the service, or the sensor manager would keep sending it
		// events.
		assertFalse(shadowOf(sensors).hasListener(service));
	}

	/**
	 * Sends one event with x and y at zero to every registered listener, so z alone sets the
	 * strength of the shake.
	 */
	private static void shake(SensorManager sensors, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 0, z }).build());
	}

	@Test
	public void theNewsFeedListsTheServicesNewsAndAFailedRequestToasts() throws Exception {
		MainActivity activity = Host.startMain();
		NewsFeedFragment news = (NewsFeedFragment) Host.select(activity, 3);
		assertEquals("News Feed", activity.getTitle());
		// The list is filled only once the request has been answered, so its adapter is waited for
		// rather than checked at once.
		Host.waitFor(() -> news.newsLV.getAdapter() != null);
		assertEquals(3, news.newsLV.getAdapter().getCount());
		// Each item is a map keyed by the service's field names, such as MTitle and MDate.
		Map<?, ?> first = (Map<?, ?>) news.newsLV.getAdapter().getItem(0);
		assertEquals("More ladies and family taxis join the fleet", first.get("MTitle"));
		assertEquals("2014-03-02", first.get("MDate"));
		WebServices.stop();
		try {
			// Selecting the row again makes the fragment fetch again, this time with no server
			// running.
			Host.select(activity, 3);
			Host.waitFor(() -> "Could not get news".equals(Host.toast()));
		} finally {
			WebServices.start();
		}
	}
}
