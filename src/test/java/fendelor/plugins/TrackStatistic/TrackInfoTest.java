package fendelor.plugins.TrackStatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.gui.LayerCanvas;
import fendelor.gui.WmList;
import fendelor.gui.WmMenuList;
import fendelor.gui.WmRenderObjectCollection;
import fendelor.plugins.PluginHost;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class TrackInfoTest extends GpsRun {
	/**
	 * "Track Info" of the track menu shows the opened track's length and ascent so far (at the GPS position) and
	 * in all, its duration, the recording's length and ascent; its "Höhenver." opens the altitude graph.
	 */
	@Test
	public void trackInfoShowsTheValuesOfTheOpenedAndTheRecordingTrackAndTheAltitudeGraph() throws Exception {
		startWithMap();
		// along the meridian 11.005 (WGS84 arcs): 444.9 m, 444.5 m, 556.0 m; with the heights 447.7 m, 445.5 m,
		// 561.7 m: 1454.9 m in all, 893.2 m to the third point; ascent 50 + 30 m; 2200 - 1000 s = 20 min
		PluginHost.put(new File(System.getProperty("navbrowser.storage")), "navbr/tracks/Tour.trk",
				"(47.2990,11.0050,600.0,1000)\n(47.2950,11.0050,650.0,1300)\n(47.2910,11.0050,680.0,1600)\n(47.2860,11.0050,600.0,2200)\n");
		PluginHost.trackMenu("Track \u00f6ffnen");
		Host.click(mApp.get(), "Tour.trk");
		waitUntil(() -> Application.getInstance().getTrack().getOpenedTrackApp() != null, 5000);
		Host.run(1000);
		gps("Verbinden");
		PluginHost.trackMenu("Start Track");
		Host.click(mApp.get(), "Ok");
		Host.run(1000);
		fix(47.2920, 11.0050);
		fix(47.2915, 11.0050);
		fix(47.2910, 11.0050); // 2 x 55.6 m on, at the third point of the track

		WmMenuList menu = gui().getMainMenu().getTrackMenuItem().getMenu();
		int idx = 0;
		while (!"Track Info".equals(menu.getString(idx))) {
			idx++;
		}
		menu.onItemSelected(true, menu.getChild(idx), idx);
		Host.runClock(2000); // the info list slides in, timed by the device's clock
		TrackInformationDialog dlg = (TrackInformationDialog) ((LayerCanvas) Host.current()).getTopLayer();
		Field f = TrackInformationDialog.class.getDeclaredField("mItems");
		f.setAccessible(true);
		WmRenderObjectCollection items = (WmRenderObjectCollection) f.get(dlg);
		String[] rows = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			if (items.getChild(i) instanceof TrackInfoItem) {
				rows[i] = ((TrackInfoItem) items.getChild(i)).mLabel + ": " + ((TrackInfoItem) items.getChild(i)).mValue;
			}
		}
		assertEquals("L\u00e4nge: 0.89 / 1.45km", rows[0]);
		assertEquals("H\u00f6henm.: 80 / 80m", rows[1]);
		assertTrue(rows[2], rows[2].matches("Dauer: 00:0\\d / 20:00")); // recording / opened
		assertEquals("H\u00f6henm.: 0.11km/0m", rows[3]); // the recording
		assertEquals("Geschw.: 0.00 km/h", rows[5]); // no live values on a touch screen

		// the right half of the bottom bar: "Höhenver."
		View v = (View) Host.current();
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() - 20, y = v.getHeight() - WmList.getBottomBarHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(1000);
		assertEquals("H\u00f6henverlauf", Host.current().getTitle());
	}
}
