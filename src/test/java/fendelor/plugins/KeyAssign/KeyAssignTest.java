/*
 * Checks that a key assigned in the KeyAssign settings runs its command on the map. With a
 * hand-made map open, the test finds the Zoom(+) row in "Befehle/Tasten" and runs it once by a
 * long press. It then assigns the key 9 to that row. The change is checked in the row text, in the
 * plugin's properties.ini and by pressing 9 on the map, which zooms again.
 */
package fendelor.plugins.KeyAssign;

import static fendelor.plugins.PluginHost.back;
import static fendelor.plugins.PluginHost.command;
import static fendelor.plugins.PluginHost.longClick;
import static fendelor.plugins.PluginHost.menu;
import static fendelor.plugins.PluginHost.press;
import static fendelor.plugins.PluginHost.openTestMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.IMapLayer;
import fendelor.poi.HandMadeMap;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class KeyAssignTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private ActivityController<NavBrowser> mApp;

	/** The app ends as on a device, which resets its static state for the next test. */
	@After
	public void end() {
		if (mApp != null) {
			mApp.pause().stop().destroy();
			Host.run(500);
		}
		System.clearProperty("navbrowser.storage");
	}

	@Test
	public void aKeyAssignedInTheSettingsZoomsTheMap() throws Exception {
		File storage = mTmp.getRoot();
		System.setProperty("navbrowser.storage", storage.getAbsolutePath());
		HandMadeMap.write(storage);
		mApp = Host.startToMap();
		openTestMap(mApp.get());
		// The map must be open, since the zoom is measured through its scale.
		IMapLayer map = (IMapLayer) Application.getInstance().getMap();
		assertTrue(map.isOpen());

		// Settings -> "Befehle/Tasten": give "Zoom(+)" the key 9 instead of its default 5
		menu("Einstellungen");
		command(mApp.get(), "Befehle/Tasten");
		List commands = (List) Host.current();
		assertEquals("Befehle/Tasten", commands.getTitle());
		// The row whose text starts with "Zoom(+)" is kept; its text later shows the assigned key.
		int zoomIn = -1;
		for (int i = 0; i < commands.size(); i++) {
			if (commands.getString(i).startsWith("Zoom(+)")) {
				zoomIn = i;
			}
		}
		// a long press runs the command of the row held
		longClick(mApp.get(), zoomIn);
		Host.runClock(4500); // the notice of the command goes after 4 s
		// After the long press the scale is 2; pressing 9 later brings it to 4, so the new key
		// zooms in.
		assertEquals(2, map.getScale());
		command(mApp.get(), "Taste zuweisen");
		press(mApp.get(), KeyEvent.KEYCODE_9);
		assertEquals("Zoom(+) => '9'", commands.getString(zoomIn));
		String ini = new String(Files.readAllBytes(new File(storage, "navbr/KeyAssign/properties.ini").toPath()), "ISO8859_1");
		// Keys are stored by character code, 57 for '9' and 53 for '5': the assigned key appears,
		// and the default no longer does.
		assertTrue(ini, ini.contains("57=1") && !ini.contains("53=1"));
		// Two Backs leave the key list and then the settings, back to the map.
		back(mApp.get());
		back(mApp.get());

		press(mApp.get(), KeyEvent.KEYCODE_9);
		assertEquals(4, map.getScale());
	}
}
