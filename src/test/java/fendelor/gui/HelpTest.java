/*
 * Checks three entries of the help menu in one run. The documentation entry starts a view intent
 * for a web page. The log entry starts an intent that wraps a mail intent in its EXTRA_INTENT
 * extra, and that mail intent carries the log. The about entry shows the version. A log file of an
 * earlier run is written before the app starts, so the mail text can be checked for that earlier
 * line.
 */
package fendelor.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.testing.J2meTestRunner;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.plugins.PluginHost;

/** "Hilfe" of the main menu. */
@RunWith(J2meTestRunner.class)
public class HelpTest {
	@Test
	public void helpOpensTheDocumentationMailsTheLogAndShowsTheVersion() throws Exception {
		Host.freshProcess();
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "navbr");
		dir.mkdirs();
		// The file is written under the external files directory before the app starts, so it is
		// already there as the log of an earlier run.
		FileOutputStream out = new FileOutputStream(new File(dir, "navlog.txt"));
		out.write("a line of an earlier run\n".getBytes());
		out.close();
		ActivityController<NavBrowser> app = Host.startToMap();
		PluginHost.menu("Hilfe");
		Host.click(app.get(), "Dokumentation & Funktionen");
		Intent doc = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, doc.getAction());
		assertEquals("http://docs.example/documentation/app/symbols.html", doc.getDataString());

		// The property is set directly rather than through a settings screen. Log.isNmeaLog is
		// checked after the send.
		PropertyManagerMe.getInstance().setProperty("Nmea Log", "true"); // "Gps Protokollierung" on
		Host.run(500);
		Host.click(app.get(), "Fehlerdatei senden");
		Host.run(1000);
		assertTrue(Log.isNmeaLog());
		Intent mail = shadowOf(app.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// With (?s) the .* parts may span lines. The earlier log line must follow the memory
		// figure directly, and each line ends in <br> and a newline.
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// the build information, then the last lines of the log
		assertTrue(text, text.matches("(?s).*total memory: \\d+<br>\na line of an earlier run<br>\n.*"));

		Host.click(app.get(), "\u00dcber ape@map");
		assertTrue(Host.describe(app.get()).contains("version: 1.3.0"));
	}
}
