/* Stand-in for the SlidingMenu library (not served by any registry); see README. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Call after setContentView: the menu goes over the content. */
	public void setBehindContentView(int layoutResID) {
		// The library checks that both content views were set in onCreate, and nothing is checked
		// here.
		getLayoutInflater().inflate(layoutResID, mSlidingMenu);
		((ViewGroup) findViewById(android.R.id.content)).addView(mSlidingMenu);
	}

	/** The action bar stays in place; only the content is covered. */
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}
