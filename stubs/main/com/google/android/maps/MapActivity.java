/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which runs only on a device with the
 * maps add-on: the activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
