/*
 * Start harness: the host's part of a start under Robolectric, and no more. It starts the
 * tracking service stand-in, launches the manifest's launcher activity, follows it to the main
 * screen, waits for the main screen's refresh and prints what that screen shows.
 * Run by the README's start command (mvn test -Dtest=StartHarness), not by the test run.
 */
package com.belbefen.onetrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belbefen.onetrack.gui.MainActivity;
import com.belbefen.onetrack.network.HTTPPostHandler;
import com.belbefen.onetrack.stubs.TrackingServiceStub;
import com.belbefen.onetrack.views.ParcelCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartHarness {

	@Test
	public void start() throws Exception {
		TrackingServiceStub service = TrackingServiceStub.start();
		HTTPPostHandler.baseUrl = service.baseUrl();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("Launcher: " + ((TextView) splash.findViewById(R.id.versionLabel)).getText());
			Intent next = null;
			for (int i = 0; i < 2000 && next == null; i++) {
				idle();
				next = shadowOf(splash).getNextStartedActivity();
			}
			if (next == null) {
				System.out.println("The launcher did not lead on to the main screen.");
				return;
			}
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			for (int i = 0; i < 400; i++) idle();
			System.out.println("Screen: " + main.getTitle());
			AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
			if (message != null && message.isShowing()) {
				System.out.println("Message: " + shadowOf(message).getTitle() + " - " + shadowOf(message).getMessage());
			}
			TabWidget tabs = main.getTabHost().getTabWidget();
			int[] lists = {R.id.list1, R.id.list2};
			for (int t = 0; t < tabs.getTabCount(); t++) {
				main.getTabHost().setCurrentTab(t);
				System.out.println("Tab: " + ((TextView) tabs.getChildTabViewAt(t).findViewById(R.id.tabsText)).getText());
				ListView list = (ListView) main.findViewById(lists[t]);
				for (int r = 0; r < list.getAdapter().getCount(); r++) {
					ParcelCellView row = (ParcelCellView) list.getAdapter().getView(r, null, list).getTag();
					System.out.println("  " + row.headerLabel.getText().toString().replace("\n", " | ") + " | " + row.detailLabel.getText());
				}
				if (list.getAdapter().getCount() == 0) System.out.println("  (keine Sendungen)");
			}
		} finally {
			service.stop();
		}
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5);
	}
}
