/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which runs only on a device with the
 * maps add-on: a layer that the MapView draws and hands its taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the overlay took the tap. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
