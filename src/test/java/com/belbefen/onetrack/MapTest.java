/*
 * Drives the map screen under Robolectric: a parcel is saved into the Incoming folder, its details
 * screen is opened by intent, the map button is clicked, and the map view is inspected once it has
 * child views. Markers are checked as ImageView children, by the drawable resource they were built
 * from and by the geo point in their layout params. Route segments are checked by reading the gp1
 * and gp2 fields of overlays through reflection. The helpers build on each other in that order,
 * since the map screen is reached only through the details screen of a saved parcel.
 */
package com.belbefen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.gui.DetailsActivity;
import com.belbefen.onetrack.gui.ParcelMapActivity;
import com.belbefen.onetrack.views.DirectionPathOverlay;
import com.belbefen.onetrack.views.MapAnnotation;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The route map of a saved parcel, from its details screen. */
public class MapTest extends AppTestBase {

	/**
	 * Saves the parcel first so the details screen can find it, then passes the same refValue and
	 * folder extras the app uses; setup() runs the lifecycle through to resumed.
	 */
	private DetailsActivity details(String carrier, String ref) throws Exception {
		save(carrier, ref, ShipmentFolder.Incoming);
		Intent intent = new Intent(app, DetailsActivity.class).putExtra("refValue", ref).putExtra("folder", "Incoming");
		return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
	}

	/**
	 * The map is filled asynchronously, so this waits until the map view has at least one marker
	 * child; without the wait the assertions would see an empty map.
	 */
	private MapView route(String carrier, String ref) throws Exception {
		DetailsActivity details = details(carrier, ref);
		details.findViewById(R.id.btnShowMap).performClick();
		ParcelMapActivity map = next(details, ParcelMapActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		waitFor(() -> mapView.getChildCount() > 0);
		return mapView;
	}

	/**
	 * Returns the resource id that the i-th child's drawable was created from, which tells the
	 * flag colour; child i must be an ImageView.
	 */
	private static int flag(MapView mapView, int i) {
		return shadowOf(((ImageView) mapView.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Works only on overlays that have gp1 and gp2 fields; returns the latitudes of both end
	 * points in micro-degrees.
	 */
	private static int[] segment(Overlay o) {
		GeoPoint a = ReflectionHelpers.getField(o, "gp1");
		GeoPoint b = ReflectionHelpers.getField(o, "gp2");
		return new int[] {a.getLatitudeE6(), b.getLatitudeE6()};
	}

	@Test
	public void routeOfParcelInTransit() throws Exception {
		MapView mapView = route("NP", "NP1000000001");
		// Three markers in order: the first flag is green, the middle one blue and the last one
		// red.
		assertEquals(3, mapView.getChildCount());
		assertEquals(R.drawable.flag_green, flag(mapView, 0));
		assertEquals(R.drawable.flag_blue, flag(mapView, 1));
		assertEquals(R.drawable.flag_red, flag(mapView, 2));
		assertEquals(52520000, ((MapView.LayoutParams) mapView.getChildAt(0).getLayoutParams()).point.getLatitudeE6());

		List<Overlay> overlays = mapView.getOverlays();
		// Six overlays, with the annotation overlay first and path overlays after it; segments 3
		// and 5 meet at latitude 52375000, so consecutive pieces share an end point.
		assertEquals(6, overlays.size());
		assertTrue(overlays.get(0) instanceof MapAnnotation);
		assertTrue(overlays.get(1) instanceof DirectionPathOverlay);
		assertEquals(52375000, segment(overlays.get(3))[1]);
		assertEquals(52375000, segment(overlays.get(5))[0]);
		assertEquals(53550000, segment(overlays.get(5))[1]);

		// The centre is the midpoint of the two latitudes, (53550000 + 52375000) / 2 = 52962500,
		// and the span is their difference of 1175000 widened by ten percent and truncated, about
		// 1292500.
		assertEquals((53550000 + 52375000) / 2, mapView.getMapCenter().getLatitudeE6());
		assertEquals((int) ((53550000 - 52375000) * 1.1), mapView.getLatitudeSpan());
	}

	@Test
	public void placeTheGeocoderDoesNotKnowIsLeftOut() throws Exception {
		MapView mapView = route("NP", "NP1000000004");
		// Only two markers remain, so a state whose place cannot be resolved adds no marker; the
		// first remaining flag sits at 50937000.
		assertEquals(2, mapView.getChildCount());
		assertEquals(R.drawable.flag_green, flag(mapView, 0));
		assertEquals(50937000, ((MapView.LayoutParams) mapView.getChildAt(0).getLayoutParams()).point.getLatitudeE6());
		assertEquals(R.drawable.flag_red, flag(mapView, 1));
	}

	@Test
	public void parcelWithoutMapStatesGivesToast() throws Exception {
		// This carrier's parcel yields no locations, so the map button shows the toast and starts
		// no activity.
		DetailsActivity details = details("SK", "SK2000000005");
		details.findViewById(R.id.btnShowMap).performClick();
		assertEquals(app.getString(R.string.noLocationsFoundMsg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void tapOnMarkerShowsItsAnnotation() throws Exception {
		MapView mapView = route("NP", "NP1000000001");
		// The map view's context is the map activity itself, which owns the annotation block that
		// starts hidden.
		ParcelMapActivity map = (ParcelMapActivity) mapView.getContext();
		View annBlock = map.findViewById(R.id.annBlock);
		assertEquals(View.GONE, annBlock.getVisibility());
		// Projecting to pixels needs a laid-out view with a non-zero width.
		assertTrue(mapView.getWidth() > 0);

		Point p = mapView.getProjection().toPixels(((MapView.LayoutParams) mapView.getChildAt(1).getLayoutParams()).point, null);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time stamp, a few pixels off the marker's projected point,
		// make one tap; the offset checks that a touch near the marker still hits it.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x + 3, p.y - 2, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x + 3, p.y - 2, 0));

		// The tap reveals the block, with the parcel's reference as the name and, for the middle
		// marker, its state text, time and place joined by line breaks.
		assertEquals(View.VISIBLE, annBlock.getVisibility());
		assertEquals("NP1000000001", ((TextView) map.findViewById(R.id.displayName)).getText().toString());
		assertEquals("Die Sendung wurde im Paketzentrum umgeschlagen.\n14.12.2026 22:45\nDE - Hannover",
				((TextView) map.findViewById(R.id.annotationText)).getText().toString());
	}
}
