/*
 * Robolectric tests of the path from splash to the main screen: splash routing, the sign-up form's
 * checks, registration against the stub server, PIN entry, and PIN capture from an incoming SMS.
 * fill prepares a valid form with a readable device id, and pinScreen opens the PIN activity with
 * a known pin. receiveSms builds a raw SMS PDU and broadcasts it as the network would.
 */
package com.gartalin.devicebee.dubaitaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the same preferences file the app uses for isLoggedIn, userId, pinCode and
	 * USER_DEFAULTS.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE);

	@Test
	public void splashOpensSignUpForANewUserAndMainForOneLoggedIn() {
		// A new user has no isLoggedIn flag, so splash goes to sign-up; once the flag is set, the
		// same splash goes to main.
		assertEquals(SignupActivity.class.getName(), afterSplash());
		prefs.edit().putBoolean("isLoggedIn", true).commit();
		assertEquals(MainActivity.class.getName(), afterSplash());
	}

	private String afterSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the main looper's clock on by 1.5 seconds so that the splash's delayed step runs.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachEmptyFieldShowsItsAlertInOrderAndNothingIsSent() {
		SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
		String[] alerts = { "Please enter your name", "Please enter your email address",
				"Please enter phone number", "Please enter your city" };
		int[] fields = { R.id.nameTV, R.id.emailTV, R.id.phoneTV, R.id.cityTV };
		for (int i = 0; i < alerts.length; i++) {
			// With the rest of the form empty, each click shows only the message for the first
			// empty field in form order; filling that field moves the next click on to the next
			// message.
			activity.findViewById(R.id.signUpBTN).performClick();
			ShadowLooper.idleMainLooper();
			ArrayList<View> shown = new ArrayList<View>();
			activity.getWindow().getDecorView().findViewsWithText(shown, alerts[i], View.FIND_VIEWS_WITH_TEXT);
			// The messages are found in the activity's own views; the final check confirms no
			// dialog was ever shown.
			assertEquals(alerts[i], 1, shown.size());
			((TextView) activity.findViewById(fields[i])).setText("x");
			// Looper time is advanced so that any work the form posted with a delay has run before
			// the next click.
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFullFormRegistersAndOpensThePinScreenWithTheServersPin() {
		SignupActivity activity = fill("Amal Saeed", "amal@example.com", "0501234567");
		activity.findViewById(R.id.signUpBTN).performClick();
		// Registration goes through the stub server in the background, and waitFor pumps the
		// looper until the PIN screen is started.
		Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent pinScreen = shadowOf(activity).getNextStartedActivity();
		assertEquals(PinCodeActivity.class.getName(), pinScreen.getComponent().getClassName());
		// The pin handed to the PIN screen is six digits, and it matches the one saved in
		// preferences.
		assertTrue(pinScreen.getStringExtra("pinCode").matches("\\d{6}"));
		assertEquals(prefs.getString("pinCode", null), pinScreen.getStringExtra("pinCode"));
		// USER_DEFAULTS holds the registration as JSON text, and the city picked in fill appears
		// under "MEmirate".
		assertTrue(prefs.getString("USER_DEFAULTS", "").contains("\"MEmirate\":\"Sharjah\""));
		assertTrue(prefs.getString("userId", "").matches("\\d+"));
	}

	@Test
	public void aPhoneWithoutADeviceIdRegistersWithAnEmptyOne() {
		SignupActivity activity = fill("Amal Saeed", "amal@example.com", "0501234567");
		// Set after fill, so the phone reports no device id at the moment of the click; the
		// registration then carries an empty "MIMEI".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		activity.findViewById(R.id.signUpBTN).performClick();
		Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(prefs.getString("USER_DEFAULTS", "").contains("\"MIMEI\":\"\""));
	}

	@Test
	public void aRefusedRegistrationShowsTheAlert() {
		// A name of one space gets past the form's empty check, yet registration is refused and
		// the generic error alert appears.
		SignupActivity activity = fill(" ", "amal@example.com", "0501234567");
		activity.findViewById(R.id.signUpBTN).performClick();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Host.alert().equals("An error has occurred"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The form filled, Sharjah picked in the city dialog, and the phone's id readable. */
	private SignupActivity fill(String name, String email, String phone) {
		// The permission is granted first so the app may read the device id.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.nameTV)).setText(name);
		((EditText) activity.findViewById(R.id.emailTV)).setText(email);
		((EditText) activity.findViewById(R.id.phoneTV)).setText(phone);
		activity.findViewById(R.id.cityTV).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select your city", shadowOf(cities).getTitle());
		// Row 2 of the city list is Sharjah, as the assertion below confirms.
		cities.getListView().performItemClick(null, 2, 2);
		cities.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Sharjah", ((TextView) activity.findViewById(R.id.cityTV)).getText().toString());
		return activity;
	}

	@Test
	public void theRightPinLogsInAndOpensMainAWrongOneIsRefused() {
		PinCodeActivity activity = pinScreen("123456");
		// The pin is split over two fields: 123 and 457 form 123457 instead of 123456, so only a
		// toast follows.
		type(activity, "123", "457");
		assertEquals("Incorrect pincode.", Host.toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		type(activity, "123", "456");
		assertTrue(prefs.getBoolean("isLoggedIn", false));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anSmsFromTheServiceFillsThePinOthersPassThrough() {
		PinCodeActivity activity = pinScreen("654321");
		// A message from a sender other than the service's is ignored, so the fields stay empty.
		receiveSms("+971501234567", "Your code is 111222");
		assertEquals("", pin(activity));
		// From sender "2534", the six digits in the body are split three and three across the two
		// fields.
		receiveSms("2534", "Your Dubai Taxi pin is 654321");
		assertEquals("654321", pin(activity));
		// The sender "DubaiTaxi" is accepted too. The pin in the message fills the first screen's
		// fields as 987654, although it was opened with 654321.
		pinScreen("654321");
		receiveSms("DubaiTaxi", "Your Dubai Taxi pin is 987654");
		assertEquals("987654", pin(activity));
	}

	private PinCodeActivity pinScreen(String pin) {
		return Robolectric.buildActivity(PinCodeActivity.class, new Intent(app, PinCodeActivity.class)
				.putExtra("pinCode", pin)).setup().get();
	}

	private static void type(PinCodeActivity activity, String first, String second) {
		((EditText) activity.findViewById(R.id.pinFirstPartET)).setText(first);
		((EditText) activity.findViewById(R.id.pinSecondPartET)).setText(second);
		activity.findViewById(R.id.proceedBTN).performClick();
	}

	private static String pin(PinCodeActivity activity) {
		return ((EditText) activity.findViewById(R.id.pinFirstPartET)).getText().toString()
				+ ((EditText) activity.findViewById(R.id.pinSecondPartET)).getText();
	}

	/** The network delivers an SMS: one SMS-DELIVER PDU, sender as an alphanumeric address. */
	private void receiveSms(String from, String body) {
		byte[] address = pack(from);
		byte[] text = pack(body);
		// The layout is 4 header bytes, the packed address, 2 zero bytes, 7 fixed bytes, a length
		// byte, then the packed text. For "2534" and the 29-character pin message, that is 4 + 4 +
		// 9 + 1 + 26 = 44 bytes.
		byte[] pdu = new byte[4 + address.length + 9 + 1 + text.length];
		pdu[1] = 0x04;
		// Set to (length×7+3)/4: "2534" gives 31/4 = 7, and the nine characters of "DubaiTaxi"
		// give 66/4 = 16.
		pdu[2] = (byte) ((from.length() * 7 + 3) / 4);
		pdu[3] = (byte) 0xD0;
		System.arraycopy(address, 0, pdu, 4, address.length);
		// Two bytes after the address are skipped and left zero before the seven fixed bytes.
		int at = 4 + address.length + 2;
		System.arraycopy(new byte[] { 0x62, 0x21, 0x61, 0x51, 0x10, 0x00, 0x00 }, 0, pdu, at, 7);
		// The text length is counted in characters, not packed bytes: 29 for the pin message,
		// which packs into 26 bytes.
		pdu[at + 7] = (byte) body.length();
		System.arraycopy(text, 0, pdu, at + 8, text.length);
		// Sent as an ordered broadcast with the PDU under "pdus", like the system's incoming-SMS
		// broadcast; idling afterwards lets the receiver run.
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu }), null);
		ShadowLooper.idleMainLooper();
	}

	/** GSM 7-bit packing; the letters, digits and spaces used here are the same as in ASCII. */
	private static byte[] pack(String s) {
		// Seven bits per character, rounded up to whole bytes: 4 characters take 28 bits, so 4
		// bytes.
		byte[] packed = new byte[(s.length() * 7 + 7) / 8];
		for (int i = 0; i < s.length(); i++) {
			int bit = i * 7;
			// Character i starts at bit 7i. Its low bits go into byte 7i/8, shifted by 7i%8, and
			// the byte cast drops whatever does not fit.
			packed[bit / 8] |= (byte) (s.charAt(i) << (bit % 8));
			// From offset 2 on, the 7 bits no longer fit in one byte, so the high part moves to
			// the next byte: at offset 3, 5 bits fit and 2 move on.
			if (bit % 8 > 1) {
				packed[bit / 8 + 1] |= (byte) (s.charAt(i) >> (8 - bit % 8));
			}
		}
		return packed;
	}
}
