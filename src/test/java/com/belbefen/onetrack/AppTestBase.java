package com.belbefen.onetrack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belbefen.onetrack.core.managers.UpdateShipmentsTaskManager;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.gui.MainActivity;
import com.belbefen.onetrack.gui.SearchActivity;
import com.belbefen.onetrack.gui.SearchResultActivity;
import com.belbefen.onetrack.network.HTTPPostHandler;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.stubs.TrackingServiceStub;
import com.belbefen.onetrack.views.ClearableEditText;
import com.belbefen.onetrack.views.ParcelCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Each test gets a fresh tracking service stand-in, and the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected TrackingServiceStub service;
	protected OneTrack app;

	@Before
	public void startService() throws Exception {
		service = TrackingServiceStub.start();
		HTTPPostHandler.baseUrl = service.baseUrl();
		app = (OneTrack) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Looks the parcel up on the service and saves it into the folder, as the save screen does. */
	protected ShipmentObject save(String carrier, String ref, ShipmentFolder folder) throws Exception {
		ShipmentObject so = XMLDataService.parseSingleSearchResult(HTTPPostHandler.getXmlForSearch(carrier, ref), ref);
		so.setDisplayName(ref);
		app.setFoundedShipment(so);
		app.createShipment(folder);
		return so;
	}

	/** The main screen, once its refresh from the service has finished. */
	protected static MainActivity refreshedMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !((UpdateShipmentsTaskManager) ReflectionHelpers.getField(main, "manager")).isWorking());
		return main;
	}

	/** Searches the reference on the search screen and opens its result screen. */
	protected static SearchResultActivity search(String ref) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((ClearableEditText) search.findViewById(R.id.searchField)).setText(ref);
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		return next(search, SearchResultActivity.class);
	}

	/** The views of one row of a main screen list. */
	protected static ParcelCellView row(MainActivity main, int list, int pos) {
		ListView lv = (ListView) main.findViewById(list);
		return (ParcelCellView) lv.getAdapter().getView(pos, null, lv).getTag();
	}

	/** The message of the dialog shown last. */
	protected static String lastDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Runs the main looper until the condition holds; the app's tasks run on real threads. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Builds the activity that the given one started last. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
