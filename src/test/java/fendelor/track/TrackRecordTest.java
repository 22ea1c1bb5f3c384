package fendelor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.plugins.PluginHost;

public class TrackRecordTest extends GpsRun {
	/** Fixes of the phone's GPS recorded by distance into tracks/<name>.trk; the recording goes on after a restart. */
	@Test
	public void fixesAreRecordedIntoTheNamedTrackAndGoOnAfterARestart() throws Exception {
		startWithMap();
		gps("Verbinden");
		PluginHost.trackMenu("Start Track");
		Host.click(mApp.get(), "Ok");
		Host.run(1000);
		fix(47.2950, 11.0050);
		fix(47.2946, 11.0050); // 44 m on
		fix(47.2945, 11.0050); // 11 m: under the 30 m of "record intervall meters"
		restart();
		firstFix(); // the phone reports its fix and satellites to the new run
		fix(47.2941, 11.0050);
		PluginHost.trackMenu("Stop Track");
		Host.run(1000);

		String[] files = new File(System.getProperty("navbrowser.storage"), "navbr/tracks").list();
		assertTrue(files[0].matches("\\d{8}_\\d{4}\\.trk")); // the default name from the date
		Track t = new Track(false, Application.getInstance().getDirectory("tracks") + files[0], true);
		assertEquals(5, t.getTrackPointCount()); // the new run's first fix is the phone's last one: 47.2945
		assertEquals(47.2946, t.getTrackPoint(1).getLatitude(), 1e-5);
		assertTrue(t.getTrackPoint(2).isNewSegmentSeparator());
		assertEquals(47.2941, t.getTrackPoint(4).getLatitude(), 1e-5);
	}

	private static void firstFix() {
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.simulateGnssStatusFirstFix(1000);
		GnssStatus.Builder sats = new GnssStatus.Builder();
		for (int i = 1; i <= 5; i++) {
			sats.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, 90, true, true, true, false, 0, false, 0);
		}
		gps.simulateGnssStatus(sats.build());
	}
}
