/*
 * Drives the launcher, web, search, details and search details screens with Robolectric against
 * the test service. It checks which activities they start, with which extras, and which dialogs
 * they show. launch runs the splash until it finishes and builds the main screen it started;
 * shownMessage and press check and click the latest dialog; chosen unwraps a chooser. Started
 * intents are consumed in order, so each check reads the next one right after the action that
 * caused it.
 */
package com.belbefen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.belbefen.onetrack.enums.ShipmentFolder;
import com.belbefen.onetrack.gui.DetailsActivity;
import com.belbefen.onetrack.gui.MainActivity;
import com.belbefen.onetrack.gui.SearchActivity;
import com.belbefen.onetrack.gui.SearchDetailsActivity;
import com.belbefen.onetrack.gui.SplashActivity;
import com.belbefen.onetrack.gui.WebActionsActivity;
import com.belbefen.onetrack.gui.WebActivity;
import com.belbefen.onetrack.views.ClearableEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launcher and its messages, web pages, options menus, barcode scan, e-mail share. */
public class LaunchAndPagesTest extends AppTestBase {

	private MainActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The label comes from the package info, so this holds only while the manifest's
		// versionName is 1.0.
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionLabel)).getText().toString());
		waitFor(splash::isFinishing);
		return next(splash, MainActivity.class);
	}

	private static AlertDialog shownMessage(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the click posted before the test looks at the
		// screen again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent chosen(Activity from) {
		// Sharing goes through a chooser, so the intent under test is the one wrapped in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void launcherShowsServiceMessagesUntilTheirShowCountIsUsed() {
		MainActivity main = launch();
		// The first message's positive button opens its link in WebActionsActivity.
		press(shownMessage("Neu in OneTrack"), DialogInterface.BUTTON_POSITIVE);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActionsActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(service.baseUrl() + "info.html", web.getStringExtra("url"));

		press(shownMessage("Ihre Meinung"), DialogInterface.BUTTON_POSITIVE);
		// The second message's positive button opens a mail chooser addressed to the service's
		// feedback address.
		Intent mail = chosen(main);
		assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// A second launch loads the messages again. The latest dialog is now the second message,
		// and its negative button dismisses it, starts nothing and leaves the app with no
		// messages.
		MainActivity again = launch();
		AlertDialog second = shownMessage("Ihre Meinung");
		press(second, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(second.isShowing());
		assertTrue(app.getMessages().isEmpty());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheWarningEndsTheLauncher() {
		// With no active network, SplashActivity takes its NoConnection branch, so no messages
		// request is sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(app.getString(R.string.haveNoInternetMsg), lastDialogMessage());
		// The warning alone does not end the launcher; only its Ok button does.
		assertFalse(splash.isFinishing());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void webPagesLoadTheirUrls() {
		// The info extra chooses both the title and the page; false gives the FAQ page.
		WebActivity info = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("info", true)).setup().get();
		assertEquals("Info", info.getTitle().toString());
		assertEquals(service.baseUrl() + "info.html", shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
		WebActivity faq = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("info", false)).setup().get();
		assertEquals(service.baseUrl() + "faq.html", shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
		// The url extra is loaded as given, with no base URL in front.
		WebActionsActivity action = Robolectric.buildActivity(WebActionsActivity.class,
				new Intent().putExtra("url", "http://127.0.0.1/neu.html")).setup().get();
		assertEquals("http://127.0.0.1/neu.html", shadowOf((WebView) action.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void optionsMenusLeadWhereTheirCodeSays() {
		MainActivity main = refreshedMain();
		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		// The four items are the main, search, FAQ and info entries clicked below.
		assertEquals(4, menu.size());
		assertTrue(shadowOf(main).clickMenuItem(R.id.mainItem));
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(main).clickMenuItem(R.id.searchItem);
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.faqItem);
		// The default of true makes this fail when the FAQ intent lacks the extra, not only when
		// the extra is true.
		assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("info", true));
		shadowOf(main).clickMenuItem(R.id.infoItem);
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), info.getComponent().getClassName());
		assertTrue(info.getBooleanExtra("info", false));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// On the search screen the roles turn around: the search item starts nothing and the main
		// item opens the main screen.
		shadowOf(search).clickMenuItem(R.id.searchItem);
		assertNull(shadowOf(search).getNextStartedActivity());
		shadowOf(search).clickMenuItem(R.id.mainItem);
		assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanFillsTheSearchFieldOrOffersTheScannerApp() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.btnScan).performClick();
		// With no scanner app installed, the button starts nothing and shows a dialog instead.
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Resolving an implicit activity start needs the default category, so the registered
		// scanner intent must carry it.
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(scan, scanner);
		search.findViewById(R.id.btnScan).performClick();
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(scan.getAction(), started.getAction());
		// The scan comes back as an activity result with the code in SCAN_RESULT, and the screen
		// writes it into the search field.
		shadowOf(search).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NP1000000001"));
		assertEquals("NP1000000001", ((ClearableEditText) search.findViewById(R.id.searchField)).getText());
	}

	@Test
	public void bothDetailsScreensShareTheParcelByMail() throws Exception {
		// save looks the parcel up on the service and stores it both in Incoming and as the app's
		// found shipment.
		save("NP", "NP1000000001", ShipmentFolder.Incoming);
		// DetailsActivity finds the saved parcel by its reference and the folder's name.
		Intent intent = new Intent(app, DetailsActivity.class).putExtra("refValue", "NP1000000001").putExtra("folder", "Incoming");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		details.findViewById(R.id.btnSendMail).performClick();
		Intent mail = chosen(details);
		assertEquals("Status der Sendung", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body must hold the lines built from the saved parcel's fields as the service
		// returned them.
		assertTrue(body, body.contains("Trackingnummer: NP1000000001") && body.contains("Bei: NordPaket")
				&& body.contains("Phase: Unterwegs") && body.contains("Empfänger: M. Krause"));

		// Built without extras, this screen relies on the app's found shipment, which save set.
		SearchDetailsActivity found = Robolectric.buildActivity(SearchDetailsActivity.class).setup().get();
		found.findViewById(R.id.btnSendMail).performClick();
		assertTrue(chosen(found).getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Status: Die Sendung wurde im Zielpaketzentrum bearbeitet."));
	}
}
