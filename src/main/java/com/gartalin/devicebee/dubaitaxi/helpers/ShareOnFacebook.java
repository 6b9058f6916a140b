/*
 * Builds the share page address from its intent extras, hands it to whatever handles ACTION_VIEW,
 * and finishes at once, so it never stays on the back stack.
 */
package com.gartalin.devicebee.dubaitaxi.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens Facebook's web share page for the extras "facebooklink" and "facebookMessage", then
 * closes.
 */
public class ShareOnFacebook extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appendQueryParameter encodes the link and message, so spaces and '&' in them stay inside
		// their own parameters.
		Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
				.appendQueryParameter("u", getIntent().getStringExtra("facebooklink"))
				.appendQueryParameter("quote", getIntent().getStringExtra("facebookMessage")).build();
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		finish();
	}
}
