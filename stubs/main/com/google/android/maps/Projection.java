/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which runs only on a device with the
 * maps add-on: converts between points on the map and pixels of the MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Fills out, or a new Point when out is null, and returns it. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
