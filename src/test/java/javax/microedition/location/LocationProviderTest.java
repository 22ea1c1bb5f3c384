/*
 * Checks that a LocationProvider fed by Android's location manager delivers a network fix while
 * GPS has none, marked as network-based. setUp builds a bare MIDlet Activity, calls
 * Display.getDisplay on it, and takes the shadow of the system LocationManager. listen attaches a
 * listener that keeps the last non-null location. The test enables only the network provider and
 * simulates one fix.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import fendelor.testing.J2meTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(J2meTestRunner.class)
public class LocationProviderTest {

	/**
	 * Its callbacks do nothing, so only the Activity it creates matters.
	 */
	public static class TestMidlet extends MIDlet {
		protected void createApp() {}
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
		public void run() {}
	}

	private ShadowLocationManager mLocationManager;
	/**
	 * The last non-null location given to the listener; null updates leave it unchanged.
	 */
	private Location mReceived;

	@Before
	public void setUp() {
		Display.getDisplay(Robolectric.buildActivity(TestMidlet.class).setup().get());
		mLocationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Attaches a listener as fendelor.location.LocationProviderInternal does. */
	private void listen() throws Exception {
		LocationProvider provider = LocationProvider.getInstance(new Criteria());
		// The arguments after the listener are an interval of 1 second and -1 for timeout and
		// maximum age, which the J2ME location API reads as provider defaults.
		provider.setLocationListener(new LocationListener() {
			public void locationUpdated(LocationProvider p, Location location) {
				if (location != null) mReceived = location;
			}

			public void providerStateChanged(LocationProvider p, int newState) {
			}
		}, 1, -1, -1);
		// Runs pending main-looper work so registration is done before any fix is simulated.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static android.location.Location fix(String provider) {
		android.location.Location fix = new android.location.Location(provider);
		fix.setLatitude(48.1176);
		fix.setLongitude(15.4936);
		fix.setAccuracy(5);
		// Stamped with the current time, as a live fix would be.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void networkFixIsUsedWhileGpsHasNoFix() throws Exception {
		// Only the network provider is enabled, so GPS has no fix.
		mLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		listen();
		mLocationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(mReceived.isValid());
		// The method must be network-based, matching the Android provider that produced the fix.
		assertEquals(Location.MTE_TYPE_NETWORKBASED, mReceived.getLocationMethod());
	}
}
