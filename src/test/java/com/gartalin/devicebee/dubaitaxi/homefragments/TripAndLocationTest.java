/*
 * Tests the two map screens of MainActivity, trip tracking (row 2) and find location (row 5). A
 * position set through Host becomes a fix only after the looper has run some virtual seconds.
 * chooseDestination replays MapLocationSelectionActivity's answer through receiveResult, just as
 * pickOnMap does for the fare calculator. The tests read the GoogleMap's camera and polylines and
 * the MapView's state to check the route, the distance and time, the toast when no fix exists, and
 * the map being released and the position sought again across lifecycle changes.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.gartalin.devicebee.dubaitaxi.Host;
import com.gartalin.devicebee.dubaitaxi.MainActivity;
import com.gartalin.devicebee.dubaitaxi.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TripAndLocationTest extends Host {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own MainActivity.
	 */
	private final MainActivity activity = Host.startMain();

	/**
	 * Looked up on every call because selecting another row replaces the MapView.
	 */
	private GoogleMap map() {
		return ((MapView) activity.findViewById(R.id.mapview)).getMap();
	}

	/** The destination as MapLocationSelectionActivity answers it. */
	private void chooseDestination(double lat, double lng, String name, boolean viaMarker) {
		activity.findViewById(R.id.destinationTV).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("Latitude", lat).putExtra("Longitude", lng).putExtra("locationName", name)
						.putExtra("selectedViaMarker", viaMarker));
	}

	@Test
	public void aDestinationGetsTheRouteFromTheUsersPositionWithItsDistanceAndTime() {
		Host.setPosition(25.1972, 55.2744);
		TripTrackingFragment trip = (TripTrackingFragment) Host.select(activity, 2);
		assertEquals("Trip Tracking", activity.getTitle());
		// Three seconds of virtual time let the position reach the map's camera.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(25.1972, map().camera.target.latitude, 1e-9);
		chooseDestination(25.1181, 55.2006, "Mall of the Emirates", false);
		Host.waitFor(() -> trip.distanceTV.length() > 0);
		// 11512 m at 30 km/h, as the server works them out
		assertEquals("11.5 km", trip.distanceTV.getText().toString());
		// 11.512 km at 30 km/h takes 0.384 h, about 23 minutes.
		assertEquals("23 min", trip.estimatedTimeTV.getText().toString());
		List<LatLng> route = map().polylines.get(0).points;
		// The route runs from the user's position to the destination.
		assertEquals(55.2744, route.get(0).longitude, 1e-9);
		assertEquals(55.2006, route.get(route.size() - 1).longitude, 1e-9);
	}

	@Test
	public void aDestinationBeforeAnyFixToastsAndATappedOneGetsItsAddress() {
		TripTrackingFragment trip = (TripTrackingFragment) Host.select(activity, 2);
		// With no fix yet there is no route, and the tapped destination first shows as
		// "latitude,longitude" until its address is looked up.
		chooseDestination(25.1181, 55.2006, "", true);
		assertEquals("Could not find your Location", Host.toast());
		assertEquals("25.1181,55.2006", trip.destinationTV.getText().toString());
		Host.waitFor(() -> trip.destinationTV.getText().toString().contains("Sheikh Zayed Road"));
		assertTrue(map().polylines.isEmpty());
	}

	@Test
	public void leftBeforeAFixTripTrackingLooksAgainWhenItComesBack() {
		// Built with its own controller so the test can pause, stop and restart it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.select(main.get(), 2);
		main.pause().stop();
		// The position is set while the activity is stopped, so only a fresh look after restart
		// can find it.
		Host.setPosition(25.1972, 55.2744);
		main.restart().resume();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(25.1972, ((MapView) main.get().findViewById(R.id.mapview)).getMap().camera.target.latitude, 1e-9);
	}

	@Test
	public void leavingAMapScreenReleasesItsMap() {
		Host.select(activity, 5);
		MapView location = (MapView) activity.findViewById(R.id.mapview);
		// Each MapView reports its lifecycle through state, so leaving a row must destroy the one
		// it showed.
		assertEquals("resumed", location.state);
		Host.select(activity, 2);
		assertEquals("destroyed", location.state);
		MapView trip = (MapView) activity.findViewById(R.id.mapview);
		Host.select(activity, 0);
		assertEquals("destroyed", trip.state);
	}

	@Test
	public void findLocationZoomsToThePositionOnceAFixComes() {
		Host.select(activity, 5);
		assertEquals("Find Location", activity.getTitle());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// With no fix yet the camera is still at latitude 0.
		assertEquals(0, map().camera.target.latitude, 0);
		Host.setPosition(25.2532, 55.3657);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(25.2532, map().camera.target.latitude, 1e-9);
		assertEquals(55.3657, map().camera.target.longitude, 1e-9);
		// Once a fix arrives, the camera centres on it at zoom 16.
		assertEquals(16, map().camera.zoom, 0);
	}
}
