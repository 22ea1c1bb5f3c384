package fendelor.gps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.LayerCanvas;
import fendelor.location.ILocation;
import fendelor.location.LocationProvider;
import fendelor.map.GuiLayer;
import fendelor.map.MapManagementDialog;
import fendelor.plugins.PluginHost;
import fendelor.poi.HandMadeMap;
import fendelor.testing.J2meTestRunner;

/**
 * A run of the app for the jobs on the map, GPS among them: started from its start, the "Gps" menu of the
 * main menu, ended at the end of the test.
 */
@RunWith(J2meTestRunner.class)
public abstract class GpsRun {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	protected ActivityController<NavBrowser> mApp;

	private ShadowLocationManager mLocations;

	@After
	public void end() {
		if (mApp != null) {
			mApp.pause().stop().destroy();
		}
		System.clearProperty("navbrowser.storage");
	}

	/** Ends the app with "Exit" of the main menu and starts it again. */
	protected void restart() {
		PluginHost.menu("Exit");
		Host.run(1000);
		mApp.pause().stop().destroy();
		mApp = Host.startToMap();
	}

	/** Opens "Gps" in the main menu and clicks the entry. */
	protected void gps(String entry) {
		PluginHost.menu("Gps");
		Host.click(mApp.get(), entry);
	}

	/** Runs the app until the condition holds, at most ms milliseconds. */
	protected static boolean waitUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.run(50);
		}
		return condition.getAsBoolean();
	}

	protected static GuiLayer gui() {
		return (GuiLayer) Application.getInstance().getGui();
	}

	/** The GPS position the map screen shows (the satellite display), null without a fix. */
	protected static ILocation shownFix() {
		return gui().mInfoPane.getSatelliteLocation();
	}

	protected static int gpsState() {
		return LocationProvider.This.getState();
	}

	/**
	 * A device without network whose maps/ holds the atlas "T" of one map, 512 px over 47.30/11.00 to
	 * 47.28/11.02 in tiles of 256 px; the app is started and the map opened through "Karten".
	 */
	protected void startWithMap() throws Exception {
		HandMadeMap.offline(mTmp.newFolder("storage"));
		mApp = Host.startToMap();
		PluginHost.menu("Karten");
		waitUntil(() -> Host.current() instanceof MapManagementDialog && ((MapManagementDialog) Host.current()).size() > 0, 20000);
		Host.click(mApp.get(), "T");
		Host.waitFor(LayerCanvas.class, 20000);
		Host.run(1000);
	}

	/** A second after the last one, the phone's GPS has a fix from 5 satellites at lat/lon, 647 m high. */
	protected void fix(double lat, double lon) {
		if (mLocations == null) {
			mLocations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
			mLocations.simulateGnssStatusFirstFix(1000);
			GnssStatus.Builder sats = new GnssStatus.Builder();
			for (int i = 1; i <= 5; i++) {
				sats.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, 90, true, true, true, false, 0, false, 0);
			}
			mLocations.simulateGnssStatus(sats.build());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(647);
		l.setAccuracy(8);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		mLocations.simulateLocation(l);
		Host.run(1200);
	}
}
