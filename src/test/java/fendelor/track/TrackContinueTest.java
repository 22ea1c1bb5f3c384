/*
 * Checks that continuing a saved track appends new GPS fixes after its stored points, in a new
 * segment. The test writes a two-point track file into the storage directory, connects the GPS,
 * picks the file through "Track fortsetzen" and feeds one fix. It then stops the recording and
 * reads the file back from disk to check the order of the points.
 */
package fendelor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.plugins.PluginHost;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class TrackContinueTest extends GpsRun {
	/** "Track fortsetzen": the fixes are recorded into the saved track picked, after its points, in a new segment. */
	@Test
	public void fixesGoOnInANewSegmentOfTheSavedTrack() throws Exception {
		startWithMap();
		File root = new File(System.getProperty("navbrowser.storage"));
		// The two saved points, at latitudes 47.2990 and 47.2980, become indices 0 and 1 of the
		// reloaded track.
		PluginHost.put(root, "navbr/tracks/Alt.trk", "(47.2990,11.0010,600.0,1000)\n(47.2980,11.0010,610.0,1060)\n");
		gps("Verbinden");
		PluginHost.trackMenu("Track fortsetzen");
		Host.click(mApp.get(), "Alt.trk");
		// Gives the app time to open the picked file as its recording track before the test asks
		// for it.
		Host.run(1000);
		Track t = Application.getInstance().getTrack().getRecordingTrackApp();
		assertTrue(t.getName().endsWith("/tracks/Alt.trk"));
		fix(47.2950, 11.0050);
		PluginHost.trackMenu("Stop Track");
		Host.run(1000);
		assertSame(null, Application.getInstance().getTrack().getRecordingTrackApp());

		// A fresh Track read from the file checks what reached the disk, not the object that
		// recorded: 2 saved points, 1 separator and 1 fix make 4.
		t = new Track(false, t.getName(), true);
		assertEquals(4, t.getTrackPointCount());
		assertEquals(47.2980, t.getTrackPoint(1).getLatitude(), 1e-5);
		assertTrue(t.getTrackPoint(2).isNewSegmentSeparator());
		assertEquals(47.2950, t.getTrackPoint(3).getLatitude(), 1e-5);
	}
}
