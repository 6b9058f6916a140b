/*
 * Wraps TimePickerDialog in a DialogFragment that takes its starting time, clock style and title
 * from its arguments. It reports the chosen time to the target fragment's onActivityResult.
 */
package com.gartalin.devicebee.dubaitaxi.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * Opens at the arguments "hour" and "min"; the picked time goes to the target fragment as "hour"
 * (0-23) and "min".
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, args.getInt("hour"),
				args.getInt("min"), args.getBoolean("is24Hour"));
		dialog.setTitle(args.getString("Title"));
		return dialog;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Intent data = new Intent();
		data.putExtra("hour", hourOfDay);
		data.putExtra("min", minute);
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
	}
}
