package fendelor.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.map.GuiLayer;
import fendelor.map.PerspectiveTest;
import fendelor.statistic.gui.renderitems.RenderItem;
import fendelor.statistic.helper.Position;
import fendelor.statistic.values.StatisticValueDistanceStart;
import fendelor.statistic.values.StatisticValueTime;

/** The cockpit's start/stop button with the phone's GPS connected: values from the fixes that come in. */
public class StatisticCockpitGpsTest extends GpsRun {
	/** A finger on the cockpit's start/stop button (left in its row of buttons). */
	static void startStop() throws Exception {
		Field f = GuiLayer.class.getDeclaredField("mStatisticOverlay");
		f.setAccessible(true);
		Object overlay = f.get(gui());
		f = overlay.getClass().getSuperclass().getDeclaredField("mControlButtons");
		f.setAccessible(true);
		Position p = ((RenderItem) f.get(overlay)).getFrame();
		int x = p.mStart_XPosition + 14, y = (p.mStart_YPosition + p.mEnd_YPosition - 5) / 2;
		PerspectiveTest.touch(x, y);
	}

	@Test
	public void startedProviderTakesItsValuesFromTheFixes() throws Exception {
		new StatisticCockpitTest().freshProvider();
		startWithMap();
		gps("Verbinden");
		PerspectiveTest.tap(GuiLayer.mHotStat);
		startStop();
		assertTrue(StatisticProvider.getInstance().isStarted());
		for (int i = 0; i < 6; i++) {
			fix(47.29 + i * 0.0001, 11.01);
		}
		String walked = StatisticCockpitTest.shown(StatisticValueDistanceStart.KEY);
		assertTrue(walked, Float.parseFloat(walked) > 0);
		// the clock of the device: the five seconds between the first and the last fix, and the host's delays
		String time = StatisticCockpitTest.shown(StatisticValueTime.KEY);
		assertTrue(time, time.matches("00:(0[5-9]|1[0-9])"));

		// stopped, the values stay as they are while fixes come in
		startStop();
		assertFalse(StatisticProvider.getInstance().isStarted());
		fix(47.2915, 11.01);
		assertEquals(walked, StatisticCockpitTest.shown(StatisticValueDistanceStart.KEY));

		// started again, it asks before it resets the values; "Nein" keeps them
		startStop();
		String screen = Host.describe(mApp.get());
		assertTrue(screen, screen.contains("Wollen sie wirklich die aktuellen Statistikwerte zur\u00fccksetzen?"));
		Host.click(mApp.get(), "Nein");
		assertTrue(StatisticProvider.getInstance().isStarted());
		assertEquals(walked, StatisticCockpitTest.shown(StatisticValueDistanceStart.KEY));
	}
}
