package fendelor.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.map.GuiLayer;
import fendelor.map.PerspectiveTest;
import fendelor.plugins.PluginHost;
import fendelor.statistic.values.StatisticValueAltitudeGain;
import fendelor.statistic.values.StatisticValueAltitudeMax;
import fendelor.statistic.values.StatisticValueAltitudeMin;
import fendelor.statistic.values.StatisticValueDistanceTotal;
import fendelor.statistic.values.StatisticValueTime;

/** The statistics cockpit, reached through the hot "stat" button of the map screen. */
public class StatisticCockpitTest extends GpsRun {
	/**
	 * Robolectric keeps the classes of earlier tests loaded: the provider of an earlier run (started, with its
	 * values) is dropped, as a new process of the app starts without it.
	 */
	@Before
	public void freshProvider() throws Exception {
		java.lang.reflect.Field f = StatisticProvider.class.getDeclaredField("mMe");
		f.setAccessible(true);
		f.set(null, null);
	}

	static String shown(int key) {
		return StatisticProvider.getInstance().getStatistcValue(key).getFromatedValue();
	}

	@Test
	public void cockpitShowsTheValuesOfTheOpenedTrack() throws Exception {
		startWithMap();
		File tracks = new File(Application.getInstance().getDirectory("tracks").substring("file://".length()));
		tracks.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(tracks, "walk.gpx"));
		out.write(("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg>"
				+ "<trkpt lat=\"47.290\" lon=\"11.010\"><ele>800</ele><time>2020-05-01T10:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"47.291\" lon=\"11.010\"><ele>820</ele><time>2020-05-01T10:02:00Z</time></trkpt>"
				+ "<trkpt lat=\"47.292\" lon=\"11.010\"><ele>860</ele><time>2020-05-01T10:05:00Z</time></trkpt>"
				+ "</trkseg></trk></gpx>").getBytes("UTF-8"));
		out.close();
		PluginHost.trackMenu("Track \u00f6ffnen");
		Host.click(mApp.get(), "walk.gpx");
		Host.run(3000);
		assertTrue(Application.getInstance().getTrack().getOpenedTrackApp() != null);

		PerspectiveTest.tap(GuiLayer.mHotStat);
		assertTrue(GuiLayer.mHotStat.isAlive());
		assertEquals("860", shown(StatisticValueAltitudeMax.KEY));
		assertEquals("800", shown(StatisticValueAltitudeMin.KEY));
		assertEquals("60", shown(StatisticValueAltitudeGain.KEY));
		assertEquals("05:00", shown(StatisticValueTime.KEY));
		// the track's length in km: 3 points 111 m apart, climbing 60 m
		assertEquals("0.23", shown(StatisticValueDistanceTotal.KEY));
	}
}
