package fendelor.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.gui.GuiMaster;

/** The hot "3D" button of the map screen on a device that can't show the 3D map: the map is drawn in perspective. */
public class PerspectiveTest extends GpsRun {
	/**
	 * A person's taps on a hot menu button of the map: the first, on the bar's handle at the right end, shows the
	 * bar; the second presses the button.
	 */
	public static void tap(MenuBarItem item) {
		int y = (item.mClickRegion.mTopLeftY + item.mClickRegion.mBottomRightY) / 2;
		if (!((GuiLayer) Application.getInstance().getGui()).mHotMenu.isEnabled()) {
			touch(((View) Host.current()).getWidth() - 4, y);
		}
		touch((item.mClickRegion.mTopLeftX + item.mClickRegion.mBottomRightX) / 2, y);
	}

	public static void touch(int x, int y) {
		View map = (View) Host.current();
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(1000);
	}

	@Test
	public void threeDButtonDrawsTheMapInPerspectiveAndBack() throws Exception {
		startWithMap();
		assertFalse(PhoneInfo.getPhone().PropertyCanUse3D);

		tap(GuiLayer.mHot3D);
		// the 2D map, drawn in perspective
		assertTrue(GuiMaster.PERSPECTIVE_VIEW);
		assertTrue(GuiLayer.mHot3D.isAlive());

		tap(GuiLayer.mHot3D);
		assertFalse(GuiMaster.PERSPECTIVE_VIEW);
	}
}
