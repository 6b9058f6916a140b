/*
 * Presents nine category buttons, each of which opens PoiDetailActivity with a "type" extra naming
 * a place category. One shared click listener turns the clicked view id into that string. Some
 * labels map to a different word: beaches send "aquarium", metro sends "bus_station" and hotel
 * sends "lodging".
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.pois.PoiDetailActivity;

public class PointsOfInterestFragment extends Fragment implements View.OnClickListener{

	/**
	 * Host activity taken in onCreate and used as the context of each launched intent.
	 */
	Context thisContext;

	/**
	 * Each button is bound in onCreateView and registered with this fragment as its click
	 * listener.
	 */
	Button beachesBTN, restaurantsBTN, metroBTN, hospitalBTN, cinemaBTN, airportBTN, schoolBTN, bankBTN, hotelBTN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.poi_fragment_layout, container, false);

		beachesBTN = (Button) view.findViewById(R.id.beachesBTN);
		beachesBTN.setOnClickListener(this);
		restaurantsBTN = (Button) view.findViewById(R.id.restaurantsBTN);
		restaurantsBTN.setOnClickListener(this);
		metroBTN = (Button) view.findViewById(R.id.metroBTN);
		metroBTN.setOnClickListener(this);
		hospitalBTN = (Button) view.findViewById(R.id.hospitalBTN);
		hospitalBTN.setOnClickListener(this);
		cinemaBTN = (Button) view.findViewById(R.id.cinemaBTN);
		cinemaBTN.setOnClickListener(this);
		airportBTN = (Button) view.findViewById(R.id.airportBTN);
		airportBTN.setOnClickListener(this);
		schoolBTN = (Button) view.findViewById(R.id.schoolBTN);
		schoolBTN.setOnClickListener(this);
		bankBTN = (Button) view.findViewById(R.id.bankBTN);
		bankBTN.setOnClickListener(this);
		hotelBTN = (Button) view.findViewById(R.id.hotelBTN);
		hotelBTN.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		// A single intent is built before the switch; only the matched case adds the extra and
		// starts it.
		Intent intent = new Intent(thisContext, PoiDetailActivity.class);
		switch (v.getId()) {
		case R.id.beachesBTN:
			intent.putExtra("type", "aquarium");
			startActivity(intent);
			break;

		case R.id.restaurantsBTN:
			intent.putExtra("type", "restaurant");
			startActivity(intent);
			break;

		case R.id.metroBTN:
			intent.putExtra("type", "bus_station");
			startActivity(intent);
			break;

		case R.id.hospitalBTN:
			intent.putExtra("type", "hospital");
			startActivity(intent);
			break;

		case R.id.cinemaBTN:
			intent.putExtra("type", "movie_theater");
			startActivity(intent);
			break;

		case R.id.airportBTN:
			intent.putExtra("type", "airport");
			startActivity(intent);
			break;

		case R.id.schoolBTN:
			intent.putExtra("type", "school");
			startActivity(intent);
			break;

		case R.id.bankBTN:
			intent.putExtra("type", "bank");
			startActivity(intent);
			break;

		case R.id.hotelBTN:
			intent.putExtra("type", "lodging");
			startActivity(intent);
			break;

		// A view id not listed above launches nothing.
		default:
			break;
		}
	}
}
