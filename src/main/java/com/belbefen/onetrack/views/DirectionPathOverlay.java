package com.belbefen.onetrack.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * One segment of the parcel's route, drawn from gp1 to gp2.
 */
public class DirectionPathOverlay extends Overlay {

	private GeoPoint gp1;
	private GeoPoint gp2;

	public DirectionPathOverlay(GeoPoint gp1, GeoPoint gp2) {
		this.gp1 = gp1;
		this.gp2 = gp2;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		// The map calls draw once with shadow true and once with false; drawing only in the second
		// pass keeps the line from being drawn twice.
		if (!shadow) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(4);
			Point p1 = projection.toPixels(gp1, null);
			Point p2 = projection.toPixels(gp2, null);
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
		}
		super.draw(canvas, mapView, shadow);
	}
}
