/* Stand-in for the SlidingMenu library (not served by any registry); see README. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu view over the left side of the content, at the behind width, and shows or hides
 * it on toggle. It starts closed.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setBehindWidth(int width) {
		setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.LEFT));
	}

	/** Only the left menu is kept. */
	public void setMode(int mode) {
	}

	/** The menu opens by toggle alone, so no touch mode is followed. */
	public void setTouchModeAbove(int mode) {
	}

	public void toggle() {
		// Shows or hides at once, without the library's slide.
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
