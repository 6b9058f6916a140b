/*
 * Hosts the main screen: SmsBookingFragment sits above, and SlidingPaneFragment sits in a 260 dp
 * left-hand sliding menu that the action-bar home icon toggles. On creation it also opens the
 * bundled database into the static db field and starts ShakeService, which onDestroy stops again.
 * The static slidingMenu, db and myDbHelper fields let other classes reach this activity's menu
 * and database without holding a reference to it.
 */
package com.gartalin.devicebee.dubaitaxi;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.gartalin.devicebee.dubaitaxi.database.DataBaseHelper;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;
import com.gartalin.devicebee.dubaitaxi.helpers.ShakeService;
import com.gartalin.devicebee.dubaitaxi.homefragments.SlidingPaneFragment;
import com.gartalin.devicebee.dubaitaxi.homefragments.SmsBookingFragment;

import java.io.IOException;

public class MainActivity extends SlidingFragmentActivity {

	Context thisContext;
	Intent service;
	/**
	 * Set in onCreate from getSlidingMenu(), so it is null until the first MainActivity has been
	 * created.
	 */
	public static SlidingMenu slidingMenu;

	/**
	 * Readable handle set at the end of loadDataBase and shared with the rest of the app through
	 * this static field.
	 */
	public static SQLiteDatabase db;
	public static DataBaseHelper myDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		thisContext = this;
		slidingMenu = getSlidingMenu();

		// set the Above View
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_screen,
						new SmsBookingFragment()).commit();

		// set the content view for sliding menu
		setBehindContentView(R.layout.sliding_panel_holder_layout);

		// set the Behind View
		getSlidingMenu().setBehindWidth((int) Utilities.convertDpToPixel(260, thisContext));
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		getSlidingMenu().setTouchModeAbove(
				SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.sliding_panel_holder_layout,
						new SlidingPaneFragment()).commit();

		getSupportActionBar().setHomeButtonEnabled(true);
		setSlidingActionBarEnabled(true);
		getSupportActionBar().setIcon(R.drawable.menu_icon);

		// load the database
		loadDataBase();
		service = new Intent(MainActivity.this, ShakeService.class);
		startService(service);
	}

	/**
	 * Runs createDataBase before openDataBase. An IOException from the first step is turned into
	 * an Error, so the activity cannot carry on without a database.
	 */
	private void loadDataBase() {
		myDbHelper = new DataBaseHelper(thisContext);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		MainActivity.db = myDbHelper.getReadableDatabase();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// service is the same Intent built in onCreate, so this stops the ShakeService started
		// there.
		stopService(service);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The home id is what the action-bar icon enabled in onCreate sends, and it opens or
		// closes the sliding menu.
		case android.R.id.home:
			getSlidingMenu().toggle();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
