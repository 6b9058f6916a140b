/* Stand-in for Google Play services (not served at the old API this app calls); see README. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A plain pale area that holds its GoogleMap and hands taps to it. */
public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap(this);
	/** The last of its owner's lifecycle calls: "created", "resumed", "paused" or "destroyed". */
	public String state;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
	}

	public void onCreate(Bundle savedInstanceState) {
		state = "created";
	}

	public void onResume() {
		state = "resumed";
	}

	public void onPause() {
		state = "paused";
	}

	public void onDestroy() {
		state = "destroyed";
	}

	public void onLowMemory() {
	}

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any release counts as a tap, even after a drag, where Play services pans and zooms.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY());
		}
		return true;
	}
}
