/*
 * Hit-tests map taps against one marker point. On a hit, it fills the hosting activity's
 * displayName and annotationText views from the annotation given to setAnnotation and makes
 * annBlock visible.
 */
package com.belbefen.onetrack.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.domains.MapAnnotationObject;

/**
 * The tap area of one marker: a tap within TOUCH_RADIUS pixels of its point shows the
 * annotation's state, date and place in the screen's annBlock.
 */
public class MapAnnotation extends Overlay {

	private static final int TOUCH_RADIUS = 24;

	private Context context;
	private GeoPoint point;
	private MapAnnotationObject annotation;

	public MapAnnotation(Context context, GeoPoint point) {
		this.context = context;
		this.point = point;
	}

	public void setAnnotation(MapAnnotationObject annotation) {
		this.annotation = annotation;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point marker = mapView.getProjection().toPixels(this.point, null);
		// The hit area is a square, not a circle: with the marker at (100, 100), a tap at (120,
		// 80) hits and one at (125, 100) misses. Returning false leaves the tap to other overlays.
		if (Math.abs(tap.x - marker.x) > TOUCH_RADIUS || Math.abs(tap.y - marker.y) > TOUCH_RADIUS) {
			return false;
		}
		// The context must be the activity that holds the annotation views, and setAnnotation must
		// have been called before any tap hits.
		Activity activity = (Activity) this.context;
		((TextView) activity.findViewById(R.id.displayName)).setText(this.annotation.getDisplayName());
		((TextView) activity.findViewById(R.id.annotationText)).setText(this.annotation.getState() + "\n"
				+ this.annotation.getDate() + "\n" + this.annotation.getPlace());
		activity.findViewById(R.id.annBlock).setVisibility(View.VISIBLE);
		return true;
	}
}
