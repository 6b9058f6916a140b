/*
 * Tests the points-of-interest screens: row 4 of MainActivity starts PoiDetailActivity with a
 * "type" extra, and that activity marks places of the type around the user on a SupportMapFragment
 * map. open sets a position in central Dubai, builds the activity and runs the looper so the fix
 * and the search happen. Other tests cover markers with addresses from a details lookup, looking
 * again after a restart, toasts for an empty or failed search, and ParsingActivity on a partial
 * answer and on a failed details request.
 */
package com.gartalin.devicebee.dubaitaxi.pois;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartalin.devicebee.dubaitaxi.Host;
import com.gartalin.devicebee.dubaitaxi.MainActivity;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.globals.Globals;
import com.gartalin.devicebee.dubaitaxi.models.PlacesObj;
import com.gartalin.devicebee.dubaitaxi.webfunctions.ParsingActivity;

import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PointsOfInterestTest extends Host {

	/** Opens PoiDetailActivity for the type with the user in central Dubai; answers its map. */
	private static GoogleMap open(String type) {
		Host.setPosition(25.2048, 55.2708);
		PoiDetailActivity poi = Robolectric.buildActivity(PoiDetailActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		// Two seconds of virtual time let the fix arrive and the search start.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return ((SupportMapFragment) poi.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void aCategoryMarksItsPlacesAroundTheUserWithTheirDetailsAddresses() {
		MainActivity activity = Host.startMain();
		Host.select(activity, 4);
		assertEquals("Points of interest", activity.getTitle());
		activity.findViewById(R.id.restaurantsBTN).performClick();
		assertEquals("restaurant", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
		GoogleMap map = open("restaurant");
		// Waits for both the three markers and the details address of the first, which arrives
		// after the markers.
		Host.waitFor(() -> map.markers.size() == 3 && map.markers.get(0).snippet.endsWith("Emirates"));
		// A TreeSet sorts the titles, so the check does not depend on the order of the markers.
		TreeSet<String> names = new TreeSet<String>();
		for (MarkerOptions marker : map.markers) {
			names.add(marker.title);
		}
		assertEquals("[Al Mallah, At.mosphere, Ravi Restaurant]", names.toString());
		assertEquals("Level 122, Burj Khalifa, 1 Sheikh Mohammed bin Rashid Boulevard, Downtown Dubai, Dubai, "
				+ "United Arab Emirates", map.markers.get(0).snippet);
	}

	@Test
	public void leftBeforeAFixTheScreenLooksAgainWhenItComesBack() {
		ActivityController<PoiDetailActivity> poi = Robolectric.buildActivity(PoiDetailActivity.class,
				new Intent().putExtra("type", "restaurant")).setup().pause().stop();
		Host.setPosition(25.2048, 55.2708);
		poi.restart().resume();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		GoogleMap map = ((SupportMapFragment) poi.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Host.waitFor(() -> map.markers.size() == 3);
	}

	@Test
	public void noPlaceNearAndAFailedRequestHaveTheirToasts() {
		// "airport" finds no place near, while "spaceport" makes the request fail; each gives its
		// own toast.
		open("airport");
		Host.waitFor(() -> "No airport found".equals(Host.toast()));
		open("spaceport");
		Host.waitFor(() -> "Could not get locations".equals(Host.toast()));
	}

	@Test
	public void aPartialAnswerKeepsWhatWasReadAndAFailedDetailsLookupGivesNoAddress() throws Exception {
		PlacesObj places = ParsingActivity.parseEventModel(new JSONObject("{\"results\":[{\"vicinity\":\"Deira\","
				+ "\"geometry\":{\"location\":{\"lat\":25.26,\"lng\":55.31}},\"name\":\"Bank\",\"reference\":\"r\"},"
				+ "{\"vicinity\":\"Satwa\"}]}"));
		// The second result, with no geometry, is not kept, while the first one read before it
		// remains.
		assertEquals(1, places.results.size());
		// formatted_address is taken from vicinity, and coordinates are kept as strings such as
		// "25.26".
		assertEquals("Deira", places.results.get(0).formatted_address);
		assertEquals("25.26", places.results.get(0).geometry.location.lat);
		// A details request for an unknown reference gives an empty address.
		assertEquals("", ParsingActivity.getaddress("https://maps.googleapis.com/maps/api/place/details/json"
				+ "?reference=none&sensor=false&key=" + Globals.PLACES_API_KEY));
	}
}
