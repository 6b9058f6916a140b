/*
 * Tests three forms (rows 8, 9 and 10) through one helper, send. Each field is left empty in turn
 * to see its own toast, then filled: text fields with their index, date fields through the date
 * picker. A name of one space gets past the form but is refused by the server with an alert, and a
 * good submission clears the fields and adds exactly one JSON object to WebServices.received. Each
 * test compares that object's text with what it expects.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartalin.devicebee.dubaitaxi.Host;
import com.gartalin.devicebee.dubaitaxi.MainActivity;
import com.gartalin.devicebee.dubaitaxi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends Host {

	@Test
	public void mashaweerIsSent() throws Exception {
		// The toasts are given in the order of the fields, since each click reports the first
		// field still empty.
		JSONObject sent = send(8, "Mashaweer", new int[] { R.id.nameET, R.id.emailET, R.id.phoneET, R.id.commentsET },
				"Please enter your name", "Please enter your email address", "Please enter your phone number",
				"Please enter your comments");
		// The name is replaced by "Amal" before sending, while the other fields keep their
		// indexes, so comments at index 3 is "3".
		assertEquals("{\"MID\":\"1001\",\"MName\":\"Amal\",\"MEmail\":\"1\",\"MPhoneNo\":\"2\",\"MComments\":\"3\"}",
				sent.toString());
	}

	@Test
	public void inSafeHandsIsSentWithItsDates() throws Exception {
		JSONObject sent = send(9, "In safe Hands", new int[] { R.id.nameET, R.id.emailET, R.id.phoneET,
				R.id.requestedServicesET, R.id.startDateTV, R.id.endDateTV }, "Please enter your name",
				"Please enter your email address", "Please enter your phone number",
				"Please enter your requested services", "Please enter start date", "Please enter your end date");
		assertEquals("{\"MID\":\"1001\",\"MName\":\"Amal\",\"MEmail\":\"1\",\"MPhoneNo\":\"2\",\"MRequestedServices\":\"3\","
				+ "\"MStartDate\":\"03\\/07\\/2026\",\"MEndDate\":\"03\\/07\\/2026\"}", sent.toString());
	}

	@Test
	public void thankYouDriverIsSentWithTheTripDate() throws Exception {
		JSONObject sent = send(10, "Thank You Driver", new int[] { R.id.nameET, R.id.emailET, R.id.phoneET,
				R.id.driverIdET, R.id.tripDateTV, R.id.commentsET }, "Please enter your name",
				"Please enter your email address", "Please enter your phone number", "Please enter driver's id",
				"Please enter trip date", "Please enter your comments");
		// The trip date is field 4, so comments at index 5 arrive as "5".
		assertEquals("{\"MID\":\"1001\",\"MName\":\"Amal\",\"MEmail\":\"1\",\"MPhoneNo\":\"2\",\"MdriverIDSideNo\":\"3\","
				+ "\"MTripDate\":\"03\\/07\\/2026\",\"MComments\":\"5\"}", sent.toString());
	}

	/**
	 * Opens the form, fills it field by field (field i gets "i", a date field 7 March 2026) after
	 * seeing each empty one refused, has a blank name refused by the server, then sends it; answers
	 * what the server kept.
	 */
	private JSONObject send(int row, String title, int[] fields, String... toasts) throws Exception {
		MainActivity activity = Host.startMain();
		Host.select(activity, row);
		assertEquals(title, activity.getTitle());
		View submit = activity.findViewById(R.id.submitBTN);
		// Counts the requests already received, so the helper checks only its own.
		int sent = WebServices.received.size();
		for (int i = 0; i < fields.length; i++) {
			submit.performClick();
			assertEquals(toasts[i], Host.toast());
			TextView field = (TextView) activity.findViewById(fields[i]);
			// Date fields are plain TextViews and are filled through the picker rather than typed
			// into.
			if (field instanceof EditText) {
				field.setText(String.valueOf(i));
			} else {
				field.performClick();
				ShadowLooper.idleMainLooper();
				((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 2, 7);
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				ShadowLooper.idleMainLooper();
				// Month 2 is March because DatePicker months count from 0, and the field shows
				// month/day/year, so 7 March 2026 reads "03/07/2026".
				assertEquals("03/07/2026", field.getText().toString());
			}
		}
		// No request may leave while any field is empty.
		assertEquals(sent, WebServices.received.size());
		TextView name = (TextView) activity.findViewById(R.id.nameET);
		// A single space gets past the form's own checks; the server's refusal shows as an alert
		// and nothing is recorded.
		name.setText(" ");
		submit.performClick();
		Host.waitFor(() -> "Error while sending data".equals(Host.alert()));
		assertEquals(sent, WebServices.received.size());
		name.setText("Amal");
		submit.performClick();
		Host.waitFor(() -> "Your request has been sent".equals(Host.alert()));
		// A successful send clears every field of the form.
		for (int field : fields) {
			assertEquals("", ((TextView) activity.findViewById(field)).getText().toString());
		}
		assertEquals(sent + 1, WebServices.received.size());
		// The request at the earlier count is the one this helper sent.
		return WebServices.received.get(sent);
	}
}
