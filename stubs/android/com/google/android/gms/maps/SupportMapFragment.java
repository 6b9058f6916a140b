/* Stand-in for Google Play services (not served at the old API this app calls); see README. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		return mapView;
	}

	public GoogleMap getMap() {
		// Throws NullPointerException before onCreateView, where Play services returns null.
		return mapView.getMap();
	}
}
