/*
 * Tests that a phone GPS source drives the map, persists across restarts and reports fixes near
 * the zero meridian, using the connection commands, simulated fixes and waits that GpsRun
 * provides. After "Verbinden" each test waits for the GPS to come up before sending fixes, because
 * a fix sent earlier may not reach the map. The connection is a stored setting: a restart brings
 * it back, and only "Trennen" clears it.
 */
package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.location.Coordinate;
import fendelor.location.LocationProvider;
import fendelor.util.PropertyManagerMe;

public class InternalGpsTest extends GpsRun {
	@Test
	public void connectedPhoneGpsMovesTheMapAndShowsItsData() throws Exception {
		startWithMap();
		gps("Verbinden");
		// Waits up to 5 s because the connection comes up asynchronously; a fix sent before the
		// satellite icon is on could be lost.
		assertTrue(waitUntil(() -> gui().isSatelliteEnabled(), 5000));
		fix(47.2950, 11.0150);
		assertTrue(Application.getInstance().getMap().isReticleEnabled());
		assertEquals(47.2950, Application.getInstance().getMap().getLocation().getLatitude(), 1e-4);
		// A second fix checks that the map keeps following; it does not stay at the first
		// position.
		fix(47.2850, 11.0050);
		Coordinate on = Application.getInstance().getMap().getLocation();
		assertEquals(47.2850, on.getLatitude(), 1e-4);
		assertEquals(11.0050, on.getLongitude(), 1e-4);
		assertEquals(47.2850, shownFix().getLocation().getLatitude(), 1e-5);
		assertEquals(5, shownFix().getSatelliteCount());

		gps("Zeige GPS Daten");
		fix(47.2900, 11.0100);
		String screen = Host.describe(mApp.get()).replaceAll("\\s", "");
		// 47.29° shown in degrees, minutes and seconds is 47°, 0.29×60 = 17.4', 0.4×60 = 24";
		// whitespace is stripped first so the label layout does not matter.
		assertTrue(screen, screen.contains("Breite47:17:24"));
		assertTrue(screen, screen.contains("H\u00f6he600.0m")); // 647 m with the default correction of -47 m
		assertTrue(screen, screen.contains("Sat.5"));
		assertTrue(screen, screen.contains("Pr\u00e4zision8.0m"));
	}

	@Test
	public void aConnectionComesBackAtTheNextStartUntilDisconnected() throws Exception {
		mApp = Host.startToMap();
		gps("Verbinden");
		restart();
		// No new "Verbinden" is sent after the restart; leaving OUT_OF_SERVICE shows that the
		// stored connection was restored.
		assertTrue(waitUntil(() -> gpsState() != LocationProvider.OUT_OF_SERVICE, 5000));
		fix(47.2692, 11.4041);
		assertEquals(47.2692, shownFix().getLocation().getLatitude(), 1e-5);

		gps("Trennen");
		assertTrue(waitUntil(() -> gpsState() == LocationProvider.OUT_OF_SERVICE, 5000));
		assertNull(shownFix());
		restart();
		// Checked right after the restart with no wait, since nothing should start the GPS again.
		assertEquals(LocationProvider.OUT_OF_SERVICE, gpsState());
		assertFalse(PropertyManagerMe.getInstance().getPropertyBool("gps connected"));
	}

	@Test
	public void aFixOnTheZeroMeridianIsShown() throws Exception {
		mApp = Host.startToMap();
		gps("Verbinden");
		assertTrue(waitUntil(() -> gpsState() != LocationProvider.OUT_OF_SERVICE, 5000));
		// A longitude just west of 0 is negative and close to zero, and it must still reach the
		// shown fix with its sign.
		fix(51.4779, -0.0015); // Greenwich
		assertNotNull(shownFix());
		assertEquals(-0.0015, shownFix().getLocation().getLongitude(), 1e-5);
	}
}
