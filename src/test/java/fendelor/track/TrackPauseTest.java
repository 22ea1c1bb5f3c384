/*
 * Checks two things in one run with the GPS connected. The "Spur zurücksetzen" command from the
 * settings' command list must empty the trail the map draws. The hot track button on the map must
 * pause a recording and then resume it. The trail and the button sit in private fields of
 * MapLayer2DBase and GuiLayer, which field() opens by reflection. After the recording, the one
 * file in navbr/tracks is read back to check that the paused fix is missing and that a separator
 * stands where the recording resumed.
 */
package fendelor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.gui.LayerCanvas;
import fendelor.map.GuiLayer;
import fendelor.map.MapLayer2DBase;
import fendelor.map.MenuBarItem;
import fendelor.map.PerspectiveTest;
import fendelor.map.TrackDrawingPane;
import fendelor.plugins.PluginHost;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class TrackPauseTest extends GpsRun {
	/**
	 * "Spur zurücksetzen" (Settings -> Befehle/Tasten) empties the trail; the hot TRACK button pauses the
	 * recording (fixes are left out) and resumes it in a new segment.
	 */
	@Test
	public void resetEmptiesTheTrailAndTheHotButtonPausesAndResumesInANewSegment() throws Exception {
		startWithMap();
		gps("Verbinden");
		fix(47.2950, 11.0050);
		fix(47.2946, 11.0050);
		fix(47.2942, 11.0050);
		// No track has been started yet, but the trail already holds all three fixes.
		assertEquals(3, trail().getTrackPointCount());
		PluginHost.menu("Einstellungen");
		PluginHost.command(mApp.get(), "Befehle/Tasten");
		List commands = (List) Host.current();
		int row = 0;
		// Rows are matched by prefix, because a row may show more text after the command's name.
		while (!commands.getString(row).startsWith("Spur zur\u00fccksetzen")) {
			row++;
		}
		PluginHost.longClick(mApp.get(), row); // runs the row's command
		Host.run(1000);
		assertEquals(0, trail().getTrackPointCount());
		Host.runClock(4500); // the notice goes after 4 s; then "Zur\u00fcck" of the list under it
		((AlertDialog) Host.current().getView()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Leaves the settings. The wait for the map canvas makes sure the map is current again
		// before the track menu is used.
		PluginHost.back(mApp.get());
		Host.waitFor(LayerCanvas.class, 5000);

		PluginHost.trackMenu("Start Track");
		Host.click(mApp.get(), "Ok");
		Host.run(1000);
		fix(47.2938, 11.0050);
		// mHotTrack is static, so it is read with a null instance.
		MenuBarItem hot = (MenuBarItem) field(GuiLayer.class, "mHotTrack").get(null);
		PerspectiveTest.tap(hot); // pause
		fix(47.2934, 11.0050); // not recorded
		PerspectiveTest.tap(hot); // resume
		fix(47.2930, 11.0050);
		PluginHost.trackMenu("Stop Track");
		Host.run(1000);

		// The recording is the only file in the directory, so files[0] is the recording.
		String[] files = new File(System.getProperty("navbrowser.storage"), "navbr/tracks").list();
		Track t = new Track(false, Application.getInstance().getDirectory("tracks") + files[0], true);
		// The three points are the fix at 47.2938, the separator and the fix at 47.2930; the fix
		// at 47.2934, sent while paused, is left out.
		assertEquals(3, t.getTrackPointCount());
		assertEquals(47.2938, t.getTrackPoint(0).getLatitude(), 1e-5);
		assertTrue(t.getTrackPoint(1).isNewSegmentSeparator());
		assertEquals(47.2930, t.getTrackPoint(2).getLatitude(), 1e-5);
	}

	/** The trail the map shows. */
	private static Track trail() throws Exception {
		// mTrackDisplay is an instance field, so it is read from the application's map.
		return ((TrackDrawingPane) field(MapLayer2DBase.class, "mTrackDisplay").get(Application.getInstance().getMap())).getTrack();
	}

	/**
	 * getDeclaredField finds only fields declared on c itself, not inherited ones; setAccessible
	 * lets private fields be read.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
