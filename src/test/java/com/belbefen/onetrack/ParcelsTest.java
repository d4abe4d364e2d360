/*
 * Tests the parcel lifecycle against the tracking service stub. A search fills the result screen,
 * and saving puts the parcel in the Incoming or Outgoing list and into storage that a newly
 * created application reads back. Refreshing the main or details screen pulls new states from the
 * service. Also checked are cancelling a running search, refusing short or already saved
 * references, renaming and moving between folders, removing a parcel and tapping one that was
 * never found. Rows of the main lists are compared through a header|detail string built from the
 * cell's two labels.
 */
package com.belbefen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.gui.DetailsActivity;
import com.belbefen.onetrack.gui.EditShipmentActivity;
import com.belbefen.onetrack.gui.MainActivity;
import com.belbefen.onetrack.gui.SaveSearchActivity;
import com.belbefen.onetrack.gui.SearchActivity;
import com.belbefen.onetrack.gui.SearchDetailsActivity;
import com.belbefen.onetrack.gui.SearchResultActivity;
import com.belbefen.onetrack.network.HTTPPostHandler;
import com.belbefen.onetrack.views.ClearableEditText;
import com.belbefen.onetrack.views.ParcelCellView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Search, save, the main list and its refresh, details, rename and move, remove. */
public class ParcelsTest extends AppTestBase {

	/**
	 * Joins header and detail with a bar, so one string can be matched with startsWith or
	 * endsWith.
	 */
	private static String text(ParcelCellView row) {
		return row.headerLabel.getText() + "|" + row.detailLabel.getText();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void searchThatFindsAParcelFillsTheResultScreen() {
		SearchResultActivity result = search("NP1000000001");
		assertEquals("NP1000000001", text(result, R.id.refValueCell));
		assertEquals("NordPaket", text(result, R.id.agentNameCell));
		assertEquals("M. Krause", text(result, R.id.consigneeCell));
		assertEquals("Unterwegs", text(result, R.id.phaseCell));
		assertEquals("Die Sendung wurde im Zielpaketzentrum bearbeitet.", text(result, R.id.shipmentState));
		assertEquals("15.12.2026 09:10", text(result, R.id.shipmentDate));
		// The counter label is compared verbatim, including its leading space and brackets.
		assertEquals(" (0 von 10)", text(result, R.id.counterLabel));
		assertEquals(View.VISIBLE, result.findViewById(R.id.rowDetails).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.rowSave).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.rowNotification).getVisibility());
	}

	@Test
	public void backOnTheProgressDialogCancelsTheSearch() throws Exception {
		// A service that never answers, so the search is still running when Back comes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The socket is bound with a backlog of one but never accepted from, so the request
			// gets no reply.
			HTTPPostHandler.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
			((ClearableEditText) search.findViewById(R.id.searchField)).setText("NP1000000001");
			search.findViewById(R.id.btnSearch).performClick();
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// Cancelling the dialog is what Back does; the main looper is idled repeatedly so the
			// cancelled task can post its toast.
			progress.cancel();
			for (int i = 0; i < 50; i++) shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(app.getString(R.string.task_cancelled), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(search).getNextStartedActivity());
		}
	}

	@Test
	public void tooShortOrSavedReferenceWarnsAndStartsNoSearch() throws Exception {
		// The reference is saved first, so the lower-case input later still counts as saved;
		// before that, a four-character input is refused as too short.
		save("NP", "NP1000000001", ShipmentFolder.Incoming);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ClearableEditText field = (ClearableEditText) search.findViewById(R.id.searchField);

		field.setText("1234");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(app.getString(R.string.packageTooShortText), lastDialogMessage());

		field.setText("np1000000001");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(app.getString(R.string.packageExistsText), lastDialogMessage());

		// The looper is idled so anything posted has run, and still no search screen has started.
		for (int i = 0; i < 50; i++) shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void savingWithEmptyNameKeepsRefAndSurvivesRestart() {
		// Saving without entering a name uses the reference as the display name.
		SearchResultActivity result = search("SK2000000005");
		result.findViewById(R.id.rowSave).performClick();
		SaveSearchActivity save = next(result, SaveSearchActivity.class);
		save.findViewById(R.id.btnOutgoingFolder).performClick();
		assertTrue(save.isFinishing());

		MainActivity main = refreshedMain();
		assertEquals(0, ((ListView) main.findViewById(R.id.list1)).getAdapter().getCount());
		// The parcel appears in the Outgoing list while Incoming stays empty.
		assertTrue(text(row(main, R.id.list2, 0)).startsWith("SK2000000005\n(SK2000000005) Südkurier Logistik"));

		// A second application instance attached to the same base context runs onCreate and loads
		// the stored parcels, acting as a restart; attach is called by reflection because it is
		// not public API.
		TestOneTrack restarted = new TestOneTrack();
		ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
				ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		assertEquals(0, restarted.inParcels.size());
		ShipmentObject so = restarted.get("SK2000000005", ShipmentFolder.Outgoing);
		assertEquals("SK2000000005", so.getDisplayName());
		// Both states and the shipment date survive the round trip.
		assertEquals(2, so.getStates().size());
		assertEquals("15.12.2026 12:00", so.getShipmentDate());
	}

	@Test
	public void mainRefreshUpdatesUndeliveredAndLeavesDelivered() throws Exception {
		ShipmentObject transit = save("NP", "NP1000000001", ShipmentFolder.Incoming);
		// The in-transit parcel loses two states and the delivered one gets a changed location
		// before saving; the refresh brings the first back to three states and leaves the
		// delivered one unchanged, so only undelivered parcels are fetched again.
		transit.getStates().subList(0, 2).clear();
		ShipmentObject delivered = save("SK", "SK2000000002", ShipmentFolder.Incoming);
		delivered.getStates().get(0).setLocation("alt");
		app.saveInParcels();

		MainActivity main = refreshedMain();
		assertEquals(3, transit.getStates().size());
		assertEquals("alt", delivered.getStates().get(0).getLocation());
		assertTrue(text(row(main, R.id.list1, 0)).endsWith("|Die Sendung wurde im Zielpaketzentrum bearbeitet."));
		assertTrue(text(row(main, R.id.list1, 1)).endsWith("|Die Sendung wurde zugestellt."));
	}

	@Test
	public void detailsRefreshTakesTheServiceStatesAndFlags() throws Exception {
		ShipmentObject so = save("SK", "SK2000000002", ShipmentFolder.Outgoing);
		// The parcel is made to look unfound and not final, so the screen first shows the
		// not-found message and hides the map button.
		so.getStates().subList(0, 2).clear();
		so.setFound(false);
		so.isFinal = false;
		Intent intent = new Intent(app, DetailsActivity.class).putExtra("refValue", "SK2000000002").putExtra("folder", "Outgoing");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.shipmentNotFoundMsg), text(details, R.id.shipmentState));
		assertFalse(details.findViewById(R.id.btnShowMap).isShown());

		details.findViewById(R.id.btnRefreshDetails).performClick();
		// The refresh runs off the main thread; once the states arrive, the looper is idled so the
		// UI update runs.
		waitFor(() -> so.getStates().size() == 3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Die Sendung wurde zugestellt.", text(details, R.id.shipmentState));
		assertEquals(3, ((ListView) details.findViewById(R.id.statesListView)).getAdapter().getCount());
		assertEquals(app.getString(R.string.shipmentPhaseFinalMsg), text(details, R.id.phaseCell));
		// Final again, the parcel hides the refresh button and the next child in the same row.
		assertFalse(details.findViewById(R.id.btnRefreshDetails).isShown());
		assertFalse(((ViewGroup) details.findViewById(R.id.btnRefreshDetails).getParent()).getChildAt(1).isShown());
		assertTrue(details.findViewById(R.id.btnShowMap).isShown());

		// Reusing the intent with a reference not saved in Outgoing gives a screen without refresh
		// or mail buttons; search details with no found shipment hide the map button.
		intent.putExtra("refValue", "NP1000000001");
		DetailsActivity missing = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		assertFalse(missing.findViewById(R.id.btnRefreshDetails).isShown());
		assertFalse(missing.findViewById(R.id.btnSendMail).isShown());
		app.setFoundedShipment(null);
		SearchDetailsActivity searchDetails = Robolectric.buildActivity(SearchDetailsActivity.class).setup().get();
		assertFalse(searchDetails.findViewById(R.id.btnShowMap).isShown());
	}

	@Test
	public void renameAndMoveToTheOtherFolder() throws Exception {
		save("NP", "NP1000000001", ShipmentFolder.Incoming);
		Intent intent = new Intent(app, EditShipmentActivity.class).putExtra("refValue", "NP1000000001").putExtra("folder", "Incoming");
		EditShipmentActivity edit = Robolectric.buildActivity(EditShipmentActivity.class, intent).setup().get();
		((ClearableEditText) edit.findViewById(R.id.displayNameField)).setText("Geschenk");
		// The other-folder button saves the new name and moves the parcel in one step.
		edit.findViewById(R.id.btnOutgoingFolder).performClick();

		assertNull(app.get("NP1000000001", ShipmentFolder.Incoming));
		ShipmentObject so = app.get("NP1000000001", ShipmentFolder.Outgoing);
		assertEquals("Geschenk", so.getDisplayName());
		assertEquals(ShipmentFolder.Outgoing, so.getFolder());
	}

	@Test
	public void removeParcelWithoutNotification() throws Exception {
		save("NP", "NP1000000001", ShipmentFolder.Incoming);
		MainActivity main = refreshedMain();
		ListView list = (ListView) main.findViewById(R.id.list1);
		// Item 0 of the long-press dialog removes the parcel; without a notification the removal
		// is done at once, with no wait.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertTrue(app.hasNoShipments());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void tappingAParcelNeverFoundWarns() throws Exception {
		// An empty carrier and unknown reference give a parcel that was never found: its row shows
		// the short not-found text, and tapping it warns in a dialog, opens nothing and leaves
		// NotFoundState.
		ShipmentObject so = save("", "XX9999999999", ShipmentFolder.Incoming);
		assertFalse(so.isFound());
		MainActivity main = refreshedMain();
		ListView list = (ListView) main.findViewById(R.id.list1);
		assertTrue(text(row(main, R.id.list1, 0)).endsWith("|" + app.getString(R.string.shipmentNotFoundShortMsg)));
		list.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.shipmentNotFoundMsg), lastDialogMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(ShipmentState.NotFoundState, so.getShipmentState());
	}
}
