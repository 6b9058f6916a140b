/*
 * Reuses TaxiTypePickerFragment's single-choice dialog with the city array, but sends the choice
 * to the hosting activity instead of to a target fragment.
 */
package com.gartalin.devicebee.dubaitaxi.helpers;

import com.gartalin.devicebee.dubaitaxi.R;

/**
 * The list of cities_array, titled by the "Title" argument. OK hands the chosen index, -1 when none
 * was chosen, to the activity.
 */
public class CityOptionsDialogFragment extends TaxiTypePickerFragment {

	public interface CityOptionsDialogFragmentListener {
		void CityOptionsDialogFragmentPositiveClick(int SelectedValueIndex);
	}

	@Override
	int getArrayResId() {
		return R.array.cities_array;
	}

	/**
	 * The hosting activity must implement CityOptionsDialogFragmentListener, or this cast throws
	 * ClassCastException.
	 */
	@Override
	void onItemSelected(int selectedItemIndex) {
		((CityOptionsDialogFragmentListener) getActivity())
				.CityOptionsDialogFragmentPositiveClick(selectedItemIndex);
	}
}
