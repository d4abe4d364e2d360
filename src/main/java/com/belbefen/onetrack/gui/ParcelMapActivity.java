/*
 * Shows the shipment stored in the application object on a map. onCreate reads that shipment, sets
 * the map to street view at zoom level 19 and hands a LocationsTask to a LocationsTaskManager.
 * OnLocationsTaskComplete then takes the returned points and adds a marker image, an annotation
 * overlay and a path overlay for each one. navigateToLocation then zooms and centers the map over
 * all of them. The options menu opens the main, search, FAQ or info screens.
 */
package com.belbefen.onetrack.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.belbefen.onetrack.OneTrack;
import com.belbefen.onetrack.R;
import com.belbefen.onetrack.core.listeners.OnLocationsTaskCompleteListener;
import com.belbefen.onetrack.core.managers.LocationsTaskManager;
import com.belbefen.onetrack.core.tasks.LocationsTask;
import com.belbefen.onetrack.domains.MapAnnotationObject;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.utils.ViewHelper;
import com.belbefen.onetrack.views.DirectionPathOverlay;
import com.belbefen.onetrack.views.MapAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ParcelMapActivity extends MapActivity implements OnLocationsTaskCompleteListener {
	/* Class fields */

	// Global fields
	private Activity activity;
	private OneTrack oneTrack;
	private LocationsTaskManager manager;

	private MapView myMapView;
	private MapController mapController;

	private ShipmentObject so;

	/*
	 * L I F E C Y C L E M E T H O D S
	 */

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.parcel_map);

		/* initialize view */
		this.setTitle(R.string.mapTitle);

		/* initialize application */
		this.oneTrack = (OneTrack) this.getApplication();

		// The shipment is read from shared application state rather than from the intent, so it is
		// whichever shipment was last stored there.
		this.so = this.oneTrack.getFoundedShipment();
		this.activity = this;

		this.myMapView = (MapView) this.findViewById(R.id.map_view);
		this.mapController = this.myMapView.getController();
		this.myMapView.setSatellite(false);
		this.mapController.setZoom(19);

		/* setup manager to execute async task */
		this.manager = new LocationsTaskManager(this.activity);
		// The result of the task is delivered through OnLocationsTaskComplete, which this class
		// implements.
		this.manager.setupTask(new LocationsTask(this.activity, this.so));
	}

	/**
	 * Returns false to tell MapActivity that no route is being displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Builds a bounding box over all points in microdegrees, then zooms to that box padded by 10%
	 * and centers on its midpoint. It is only called with a non-empty list, so the first point
	 * always replaces the MAX_VALUE and MIN_VALUE start values. Example: latitudes 10,000,000 and
	 * 12,000,000 give a span of 2,000,000. That becomes 2,200,000 after padding, with the center
	 * at 11,000,000.
	 */
	private void navigateToLocation(final ArrayList<MapAnnotationObject> data) {
		int minLat = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;

		for (final MapAnnotationObject item : data) {
			final int lat = item.getPoint().getLatitudeE6();
			final int lon = item.getPoint().getLongitudeE6();

			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);

			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);
		}

		final double fitFactor = 1.1;
		this.mapController.zoomToSpan((int) (Math.abs(maxLat - minLat) * fitFactor), (int) (Math.abs(maxLon - minLon) * fitFactor));

		this.mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
	}

	@Override
	public void OnLocationsTaskComplete(final LocationsTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, this.getString(R.string.task_cancelled), Toast.LENGTH_LONG).show();
			} else {
				try {
					// get() can throw if the task failed, and the catch below turns that into a
					// connection-error toast.
					final ArrayList<MapAnnotationObject> result = task.get();

					if ((result != null) && (result.size() > 0)) {

						final List<Overlay> overlays = this.myMapView.getOverlays();

						// gp holds the previous point so each path overlay joins consecutive
						// locations. It starts at the first point, so the first path runs from
						// that point to itself.
						GeoPoint gp = result.get(0).getPoint();

						for (final MapAnnotationObject mao : result) {

							MapView.LayoutParams MapMarkerParams = new MapView.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,
									mao.getPoint(),
									Gravity.CENTER | Gravity.BOTTOM);

							ImageView mapMarker = new ImageView(this.getApplicationContext());
							mapMarker.setImageResource(ViewHelper.imageForAnnotation(mao.getPointPlace()));

							MapAnnotation po = new MapAnnotation(this, mao.getPoint());
							// The marker image is a child view pinned to the point by the layout
							// params. The annotation and the path are map overlays.
							this.myMapView.addView(mapMarker, MapMarkerParams);
							po.setAnnotation(mao);							
							overlays.add(po);

							DirectionPathOverlay di = new DirectionPathOverlay(gp, mao.getPoint());
							overlays.add(di);

							gp = mao.getPoint();
						}

						this.navigateToLocation(result);
					}

					else {
						Toast.makeText(this, this.getString(R.string.noLocationsFoundMsg), Toast.LENGTH_LONG).show();
					}
				} catch (final Exception e) {
					Toast.makeText(this, this.getString(R.string.connErrorMsg), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/*
	 * O P T I O N S  M E N U  H A N D L E R
	 */

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Devices newer than Froyo inflate main_menu2, and older ones inflate main_menu.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {		// 2.3 and later
			this.getMenuInflater().inflate(R.menu.main_menu2, menu);
		} else {
			this.getMenuInflater().inflate(R.menu.main_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {		
		switch (item.getItemId()) {
		// On this screen the main item opens MainActivity.
		case R.id.mainItem:
			Intent mainItem = new Intent(ParcelMapActivity.this, MainActivity.class);
			ParcelMapActivity.this.startActivity(mainItem);
			break;
		case R.id.searchItem:
			Intent searchItem = new Intent(ParcelMapActivity.this, SearchActivity.class);
			ParcelMapActivity.this.startActivity(searchItem);
			break;
		case R.id.faqItem: {
			final Intent faq = 
				new Intent(ParcelMapActivity.this.getBaseContext(), WebActivity.class);
			faq.putExtra("info", false);
			ParcelMapActivity.this.startActivity(faq);
			break;
		}
		case R.id.infoItem: {
			final Intent info = 
				new Intent(ParcelMapActivity.this.getBaseContext(), WebActivity.class);
			info.putExtra("info", true);
			ParcelMapActivity.this.startActivity(info);
			break;
		}
		default:
			// Items this switch does not handle fall through to the default Activity handling.
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
}
