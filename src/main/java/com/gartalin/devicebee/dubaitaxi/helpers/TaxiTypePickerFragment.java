/*
 * A DialogFragment that shows a string-array resource as a single-choice list; newInstance keeps
 * the title and array in the arguments so they survive recreation. Subclasses change the list
 * through getArrayResId and the receiver through onItemSelected. The OK button reads the checked
 * row and passes it to onItemSelected.
 */
package com.gartalin.devicebee.dubaitaxi.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A single-choice list of a string array. OK hands the checked index, -1 when none is checked, to
 * the target fragment as "mSelectedItemIndex".
 */
public class TaxiTypePickerFragment extends DialogFragment {

	public static TaxiTypePickerFragment newInstance(String title, int arrayResId) {
		TaxiTypePickerFragment fragment = new TaxiTypePickerFragment();
		Bundle args = new Bundle();
		args.putString("Title", title);
		args.putInt("arrayResId", arrayResId);
		fragment.setArguments(args);
		return fragment;
	}

	int getArrayResId() {
		return getArguments().getInt("arrayResId");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("Title"))
				.setSingleChoiceItems(getArrayResId(), -1, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The position is read when OK is pressed, not when a row is tapped.
						onItemSelected(((AlertDialog) dialog).getListView().getCheckedItemPosition());
					}
				}).create();
	}

	void onItemSelected(int selectedItemIndex) {
		Intent data = new Intent();
		data.putExtra("mSelectedItemIndex", selectedItemIndex);
		// The target fragment and request code must be set with setTargetFragment before showing;
		// the result always carries RESULT_OK.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
	}
}
