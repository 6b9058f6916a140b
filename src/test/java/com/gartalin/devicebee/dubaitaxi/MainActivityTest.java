/*
 * Robolectric tests of MainActivity's frame: the start screen, the side menu and its rows, the two
 * share rows, and the database-backed services list. Most tests start through Host.startMain so a
 * user is logged in. They open screens by clicking menu rows with Host.select and check the
 * fragment left in main_screen.
 */
package com.gartalin.devicebee.dubaitaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.gartalin.devicebee.dubaitaxi.helpers.ShakeService;
import com.gartalin.devicebee.dubaitaxi.helpers.ShareOnFacebook;
import com.gartalin.devicebee.dubaitaxi.homefragments.DTCServicesFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.FareCalculatorFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.InSafeHandsFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.LocationFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.MashaweerFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.NewsFeedFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.PointsOfInterestFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.SmsBookingFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.ThankYouDriverFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.TripTrackingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

	@Test
	public void startsOnSmsBookingWithTheMenuClosedAndTheShakeServiceRunningWhileItLives() {
		// setup() runs create, start and resume, so the service start and the first fragment are
		// already done.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_screen) instanceof SmsBookingFragment);
		View menu = activity.findViewById(R.id.sliding_panel_holder_layout);
		// Visibility is checked on the parent of sliding_panel_holder_layout, the view the home
		// button shows and hides.
		assertEquals(View.GONE, ((View) menu.getParent()).getVisibility());
		assertEquals(ShakeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		// There are 12 rows, and row 1, the SMS booking screen, is checked at start.
		assertEquals(12, list.getCount());
		assertEquals(1, list.getCheckedItemPosition());
		// The home button toggles the menu: the first click shows it and the second hides it
		// again.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, ((View) menu.getParent()).getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.GONE, ((View) menu.getParent()).getVisibility());
		// Destroying the activity is expected to stop the ShakeService it started, so shakes no
		// longer book afterwards.
		controller.destroy();
		assertEquals(ShakeService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void eachMenuRowOpensItsScreenWithItsTitleAndClosesTheMenu() {
		MainActivity activity = Host.startMain();
		// Each index equals its menu row. Rows 6 and 7 are the share rows, which open other apps
		// instead of a fragment; the next test covers them.
		Class<?>[] screens = { FareCalculatorFragment.class, SmsBookingFragment.class, TripTrackingFragment.class,
				NewsFeedFragment.class, PointsOfInterestFragment.class, LocationFragment.class, null, null,
				MashaweerFragment.class, InSafeHandsFragment.class, ThankYouDriverFragment.class,
				DTCServicesFragment.class };
		String[] titles = activity.getResources().getStringArray(R.array.side_menu_array);
		View menu = (View) activity.findViewById(R.id.sliding_panel_holder_layout).getParent();
		for (int row = 0; row < screens.length; row++) {
			if (screens[row] != null) {
				// The menu is shown before each click so the assertion below can see the click
				// close it.
				menu.setVisibility(View.VISIBLE);
				assertEquals(screens[row], Host.select(activity, row).getClass());
				assertEquals(titles[row], activity.getTitle());
				assertEquals(View.GONE, menu.getVisibility());
			}
		}
	}

	@Test
	public void theShareRowsOpenTwitterAndFacebookWithTheStoreLink() {
		MainActivity activity = Host.startMain();
		// The app's store page is expected in both shares.
		String store = "https://play.google.com/store/apps/details?id=com.gartalin.devicebee.dubaitaxi";
		Host.select(activity, 6);
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// For the tweet, the text and link travel together in the view intent's data string.
		assertEquals("https://twitter.com/intent/tweet?&text=I am using Dubai Taxi mobile application for Android."
				+ " Check it out here: &url=" + store, tweet.getDataString());
		Host.select(activity, 7);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(store, share.getStringExtra("facebooklink"));
		// The share intent is fed to a real ShareOnFacebook to check the page it opens from those
		// extras.
		ShareOnFacebook facebook = Robolectric.buildActivity(ShareOnFacebook.class, share).setup().get();
		Uri page = shadowOf(facebook).getNextStartedActivity().getData();
		assertEquals("www.facebook.com", page.getHost());
		assertEquals(store, page.getQueryParameter("u"));
		assertEquals(share.getStringExtra("facebookMessage"), page.getQueryParameter("quote"));
		// ShareOnFacebook finishes inside onCreate, so it is already finishing after setup.
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void dtcServicesListsTheDatabase() {
		MainActivity activity = Host.startMain();
		DTCServicesFragment fragment = (DTCServicesFragment) Host.select(activity, 11);
		// The services table holds seven rows once the asset SQL script has built the database.
		assertEquals(7, fragment.getListAdapter().getCount());
	}
}
