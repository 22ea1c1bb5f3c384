/*
 * Drives the settings screens of the running app. It checks that a changed value is stored, that a
 * change needing a restart offers to exit, and that a profile file can be written, edited and read
 * back. field() finds a form text field by its label in the view tree. option() fills and selects
 * the activity's options menu as the Menu key would, so the tests reach the profile commands. Each
 * test starts the app on the map and opens "Einstellungen" first.
 */
package fendelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.GuiLayer;
import fendelor.testing.J2meTestRunner;
import fendelor.util.PropertyManagerMe;
import fendelor.plugins.PluginHost;

/** "Einstellungen" of the main menu: the groups, their fields and what a change leads to. */
@RunWith(J2meTestRunner.class)
public class SettingsTest {
	static TextField field(View v, String label) {
		// The label must match exactly. The search is depth-first and returns the first field
		// found, or null when no field has the label.
		if (v instanceof TextField && label.equals(((TextField) v).getLabel())) {
			return (TextField) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextField f = field(((ViewGroup) v).getChildAt(i), label);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Presses the Menu key and picks the entry, as a person would. */
	static void option(NavBrowser app, String text) {
		// A fresh RoboMenu is filled by onPrepareOptionsMenu, so it holds the entries the activity
		// offers in its current state.
		Menu menu = new RoboMenu(app);
		app.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// Titles are CharSequences, hence contentEquals. The first entry with the title is
			// selected, and the method returns after a wait.
			if (text.contentEquals(menu.getItem(i).getTitle())) {
				app.onOptionsItemSelected(menu.getItem(i));
				Host.run(1000);
				return;
			}
		}
		// Reached only when no entry matched. The test fails with the text that was asked for.
		throw new AssertionError("no option " + text);
	}

	@Test
	public void aChangedFieldKeepsItsValueOverARestart() throws Exception {
		ActivityController<NavBrowser> app = Host.startToMap();
		PluginHost.menu("Einstellungen");
		Host.click(app.get(), "Track");
		Host.type(app.get(), "Trackpunkt alle XX Meter", "45");
		Host.click(app.get(), "Zur\u00fcck");
		// The first activity goes through its whole end before a second one starts, so the value
		// read later has come through the stored settings.
		app.pause().stop().destroy();
		ActivityController<NavBrowser> second = Host.startToMap();
		PluginHost.menu("Einstellungen");
		Host.click(second.get(), "Track");
		assertEquals("45", field(Host.top(second.get()), "Trackpunkt alle XX Meter").getString());
	}

	@Test
	public void aChangeThatNeedsARestartOffersToExit() throws Exception {
		ActivityController<NavBrowser> app = Host.startToMap();
		PluginHost.menu("Einstellungen");
		Host.click(app.get(), "Track");
		Host.type(app.get(), "Spurl\u00e4nge in Punkten", "60");
		Host.click(app.get(), "Zur\u00fcck");
		// Leaving the settings with back is what brings up the restart notice checked below.
		PluginHost.back(app.get());
		String screen = Host.describe(app.get());
		assertTrue(screen, screen.contains("Diese \u00c4nderung erfordert einen Neustart!"));
		Host.click(app.get(), "Exit");
		Host.run(1000);
		assertTrue(app.get().isFinishing());
		// The new value is kept under the property key "auto track length" even though the app
		// exits.
		assertEquals("60", PropertyManagerMe.getInstance().getProperty("auto track length"));
	}

	@Test
	public void aProfileIsSavedAndLoaded() throws Exception {
		ActivityController<NavBrowser> app = Host.startToMap();
		PluginHost.menu("Einstellungen");
		option(app.get(), "Profil speichern");
		File profile = new File(Application.getInstance().getDirectory("app").substring("file://".length()), "profile.txt");
		// ISO8859_1 maps each byte to one char, so the edit and the write back keep every other
		// byte as it was.
		String text = new String(Files.readAllBytes(profile.toPath()), "ISO8859_1");
		assertTrue(text, text.contains("---properties---") && text.contains("\nrecord intervall meters=30\n"));

		// Only one value changes, from 30 to 55, so a successful load shows up as 55 in the
		// running settings.
		Files.write(profile.toPath(), text.replace("record intervall meters=30", "record intervall meters=55").getBytes("ISO8859_1"));
		Host.click(app.get(), "Zur\u00fcck");
		option(app.get(), "Profil laden");
		assertTrue(Host.describe(app.get()).contains("Profil erfolgreich geladen von:"));
		assertEquals("55", PropertyManagerMe.getInstance().getProperty("record intervall meters"));
	}
}
