/*
 * Small UI helpers: dp-to-pixel conversion, a short toast, and an alert with a single OK button.
 */
package com.gartalin.devicebee.dubaitaxi.globals;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class Utilities {

	public static float convertDpToPixel(float dp, Context context) {
		// Multiplies by the display density, so 16 dp on a screen of density 2.0 gives 32 pixels.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void displayAlert(String title, String message, Context context) {
		// The null listener still lets OK close the dialog; nothing else happens.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
