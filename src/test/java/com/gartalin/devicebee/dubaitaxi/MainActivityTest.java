package com.gartalin.devicebee.dubaitaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gartalin.devicebee.dubaitaxi.helpers.ShakeService;
import com.gartalin.devicebee.dubaitaxi.homefragments.DTCServicesFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.SmsBookingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnSmsBookingWithTheMenuClosedAndTheShakeServiceRunning() {
		MainActivity activity = Host.startMain();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_screen) instanceof SmsBookingFragment);
		View menu = activity.findViewById(R.id.sliding_panel_holder_layout);
		assertEquals(View.GONE, ((View) menu.getParent()).getVisibility());
		assertEquals(ShakeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		assertEquals(12, list.getCount());
		assertEquals(1, list.getCheckedItemPosition());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, ((View) menu.getParent()).getVisibility());
	}

	@Test
	public void dtcServicesListsTheDatabase() {
		MainActivity activity = Host.startMain();
		DTCServicesFragment fragment = (DTCServicesFragment) Host.select(activity, 11);
		assertEquals("DTC Services", activity.getTitle());
		assertEquals(7, fragment.getListAdapter().getCount());
	}
}
