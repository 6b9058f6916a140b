/*
 * Fills a two-line list straight from the services table in MainActivity's shared database, one
 * row per record in _id order.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.SimpleCursorAdapter;

import com.gartalin.devicebee.dubaitaxi.MainActivity;

/**
 * The taxi service's services, as the app's database holds them: a name and a line of details each.
 */
public class DTCServicesFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// SimpleCursorAdapter requires the _id column in the query. Flag 0 means the cursor is not
		// re-queried on changes. MainActivity.db must already be open when this runs.
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
				MainActivity.db.rawQuery("SELECT _id, name, details FROM services ORDER BY _id", null),
				new String[] { "name", "details" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}
}
