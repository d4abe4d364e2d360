/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which runs only on a device with the
 * maps add-on: moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Zoom level 1 shows the whole world; each level more halves the span. */
	public int setZoom(int zoomLevel) {
		int level = Math.max(1, Math.min(zoomLevel, 21));
		int lonSpan = (int) (360000000L >> (level - 1));
		mapView.setSpan(lonSpan / 2, lonSpan);
		return level;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.setSpan(latSpanE6, lonSpanE6);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
