/*
 * Side menu list whose rows pair a label from side_menu_array with the icon at the same index in
 * side_menu_icons, and whose taps either swap the main screen's content or start a share flow.
 * onCreate loads both arrays, onActivityCreated installs the adapter and preselects a row, and
 * onDestroy recycles the icon array. A row's position alone picks its action, so the order of the
 * label array must match the switch cases in onListItemClick.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartalin.devicebee.dubaitaxi.MainActivity;
import com.gartalin.devicebee.dubaitaxi.R;
import com.gartalin.devicebee.dubaitaxi.helpers.ShareOnFacebook;

public class SlidingPaneFragment extends ListFragment {

	/**
	 * Host activity captured in onCreate; it is later cast to FragmentActivity and MainActivity,
	 * so this fragment only works inside a MainActivity.
	 */
	Context thisContext;
	String[] sideMenuArray;
	/**
	 * Read by row position in the adapter, so it needs an entry for every label in sideMenuArray.
	 */
	TypedArray icons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = getActivity();
		sideMenuArray = getResources().getStringArray(R.array.side_menu_array);
		// A TypedArray obtained here is paired with the recycle call in onDestroy.
		icons = getResources().obtainTypedArray(R.array.side_menu_icons);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.sliding_pane_fragment_layout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getListView is usable here because onCreateView has already returned the inflated
		// layout.
		setListAdapter(new SelectableAdapter(thisContext, sideMenuArray));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Single choice with row 1 checked, which is the "Sms booking" branch in onListItemClick.
		getListView().setItemChecked(1, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, the adapter can no longer draw icons from this array.
		icons.recycle();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A transaction is opened on every tap, but it is committed only in the branches that
		// replace the main screen. Cases 6, 7 and default leave it unused.
		FragmentTransaction ft = ((FragmentActivity) thisContext).getSupportFragmentManager()
				.beginTransaction();
		// Every screen case closes the sliding menu, sets the activity title, replaces
		// R.id.main_screen and commits. For example, a tap on position 3 titles the screen "News
		// Feed" and shows a new NewsFeedFragment. Cases 6 and 7 leave the menu open and start
		// another activity.
		switch (position) {
		case 0:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("Fare Calculator");
			FareCalculatorFragment cal = new FareCalculatorFragment();
			ft.replace(R.id.main_screen, cal);
			ft.commit();
			break;

		case 1:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("Sms booking");
			SmsBookingFragment sms = new SmsBookingFragment();
			ft.replace(R.id.main_screen, sms);
			ft.commit();
			break;

		case 2:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("Trip Tracking");
			TripTrackingFragment trip = new TripTrackingFragment();
			ft.replace(R.id.main_screen, trip);
			ft.commit();
			break;

		case 3:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("News Feed");
			NewsFeedFragment newsFeed = new NewsFeedFragment();
			ft.replace(R.id.main_screen, newsFeed);
			ft.commit();
			break;
		case 4:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("Points of interest");
			PointsOfInterestFragment pois = new PointsOfInterestFragment();
			ft.replace(R.id.main_screen, pois);
			ft.commit();
			break;
			
		case 5:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("Find Location");
			LocationFragment location = new LocationFragment();
			ft.replace(R.id.main_screen, location);
			ft.commit();
			break;

		case 6:
			openTwitter();
			break;
		case 7:
			openFaceBook();
			break;
		case 8:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("Mashaweer");
			MashaweerFragment mashaweer = new MashaweerFragment();
			ft.replace(R.id.main_screen, mashaweer);
			ft.commit();
			break;
		case 9:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("In safe Hands");
			InSafeHandsFragment inSafeHands = new InSafeHandsFragment();
			ft.replace(R.id.main_screen, inSafeHands);
			ft.commit();
			break;

		case 10:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("Thank You Driver");
			ThankYouDriverFragment thankDriver  = new ThankYouDriverFragment();
			ft.replace(R.id.main_screen, thankDriver);
			ft.commit();
			break;
		case 11:
			((MainActivity) thisContext).getSlidingMenu().toggle();
			getActivity().setTitle("DTC Services");
			DTCServicesFragment dtcServices  = new DTCServicesFragment();
			ft.replace(R.id.main_screen, dtcServices);
			ft.commit();
			break;	
			
		default:
			break;
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Inflates its own row layout so each row can show both the label and the icon for the same
	 * position.
	 */
	private class SelectableAdapter extends ArrayAdapter<String> {

		public SelectableAdapter(Context context, String[] objects) {
			super(context, R.layout.single_select_listitem_layout, objects);

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. It only inflates a new one when convertView
			// is null.
			if (convertView == null)
				convertView = LayoutInflater.from(thisContext).inflate(
						R.layout.single_select_listitem_layout, null);
			TextView t = (TextView) convertView.findViewById(android.R.id.text1);
			t.setText(getItem(position));

			ImageView icon = (ImageView) convertView.findViewById(R.id.menuItemIV);
			// The row at position 2 gets label 2 and icon 2 from the two parallel arrays.
			icon.setImageDrawable(icons.getDrawable(position));

			return convertView;
		}

	}

	private void openTwitter() {
		String text = "I am using Dubai Taxi mobile application for Android. Check it out here: ";
		String url = "https://play.google.com/store/apps/details?id="
				+ thisContext.getPackageName();
		// Text and store link are appended raw into the query string. The resulting https link is
		// opened with ACTION_VIEW, so any app that handles it can take it.
		String tweetUrl = "https://twitter.com/intent/tweet?&text=" + text + "&url=" + url;
		Log.d("tweetURL", tweetUrl);
		Uri uri = Uri.parse(tweetUrl);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	private void openFaceBook(){
		String text = "I am using Dubai Taxi mobile application for Android. Check it out here: ";
		String url = "https://play.google.com/store/apps/details?id="
				+ thisContext.getPackageName();
		 // ShareOnFacebook receives the message and link under the keys "facebookMessage" and
		 // "facebooklink", so it must read those exact names.
		 Intent postOnFacebookWallIntent = new Intent(thisContext, ShareOnFacebook.class);
       	postOnFacebookWallIntent.putExtra("facebookMessage", text);
       	postOnFacebookWallIntent.putExtra("facebooklink", url);
       	startActivity(postOnFacebookWallIntent);
	}

}
