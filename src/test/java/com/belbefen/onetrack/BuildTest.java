/*
 * Two checks that the app builds and starts: every resource in public.xml resolves to its fixed id
 * and name, and the launcher hands over to a main screen with two tabs.
 */
package com.belbefen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import com.belbefen.onetrack.gui.MainActivity;
import com.belbefen.onetrack.gui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildTest extends AppTestBase {

	/** Every resource the app ships resolves, by its name, at the id that R.java gives it. */
	@Test
	public void eachResourceResolvesAtItsRId() throws Exception {
		// The path is relative to the working directory, so the test has to run from the module's
		// root.
		String pub = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
		Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(pub);
		int count = 0;
		while (m.find()) {
			int rId = Class.forName("com.belbefen.onetrack.R$" + m.group(1)).getField(m.group(2)).getInt(null);
			// The id is hex; for example "7f0a0001" parses to 2131361793. It must equal the R
			// field's value, and that id must map back to the same type and name.
			assertEquals(m.group(2), Integer.parseInt(m.group(3), 16), rId);
			assertEquals("com.belbefen.onetrack:" + m.group(1) + "/" + m.group(2), app.getResources().getResourceName(rId));
			count++;
		}
		// This fails when the pattern matches little or nothing, so a changed attribute order
		// cannot pass with zero checks.
		assertTrue(count > 200);
	}

	@Test
	public void launcherLeadsToMainScreenWithBothTabs() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash finishes only in its task's onPostExecute, after the messages request has run
		// on a real thread.
		waitFor(splash::isFinishing);
		MainActivity main = next(splash, MainActivity.class);
		assertEquals(app.getString(R.string.mainTitle), main.getTitle().toString());
		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(2, tabs.getTabCount());
		assertEquals("Eingang", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.tabsText)).getText().toString());
		assertEquals("Ausgang", ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.tabsText)).getText().toString());
	}
}
