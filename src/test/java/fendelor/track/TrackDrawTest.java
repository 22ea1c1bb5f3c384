package fendelor.track;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.map.MapComponentAdapter;
import fendelor.map.PerspectiveTest;
import fendelor.plugins.PluginHost;

public class TrackDrawTest extends GpsRun {
	private int mCx, mCy;

	/**
	 * "Track zeichnen": the track starts at the map centre; taps add points, a tap on a point selects it and
	 * the next tap moves it there, FIRE on the centre point selects it and a second FIRE deletes it;
	 * "Speichern" writes the points where they were tapped; "Edit Track" goes on with the saved track.
	 */
	@Test
	public void pointsTappedOnTheMapAreSavedWhereTheyWereTapped() throws Exception {
		startWithMap();
		PluginHost.trackMenu("Track zeichnen");
		Host.type(mApp.get(), "Name", "Runde");
		Host.click(mApp.get(), "Ok");
		Host.run(1000);
		View v = (View) Host.current();
		mCx = v.getWidth() / 2;
		mCy = v.getHeight() / 2;
		PerspectiveTest.touch(mCx, mCy + 150); // closes the menu the entry was picked from
		PerspectiveTest.touch(mCx - 100, mCy + 50);
		PerspectiveTest.touch(mCx - 100, mCy - 50);
		PerspectiveTest.touch(mCx - 100, mCy + 50); // selects the first point
		PerspectiveTest.touch(mCx + 60, mCy + 80); // and moves it here
		PluginHost.press(mApp.get(), KeyEvent.KEYCODE_DPAD_CENTER); // selects the start point in the centre
		PluginHost.press(mApp.get(), KeyEvent.KEYCODE_DPAD_CENTER); // and deletes it
		PluginHost.menu("Speichern");
		Host.run(1500);

		Track t = new Track(false, Application.getInstance().getDirectory("tracks") + "Runde.trk", true);
		assertEquals(2, t.getTrackPointCount());
		assertAt(t.getTrackPoint(0), mCx + 60, mCy + 80);
		assertAt(t.getTrackPoint(1), mCx - 100, mCy - 50);

		// the drawn track stays open: "Edit Track" adds to it and saves it again
		PluginHost.trackMenu("Edit Track");
		PerspectiveTest.touch(mCx, mCy + 150); // closes the menu
		PerspectiveTest.touch(mCx + 100, mCy - 100);
		PluginHost.menu("Speichern");
		Host.run(1500);
		t = new Track(false, Application.getInstance().getDirectory("tracks") + "Runde.trk", true);
		assertEquals(3, t.getTrackPointCount());
		assertAt(t.getTrackPoint(2), mCx + 100, mCy - 100);
		PluginHost.trackMenu("Schlie\u00dfe Track"); // no track left open for the next test
	}

	/** The saved point lies on the map where it was tapped on the screen (the map has not moved). */
	private static void assertAt(TrackPoint p, int x, int y) {
		int[] xy = MapComponentAdapter.mDesc.toXyPoint(p);
		assertEquals(x, xy[0] - MapComponentAdapter.getXAnchor(), 2);
		assertEquals(y, xy[1] - MapComponentAdapter.getYAnchor(), 2);
	}
}
