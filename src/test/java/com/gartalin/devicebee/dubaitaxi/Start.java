/*
 * Launches the app the way a device would under Robolectric: it resolves the package's launcher
 * intent, builds that activity, lets the main looper run past the splash, then builds whichever
 * activity the splash started and prints its class and title. WebServices is started first so that
 * screens which fetch data during setup get answers.
 */
package com.gartalin.devicebee.dubaitaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.WebServices;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, then the screen that
 * it opens once the splash has passed. Run by the README's start command; the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WebServices.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = open(launch);
		// The looper moves 1.5 s of virtual time forward before getNextStartedActivity is read, so
		// only what the splash has started by then gets opened; if nothing was started, open fails
		// on a null intent.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		Activity screen = open(shadowOf(splash).getNextStartedActivity());
		System.out.println("The app shows " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
	}

	/**
	 * Turns the intent's component name into a class and drives it through Robolectric's setup
	 * (create, start, resume, visible), passing the intent so its extras reach the activity; the
	 * cast is unchecked because Class.forName answers Class<?>.
	 */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName()), intent).setup().get();
	}
}
