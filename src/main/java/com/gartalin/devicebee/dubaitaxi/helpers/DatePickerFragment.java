/*
 * Wraps DatePickerDialog in a DialogFragment that takes its starting date and title from its
 * arguments. It reports the picked date through the target fragment's onActivityResult, so
 * arguments and a target must be set before it is shown.
 */
package com.gartalin.devicebee.dubaitaxi.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Opens at the arguments "year", "month" (0-11, as Calendar gives it) and "day". The picked date
 * goes to the target fragment as "year", "month" (1-12) and "day".
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, args.getInt("year"),
				args.getInt("month"), args.getInt("day"));
		dialog.setTitle(args.getString("Title"));
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Intent data = new Intent();
		data.putExtra("year", year);
		// The dialog's month is 0-based; adding 1 gives the target 1-12, so March arrives as 3.
		data.putExtra("month", monthOfYear + 1);
		data.putExtra("day", dayOfMonth);
		// The target is called directly with the request code from setTargetFragment, so it can
		// tell this result from others.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
	}
}
