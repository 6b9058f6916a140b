/*
 * Tests the fare calculator fragment (row 0) and the map screen it opens for addresses. Choices
 * are made either through the real widgets (a map search, the date and time pickers, the list
 * dialogs) or by calling onActivityResult directly through choose, which fits each step to its
 * request code. calculate clicks the button and waits for the fare text, which depends on a
 * driving distance from WebServices. The tests cover a toast for each missing choice in a fixed
 * order, peak and night tables, the minimum fare and the 12-hour time display.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.gartalin.devicebee.dubaitaxi.Host;
import com.gartalin.devicebee.dubaitaxi.MainActivity;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.maps.MapLocationSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FareCalculatorTest extends Host {

	private MainActivity activity;
	private FareCalculatorFragment fare;

	/**
	 * Runs before every test, so each test gets a new MainActivity and fare fragment.
	 */
	@Before
	public void openTheFareCalculator() {
		activity = Host.startMain();
		fare = (FareCalculatorFragment) Host.select(activity, 0);
	}

	@Test
	public void theChoicesGiveTheFareOfTheDrivingDistance() {
		assertEquals("Fare Calculator", activity.getTitle());
		// search runs first, so the map screen already holds a marker when pickOnMap presses Done
		// on it.
		pickOnMap(R.id.pickUpAddressTV, search("Burj Khalifa"));
		pickOnMap(R.id.destinationTV, search("Mall of the Emirates"));
		assertEquals("Mall of the Emirates, Sheikh Zayed Road, Al Barsha 1, Dubai, United Arab Emirates",
				text(R.id.destinationTV));
		fare.datePickerBTN.performClick();
		// Runs the looper so the dialog the click posted is showing before it is read.
		ShadowLooper.idleMainLooper();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 14);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		fare.timePickerBTN.performClick();
		ShadowLooper.idleMainLooper();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(11, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pickFromList(R.id.taxiTypeTV, 1);
		pickFromList(R.id.pickupTypeTV, 0);
		// The picker's month 11 is December because DatePicker months count from 0, which gives
		// "14/12/2026" in day/month/year order.
		assertEquals("14/12/2026", fare.datePickerBTN.getText().toString());
		assertEquals("11:00 am", fare.timePickerBTN.getText().toString());
		// Index 1 of the taxi type list is "Airport Taxi".
		assertEquals("Airport Taxi", text(R.id.taxiTypeTV));
		// 11.5 km, as the server measures it, at 1.86 a km
		assertEquals("21.39 AED / Per Side", calculate());
	}

	@Test
	public void anEmptySearchFindsNothing() {
		activity.findViewById(R.id.pickUpAddressTV).performClick();
		// The map screen is built from the intent the click started, and search is pressed with
		// nothing typed.
		MapLocationSelectionActivity map = Robolectric.buildActivity(MapLocationSelectionActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		map.findViewById(R.id.searchBTN).performClick();
		Host.waitFor(() -> "No result found".equals(Host.toast()));
		assertEquals(0, markers(map));
	}

	/**
	 * Each call builds its own map screen, types the name, searches and waits for exactly one
	 * marker before handing the screen back.
	 */
	private MapLocationSelectionActivity search(String name) {
		MapLocationSelectionActivity map = Robolectric.buildActivity(MapLocationSelectionActivity.class).setup().get();
		((EditText) map.findViewById(R.id.searchET)).setText(name);
		map.findViewById(R.id.searchBTN).performClick();
		Host.waitFor(() -> markers(map) == 1);
		return map;
	}

	private static int markers(MapLocationSelectionActivity map) {
		return ((MapView) map.findViewById(R.id.mapview)).getMap().markers.size();
	}

	/** Clicks the field, lets the map screen answer and hands its answer back to the fragment. */
	private void pickOnMap(int field, MapLocationSelectionActivity map) {
		activity.findViewById(field).performClick();
		// The intent the click started is kept, so the answer is delivered against that same
		// request.
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MapLocationSelectionActivity.class.getName(), opened.getComponent().getClassName());
		map.findViewById(R.id.doneBTN).performClick();
		// Done must finish the map screen once a place is marked.
		assertTrue(map.isFinishing());
		// Hands the map screen's result code and intent to the activity as the system would, then
		// runs the looper so the fragment's update happens.
		shadowOf(activity).receiveResult(opened, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private void pickFromList(int field, int index) {
		activity.findViewById(field).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Chooses the row with a null view, using the index as both position and id; the positive
		// button then confirms it.
		list.getListView().performItemClick(null, index, index);
		list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String calculate() {
		// The fare text is cleared first, so the wait cannot pass on a fare left by an earlier
		// calculation.
		fare.fareTV.setText("");
		fare.calculateFareBTN.performClick();
		Host.waitFor(() -> fare.fareTV.length() > 0);
		return text(R.id.fareTV);
	}

	@Test
	public void eachMissingChoiceHasItsOwnToast() {
		String[] toasts = { "Please add pickup address", "Please add destination address", "Please select date",
				"Please select time", "Please select taxi type", "Please select pickup type" };
		for (int step = 0; step < toasts.length; step++) {
			// Each click reports only the first missing choice; choose then fills that step, so
			// the next click reports the next one in the order pickup, destination, date, time,
			// taxi type, pickup type.
			fare.calculateFareBTN.performClick();
			assertEquals(toasts[step], Host.toast());
			choose(step, 1);
		}
	}

	/**
	 * Makes the choice of that step: 0 pickup, 1 destination (10 km north, or 1 km for a short
	 * trip), 2 date (a day of December 2026), 3 time (an hour), 4 taxi type, 5 pickup type.
	 */
	private void choose(int step, int value) {
		Intent data = new Intent();
		// Request codes by step: pickup 5, destination 6, date 1, time 2, taxi type 3, pickup type
		// 4.
		int[] requestCodes = { 5, 6, 1, 2, 3, 4 };
		// Only the two address steps carry coordinates; the pickup is always at 25.0,55.0, so
		// value picks the trip length.
		if (step < 2) {
			data.putExtra("Latitude", step == 0 ? 25.0 : value == 1 ? 25.0899322 : 25.0089932)
					.putExtra("Longitude", 55.0).putExtra("locationName", "a").putExtra("selectedViaMarker", false);
		}
		// Every extra goes into every intent and the fragment reads those of the request code; for
		// example, choose(2, 14) gives 14 December 2026 and choose(3, 14) gives 14:05.
		data.putExtra("year", 2026).putExtra("month", 12).putExtra("day", value);
		data.putExtra("hour", value).putExtra("min", 5).putExtra("mSelectedItemIndex", value);
		fare.onActivityResult(requestCodes[step], Activity.RESULT_OK, data);
	}

	private String fare(int day, int hour, int taxiType, int pickupType) {
		// Fills all six choices for a 10 km trip from the same pickup, then calculates.
		choose(0, 0);
		choose(1, 1);
		choose(2, day);
		choose(3, hour);
		choose(4, taxiType);
		choose(5, pickupType);
		return calculate();
	}

	@Test
	public void peakHoursAreWeekdayMorningsEveryEveningAndThursdayAndFridayNights() {
		// 14 December 2026 is a Monday, 17 and 18 a Thursday and a Friday; 10 km by Dubai Taxi
		assertEquals("20.10 AED / Per Side", fare(14, 11, 0, 0));
		// On the Monday, 08:00 and 17:00 cost 7.00 more than 11:00 and 21:00, at 27.10 against
		// 20.10.
		assertEquals("27.10 AED / Per Side", fare(14, 8, 0, 0));
		assertEquals("27.10 AED / Per Side", fare(14, 17, 0, 0));
		assertEquals("20.10 AED / Per Side", fare(14, 21, 0, 0));
		assertEquals("20.10 AED / Per Side", fare(17, 8, 0, 0));
		assertEquals("Thursday", fare.dayOfWeek);
		// A date result for 30 December 1999 leaves dayOfWeek as it was.
		fare.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("year", 1999).putExtra("month", 12)
				.putExtra("day", 30));
		assertEquals("Thursday", fare.dayOfWeek);
		assertEquals("27.10 AED / Per Side", fare(17, 21, 0, 0));
		assertEquals("27.10 AED / Per Side", fare(18, 22, 0, 0));
	}

	@Test
	public void nightsAndPickupTypesHaveTheirOwnTablesAndTheMinimumIsTen() {
		// 10 km by Special Needs Taxi, at 1.86 a km and a flag fall of its table
		assertEquals("21.60 AED / Per Side", fare(14, 22, 5, 0));
		assertEquals("24.60 AED / Per Side", fare(14, 6, 5, 1));
		assertEquals("22.10 AED / Per Side", fare(14, 23, 5, 0));
		assertEquals("25.60 AED / Per Side", fare(14, 5, 5, 1));
		choose(1, 0);
		choose(4, 6);
		choose(5, 0);
		// A 1 km trip with taxi type 6 comes out below the minimum and is shown as 10.00.
		assertEquals("10.00 AED / Per Side", calculate());
		// 500 m, which the directions give in metres, by Airport Taxi at night
		fare.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("Latitude", 25.0044966)
				.putExtra("Longitude", 55.0).putExtra("locationName", "b").putExtra("selectedViaMarker", false));
		choose(4, 2);
		assertEquals("25.93 AED / Per Side", calculate());
	}

	@Test
	public void theTimeShowsOnATwelveHourClock() {
		// Minutes are always 5 from choose; hour 0 shows as 12 am, 12 as 12 pm and 13 as 01 pm.
		int[] hours = { 0, 12, 13 };
		String[] shown = { "12:05 am", "12:05 pm", "01:05 pm" };
		for (int i = 0; i < hours.length; i++) {
			choose(3, hours[i]);
			assertEquals(shown[i], fare.timePickerBTN.getText().toString());
		}
	}

	@Test
	public void aTappedPointIsMarkedReturnedAndItsAddressLookedUp() {
		Host.setPosition(25.1972, 55.2744);
		MapLocationSelectionActivity map = Robolectric.buildActivity(MapLocationSelectionActivity.class).setup().get();
		// Done with nothing marked gives a toast and leaves the screen open.
		map.findViewById(R.id.doneBTN).performClick();
		assertEquals("Please select a location", Host.toast());
		assertFalse(map.isFinishing());
		android.view.View mapView = map.findViewById(R.id.mapview);
		// Lifting a touch at the centre of the map view marks a point there; the answer's
		// coordinates match the position set above.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
		assertEquals(1, markers(map));
		pickOnMap(R.id.pickUpAddressTV, map);
		Intent answer = shadowOf(map).getResultIntent();
		assertEquals(25.1972, answer.getDoubleExtra("Latitude", 0), 1e-6);
		assertEquals(55.2744, answer.getDoubleExtra("Longitude", 0), 1e-6);
		// A point marked by tapping is returned with selectedViaMarker set, and the field then
		// waits for the looked-up address to replace it.
		assertTrue(answer.getBooleanExtra("selectedViaMarker", false));
		Host.waitFor(() -> text(R.id.pickUpAddressTV).contains("Burj Khalifa"));
	}
}
