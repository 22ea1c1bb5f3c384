package fendelor.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import fendelor.util.Executor;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderInternalTest {

	public static class TestMidlet extends MIDlet {
		protected void createApp() {}
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
		public void run() {}
	}

	@Test
	public void internalGpsFixReachesTheAppWithItsSatellites() throws Exception {
		Display.getDisplay(Robolectric.buildActivity(TestMidlet.class).setup().get());
		Executor.initStatic();
		final ILocation[] received = new ILocation[1];
		LocationProvider provider = LocationProvider.getInstance(LocationProvider.JSR179);
		provider.addLocationListener(new ILocationListener() {
			public void locationUpdated(LocationProvider p, ILocation l) {
				if (l != null) received[0] = l;
			}

			public int getPriority() {
				return 0;
			}
		});
		provider.start(1);
		shadowOf(Looper.getMainLooper()).idle();

		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		lm.simulateGnssStatusFirstFix(1000);
		lm.simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 40, 45, 90, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 38, 30, 180, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 12, 10, 270, false, false, false, false, 0, false, 0)
				.build());
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1176);
		fix.setLongitude(15.4936);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		lm.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The fix is handed on by the provider's executor thread.
		for (int i = 0; i < 50 && received[0] == null; i++) Thread.sleep(100);

		assertEquals(48.1176, received[0].getLocation().getLatitude(), 1e-4);
		assertEquals(2, received[0].getSatelliteCount());
		provider.stop();
	}
}
