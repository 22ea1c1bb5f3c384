package fendelor.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.gui.LayerCanvas;
import fendelor.map.GuiLayer;
import fendelor.map.PerspectiveTest;
import fendelor.plugins.PluginHost;
import fendelor.statistic.gui.StatisticProperty;
import fendelor.statistic.gui.renderitems.RenderItem;
import fendelor.statistic.gui.renderitems.StatisticValueSlot;
import fendelor.statistic.helper.Position;

/** "Statistik-Werte", the settings button of the statistics cockpit: the values ticked there are the ones shown. */
public class StatisticValuesTest extends GpsRun {
	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The names of the values in the cells of the cockpit's pages. */
	private static List<String> shownValues() throws Exception {
		Object overlay = field(Application.getInstance().getGui(), GuiLayer.class, "mStatisticOverlay");
		Object img = field(overlay, overlay.getClass().getSuperclass(), "mStatisticItem");
		List<String> names = new ArrayList<String>();
		for (StatisticValueSlot s : (StatisticValueSlot[]) field(img, img.getClass(), "mSlots")) {
			names.add(s.getStatisticValue().getName());
		}
		return names;
	}

	/** The texts of the ticked boxes on the screen, top to bottom. */
	private static List<String> ticked(View v) {
		List<String> names = new ArrayList<String>();
		if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
			names.add(((CheckBox) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			names.addAll(ticked(((ViewGroup) v).getChildAt(i)));
		}
		return names;
	}

	@Test
	public void valuesTickedInStatistikWerteAreTheOnesShown() throws Exception {
		new StatisticCockpitTest().freshProvider();
		startWithMap();
		PerspectiveTest.tap(GuiLayer.mHotStat);

		// a finger on the settings button, at the right end of the cockpit's row of buttons
		Object overlay = field(Application.getInstance().getGui(), GuiLayer.class, "mStatisticOverlay");
		Position p = ((RenderItem) field(overlay, overlay.getClass().getSuperclass(), "mControlButtons")).getFrame();
		int x = p.mEnd_XPosition - 14, y = (p.mStart_YPosition + p.mEnd_YPosition - 5) / 2;
		View map = (View) Host.current();
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(Host.waitFor(StatisticProperty.class, 3000) != null);
		assertEquals("Statistik-Werte", Host.current().getTitle());

		// the form ticks what the cockpit shows (no track open: no distance to the end or total distance)
		assertEquals(shownValues(), ticked(Host.top(mApp.get())));
		Host.click(mApp.get(), "H\u00f6he (m)");
		Host.click(mApp.get(), "Kalorien (kcal)");
		List<String> ticked = ticked(Host.top(mApp.get()));
		assertEquals(ticked.toString(), 11, ticked.size());
		assertTrue(ticked.toString(), !ticked.contains("H\u00f6he (m)") && !ticked.contains("Kalorien (kcal)"));
		PluginHost.back(mApp.get());
		assertTrue(Host.waitFor(LayerCanvas.class, 3000) != null);

		assertEquals(ticked, shownValues());
	}
}
