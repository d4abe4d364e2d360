/*
 * Tests notification handling against the tracking service stub. Commissioning a search for a
 * parcel returns a request id that is stored in the parcel's NotificationSettings; updating
 * replaces that id, and removing a notification or a parcel cancels the search on the service.
 * Most tests go through the UI: the settings screen is reached from a search result, from the main
 * list's long-press action dialog, or built directly after setFoundedShipment. The service's
 * open-search list is the reference for what is really commissioned. Other tests cover when Done
 * is enabled, mail checks and suggestions, the span and deadline dialogs, the open-search limit
 * and the alignment done when the main screen is refreshed.
 */
package com.belbefen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.NotificationSettings;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.gui.MainActivity;
import com.belbefen.onetrack.gui.SaveNotificationActivity;
import com.belbefen.onetrack.gui.SearchResultActivity;
import com.belbefen.onetrack.gui.SetNotificationsActivity;
import com.belbefen.onetrack.gui.UpdateNotificationsActivity;
import com.belbefen.onetrack.network.HTTPPostHandler;
import com.belbefen.onetrack.services.XMLDataService;
import com.belbefen.onetrack.stubs.TrackingServiceStub;
import com.belbefen.onetrack.utils.NotificationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Setting, updating and removing notifications, the settings screen, the limit, startup alignment. */
public class NotificationsTest extends AppTestBase {

	private static final String MAIL = "anna.becker@example.com";

	/**
	 * Asks the service for its open searches and parses the reply; getMap() maps each search key
	 * to its request id, and getOpenSearchCount() gives the total.
	 */
	private AgentWebServiceResponse openSearches() throws Exception {
		return XMLDataService.getOpenSearches(HTTPPostHandler.requestListOpenSearches(NotificationHelper.listOpenSearchesPattern()));
	}

	/** Commissions a search for the saved parcel on the service, as the settings screen does. */
	private void notify(ShipmentObject so) throws Exception {
		// Uses language de and the test address, with delivered-OK as the only event; the
		// service's reply maps the reference to the new request id, which then becomes the
		// parcel's notification.
		NotificationSettings n = new NotificationSettings("de", MAIL);
		n.setMainSearchKey(so.getRefValue());
		n.setOnDeliveredOK(true);
		AgentWebServiceResponse awr = XMLDataService.getRequestId(
				HTTPPostHandler.requestCommissionSearch(NotificationHelper.commissionSearchPattern(n)), so.getRefValue());
		n.setRequestId(awr.getMap().get(so.getRefValue()));
		so.setNotification(n);
		// Persists the folder so the stored parcel carries the notification when the main screen
		// reloads.
		app.updateShipments(so.getFolder());
	}

	/** Long-presses the first incoming parcel and picks the action dialog's item. */
	private static void action(MainActivity main, int item) {
		action(main, 0, item);
	}

	/**
	 * Calls the list's long-click listener directly, passing pos as both position and id, then
	 * clicks an item in the dialog it opened; in these tests item 0 removes the parcel, item 2
	 * opens the notification screen and item 3 removes the notification.
	 */
	private static void action(MainActivity main, int pos, int item) {
		ListView list = (ListView) main.findViewById(R.id.list1);
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void check(Activity a, int id) {
		((CheckBox) a.findViewById(id)).setChecked(true);
	}

	private static void mails(Activity a, String mail, String mail2) {
		((AutoCompleteTextView) a.findViewById(R.id.actvMail)).setText(mail);
		((AutoCompleteTextView) a.findViewById(R.id.actvMail2)).setText(mail2);
	}

	private static boolean doneEnabled(Activity a) {
		return a.findViewById(R.id.btnNSDone).isEnabled();
	}

	/**
	 * Parses the service's single-search reply for ref and makes it the app's found shipment; the
	 * settings screen is built right after, with that parcel.
	 */
	private SetNotificationsActivity settingsFor(String ref) throws Exception {
		ShipmentObject so = XMLDataService.parseSingleSearchResult(HTTPPostHandler.getXmlForSingleSearch(ref), ref);
		app.setFoundedShipment(so);
		return Robolectric.buildActivity(SetNotificationsActivity.class).setup().get();
	}

	@Test
	public void eachParcelKeepsItsOwnNotification() throws Exception {
		SearchResultActivity result = search("NP1000000001");
		result.findViewById(R.id.rowNotification).performClick();
		SetNotificationsActivity settings = next(result, SetNotificationsActivity.class);
		check(settings, R.id.cbMail);
		check(settings, R.id.cbOnDeliveredOK);
		mails(settings, MAIL, MAIL);
		settings.findViewById(R.id.btnNSDone).performClick();
		// Done finishes the settings screen and opens the save screen; saving to Incoming stores
		// the parcel with the search just commissioned.
		assertTrue(settings.isFinishing());
		SaveNotificationActivity save = next(settings, SaveNotificationActivity.class);
		save.findViewById(R.id.btnIncomingFolder).performClick();
		waitFor(save::isFinishing);
		ShipmentObject a = app.get("NP1000000001", ShipmentFolder.Incoming);
		String first = a.getNotification().getRequestId();
		// The stored request id must equal the one the service lists for this reference.
		assertEquals(openSearches().getMap().get("NP1000000001"), first);
		assertEquals(MAIL, a.getNotification().getEmail());

		// A second parcel is saved and the main list is reloaded; the first parcel's row must show
		// the ts_leftn state icon.
		ShipmentObject b = save("SK", "SK2000000005", ShipmentFolder.Incoming);
		MainActivity main = refreshedMain();
		assertEquals(R.drawable.ts_leftn, shadowOf(row(main, R.id.list1, app.inParcels.indexOf(a)).stateIcon.getDrawable()).getCreatedFromResId());
		// Row positions come from inParcels.indexOf, so each action hits the intended parcel.
		action(main, app.inParcels.indexOf(b), 2);
		settings = next(main, SetNotificationsActivity.class);
		check(settings, R.id.cbMail);
		check(settings, R.id.cbOnOutForDelivery);
		mails(settings, MAIL, MAIL);
		settings.findViewById(R.id.btnNSDone).performClick();
		waitFor(settings::isFinishing);
		String second = b.getNotification().getRequestId();

		action(main, app.inParcels.indexOf(a), 2);
		// For a parcel that already has a notification, the same item opens the update screen,
		// pre-checked with the stored events only.
		UpdateNotificationsActivity update = next(main, UpdateNotificationsActivity.class);
		assertTrue(((CheckBox) update.findViewById(R.id.cbOnDeliveredOK)).isChecked());
		assertFalse(((CheckBox) update.findViewById(R.id.cbOnOutForDelivery)).isChecked());
		check(update, R.id.cbMail);
		mails(update, MAIL, MAIL);
		update.findViewById(R.id.btnNSDone).performClick();
		waitFor(update::isFinishing);

		// After the update there are two open searches: the first parcel's search was replaced by
		// a new request id held in its settings, and the second parcel's search and key are
		// unchanged.
		AgentWebServiceResponse open = openSearches();
		assertEquals(2, open.getOpenSearchCount());
		assertNotEquals(first, open.getMap().get("NP1000000001"));
		assertEquals(open.getMap().get("NP1000000001"), a.getNotification().getRequestId());
		assertEquals("NP1000000001", a.getNotification().getMainSearchKey());
		assertEquals(second, open.getMap().get("SK2000000005"));
		assertEquals(second, b.getNotification().getRequestId());
		assertEquals("SK2000000005", b.getNotification().getMainSearchKey());
	}

	@Test
	public void removeNotificationCancelsItsSearch() throws Exception {
		ShipmentObject so = save("NP", "NP1000000001", ShipmentFolder.Incoming);
		notify(so);
		MainActivity main = refreshedMain();
		// Removing only the notification clears it, cancels its search and keeps the parcel in the
		// folder.
		action(main, 3);
		waitFor(() -> so.getNotification() == null);
		assertEquals(0, openSearches().getOpenSearchCount());
		assertEquals(so, app.get("NP1000000001", ShipmentFolder.Incoming));
	}

	@Test
	public void removeParcelWithNotificationCancelsFirst() throws Exception {
		ShipmentObject so = save("NP", "NP1000000001", ShipmentFolder.Incoming);
		notify(so);
		MainActivity main = refreshedMain();
		// Removing the parcel also cancels its search, leaving no open searches.
		action(main, 0);
		waitFor(app::hasNoShipments);
		assertEquals(0, openSearches().getOpenSearchCount());
	}

	@Test
	public void failedRemovalLeavesTheParcelWithoutDeleteMark() throws Exception {
		ShipmentObject so = save("NP", "NP1000000001", ShipmentFolder.Incoming);
		notify(so);
		MainActivity main = refreshedMain();
		// With the service stopped the cancel fails, so the removal only shows a toast and the
		// parcel stays.
		service.stop();
		action(main, 0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(so, app.get("NP1000000001", ShipmentFolder.Incoming));

		// A new stub is started and the base URL is pointed at it; removing just the notification
		// then succeeds, and the parcel is still in its folder.
		service = TrackingServiceStub.start();
		HTTPPostHandler.baseUrl = service.baseUrl();
		action(main, 3);
		waitFor(() -> so.getNotification() == null);
		assertEquals(so, app.get("NP1000000001", ShipmentFolder.Incoming));
	}

	@Test
	public void doneNeedsAValidSettingAndAChannelInEitherOrder() throws Exception {
		SetNotificationsActivity settings = settingsFor("NP1000000001");
		View settingsPart = settings.findViewById(R.id.svSettings);
		View mailFields = settings.findViewById(R.id.llMailFields);
		// Done starts disabled; it needs both a chosen event and a channel (push or mail), and
		// either may be checked first.
		assertFalse(doneEnabled(settings));

		check(settings, R.id.cbOnLastTransportStatusChange);
		assertFalse(doneEnabled(settings));
		check(settings, R.id.cbPush);
		assertTrue(doneEnabled(settings));
		assertEquals(View.VISIBLE, settingsPart.getVisibility());
		// The mail fields are shown only while mail is checked.
		assertEquals(View.GONE, mailFields.getVisibility());

		check(settings, R.id.cbMail);
		assertEquals(View.VISIBLE, mailFields.getVisibility());
		((CheckBox) settings.findViewById(R.id.cbPush)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.cbMail)).setChecked(false);
		// With neither channel checked, Done is disabled and the event settings are hidden.
		assertFalse(doneEnabled(settings));
		assertEquals(View.GONE, settingsPart.getVisibility());

		check(settings, R.id.cbMail);
		((CheckBox) settings.findViewById(R.id.cbOnLastTransportStatusChange)).setChecked(false);
		// With mail but no event Done is disabled again, and a different event enables it.
		assertFalse(doneEnabled(settings));
		check(settings, R.id.cbOnFinalNotDeliveredOK);
		assertTrue(doneEnabled(settings));
	}

	@Test
	public void pushOnlyNeedsNoMailAddress() throws Exception {
		// With push as the only channel, empty mail fields pass and Done finishes the screen.
		SetNotificationsActivity settings = settingsFor("NP1000000001");
		check(settings, R.id.cbPush);
		check(settings, R.id.cbOnDeliveredOK);
		mails(settings, "", "");
		settings.findViewById(R.id.btnNSDone).performClick();
		assertTrue(settings.isFinishing());

		// The update screen accepts the same push-only input for a parcel that already has a
		// notification.
		ShipmentObject so = save("SK", "SK2000000005", ShipmentFolder.Incoming);
		notify(so);
		MainActivity main = refreshedMain();
		action(main, 2);
		UpdateNotificationsActivity update = next(main, UpdateNotificationsActivity.class);
		check(update, R.id.cbPush);
		mails(update, "", "");
		update.findViewById(R.id.btnNSDone).performClick();
		waitFor(update::isFinishing);
	}

	@Test
	public void timeSpanAndDeadlineDialogs() throws Exception {
		SetNotificationsActivity settings = settingsFor("NP1000000001");
		check(settings, R.id.cbPush);
		// The screen edits the app's active settings object, so every choice can be read back from
		// nSet.
		NotificationSettings nSet = app.getActiveKCNSettings();

		settings.findViewById(R.id.lbOnNoTransportStatusChangeMinutes).performClick();
		// Item 3 of the span list is 1440 minutes, shown as 24 hours; choosing a span also counts
		// as a valid setting, since push alone leaves Done disabled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("24 Std.", ((TextView) settings.findViewById(R.id.tvOnNoTransportStatusChangeMinutes)).getText().toString());
		assertEquals(1440, nSet.getOnNoTransportStatusChangeMinutes());
		assertTrue(doneEnabled(settings));
		settings.findViewById(R.id.lbOnNotDeliveredOKMinutes).performClick();
		// Item 6 gives 4320 minutes, three times as long.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		assertEquals(4320, nSet.getOnNotDeliveredOKMinutes());

		TextView deadline = (TextView) settings.findViewById(R.id.tvOnNotOutForDeliveryAt);
		settings.findViewById(R.id.lbOnNotOutForDeliveryAt).performClick();
		// The deadline dialog holds a date picker and a time picker; the month passed to
		// updateDate is zero-based, so 11 is shown as month 12.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(2026, 11, 20);
		((TimePicker) dialog.findViewById(R.id.TimePicker)).setCurrentHour(18);
		((TimePicker) dialog.findViewById(R.id.TimePicker)).setCurrentMinute(30);
		dialog.findViewById(R.id.SetDateTime).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("20.12.2026 18:30", deadline.getText().toString());
		// The commissioned request carries the deadline as a local timestamp with seconds, in an
		// attribute of TimeStamps.
		assertTrue(NotificationHelper.commissionSearchPattern(nSet).contains("<TimeStamps OnNotOutForDeliveryAt=\"2026-12-20T18:30:00\"/>"));

		settings.findViewById(R.id.lbOnNotOutForDeliveryAt).performClick();
		// Cancel leaves the deadline set; Reset then clears it, and the label falls back to three
		// dots.
		ShadowDialog.getLatestDialog().findViewById(R.id.CancelDialog).performClick();
		assertTrue(nSet.getOnNotOutForDeliveryAt() != null);

		settings.findViewById(R.id.lbOnNotOutForDeliveryAt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ResetDateTime).performClick();
		assertNull(nSet.getOnNotOutForDeliveryAt());
		assertEquals("...", deadline.getText().toString());
	}

	@Test
	public void storedSettingsWithoutRequestIdAreKept() {
		// Settings stored before any search was commissioned have no request id; a serialize and
		// deserialize round trip must still keep the event, address and search key.
		NotificationSettings n = new NotificationSettings("de", MAIL);
		n.reset("NP1000000001");
		n.setOnDeliveredOK(true);
		NotificationSettings stored = new NotificationSettings();
		stored.deserialize(n.serialize());
		assertTrue(stored.isOnDeliveredOK());
		assertEquals(MAIL, stored.getEmail());
		assertEquals("NP1000000001", stored.getMainSearchKey());
	}

	@Test
	public void mailSuggestionsAndRefusedAddresses() throws Exception {
		SetNotificationsActivity settings = settingsFor("NP1000000001");
		// The mail field offers three suggestions; the third is checked by value.
		ListAdapter suggestions = ((AutoCompleteTextView) settings.findViewById(R.id.actvMail)).getAdapter();
		assertEquals(3, suggestions.getCount());
		assertEquals("jonas@weber.example", suggestions.getItem(2));
		check(settings, R.id.cbMail);
		check(settings, R.id.cbOnDeliveredOK);

		// An address without a domain is refused with one toast and two different addresses with
		// another; neither case starts an activity or finishes the screen.
		mails(settings, "anna.becker@", "anna.becker@");
		settings.findViewById(R.id.btnNSDone).performClick();
		assertEquals(app.getString(R.string.invalidMailText), ShadowToast.getTextOfLatestToast());
		mails(settings, MAIL, "anna@example.com");
		settings.findViewById(R.id.btnNSDone).performClick();
		assertEquals(app.getString(R.string.addressesNotEqalText), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void atTheLimitNoFurtherNotification() throws Exception {
		// Fills the service up to its open-search limit with searches for another reference before
		// the app loads.
		NotificationSettings other = new NotificationSettings("de", MAIL);
		other.setMainSearchKey("SK2000000005");
		for (int i = 0; i < TrackingServiceStub.MAX_OPEN_SEARCHES; i++) {
			HTTPPostHandler.requestCommissionSearch(NotificationHelper.commissionSearchPattern(other));
		}
		save("SK", "SK2000000005", ShipmentFolder.Incoming);
		MainActivity main = refreshedMain();
		// Once the app sees the limit, the notification action item opens nothing.
		assertTrue(app.getNotificationsObject().isLimitReached());
		action(main, 2);
		assertNull(shadowOf(main).getNextStartedActivity());

		// A search result for a new parcel then shows the notification row disabled, with the
		// push_ icon.
		app.setFoundedShipment(XMLDataService.parseSingleSearchResult(HTTPPostHandler.getXmlForSingleSearch("BV3000000003"), "BV3000000003"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
		assertFalse(result.findViewById(R.id.rowNotification).isEnabled());
		assertEquals(R.drawable.push_, shadowOf(((ImageView) result.findViewById(R.id.ivPush)).getDrawable()).getCreatedFromResId());

		other.setMainSearchKey("BV3000000003");
		// The service itself refuses one more commission, so no request id comes back for the
		// reference.
		assertNull(XMLDataService.getRequestId(HTTPPostHandler.requestCommissionSearch(NotificationHelper.commissionSearchPattern(other)), "BV3000000003"));
	}

	@Test
	public void startupDropsNotificationsTheServiceLacksAndCancelsStrayOnes() throws Exception {
		// One parcel's search is cancelled without the app and a search the app does not hold is
		// commissioned; refreshing main removes the stale notification from the parcel and cancels
		// the stray search, so both sides end at zero.
		ShipmentObject so = save("NP", "NP1000000001", ShipmentFolder.Incoming);
		notify(so);
		HTTPPostHandler.requestCancelSearch(NotificationHelper.cancelSearchPattern(so.getNotification().getRequestId()));
		NotificationSettings stray = new NotificationSettings("de", MAIL);
		stray.setMainSearchKey("SK2000000005");
		HTTPPostHandler.requestCommissionSearch(NotificationHelper.commissionSearchPattern(stray));

		refreshedMain();
		assertEquals(0, app.getNotificationsObject().getOpenSearchCount());
		assertNull(so.getNotification());
		assertEquals(0, openSearches().getOpenSearchCount());
	}
}
