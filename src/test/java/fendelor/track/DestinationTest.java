package fendelor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.map.MapComponentAdapter;
import fendelor.plugins.PluginHost;
import fendelor.map.MapLayer2DBase;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DestinationTest extends GpsRun {
	/**
	 * "Zielpunkt setzen" makes the map centre the destination: a one-point track "Zielpunkt"; moved away from it,
	 * the map shows the air line from the cross to it and the distance. "Zielpunkt löschen" takes both away.
	 */
	@Test
	public void theDestinationIsShownWithItsAirLineUntilItIsDeleted() throws Exception {
		startWithMap();
		PluginHost.menu(gui().getMainMenu().getWpMenuItem().getMenu(), "Zielpunkt setzen");
		Track t = Application.getInstance().getTrack().getOpenedTrackApp();
		assertTrue(t.isSinglePoint());
		assertEquals("Zielpunkt", t.getWayPoint(0).getMetaInfoText());
		assertEquals(47.29, t.getWayPoint(0).getLatitude(), 1e-4);
		assertEquals(11.01, t.getWayPoint(0).getLongitude(), 1e-4);

		View v = (View) Host.current();
		int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
		drag(cx, cy, cx - 100, cy - 80);
		// halfway between the cross in the middle and the destination
		int[] xy = MapComponentAdapter.mDesc.toXyPoint(t.getWayPoint(0));
		int x = (cx + xy[0] - MapComponentAdapter.getXAnchor()) / 2;
		int y = (cy + xy[1] - MapComponentAdapter.getYAnchor()) / 2;
		assertFalse(mapGreen(pixel(x, y)));
		assertTrue(gui().getInfoPaneText(1)[0].startsWith("Zielpunkt in 0.")); // some 300 m

		PluginHost.menu(gui().getMainMenu().getWpMenuItem().getMenu(), "Zielpunkt l\u00f6schen");
		assertNull(Application.getInstance().getTrack().getOpenedTrackApp());
		assertTrue(mapGreen(pixel(x, y)));
		assertNull(gui().getInfoPaneText(1));
		PluginHost.menu(gui().getMainMenu().getWpMenuItem().getMenu(), "Zielpunkt setzen"); // offered again
	}

	/** A finger moves the map and rests before it lifts, so that the map does not fling on. */
	private static void drag(int x0, int y0, int x1, int y1) {
		View v = (View) Host.current();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 13; i++) {
			int j = Math.min(i, 10);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * j / 10, y0 + (y1 - y0) * j / 10, 0));
			Host.run(50);
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x1, y1, 0));
		Host.run(1000);
	}

	/** The colour of the map's tiles, 0x20a020 (JPEG: give or take a little). */
	private static boolean mapGreen(int c) {
		return Math.abs((c >> 16 & 0xff) - 0x20) < 8 && Math.abs((c >> 8 & 0xff) - 0xa0) < 8 && Math.abs((c & 0xff) - 0x20) < 8;
	}

	/** The colour the screen shows at x/y of the map view. */
	private int pixel(int x, int y) {
		View p = (View) ((MapLayer2DBase) mApp.get().getMap()).getNativeLayer();
		int[] w = new int[2];
		p.getLocationInWindow(w);
		return Host.screen(mApp.get()).getPixel(w[0] + x, w[1] + y);
	}
}
