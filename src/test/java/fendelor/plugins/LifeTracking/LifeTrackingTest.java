/*
 * Checks that live tracking, switched on under Settings -> Live Tracking, posts GPS fixes to a
 * stub server standing in for the live address. Only some fixes are sent, depending on elapsed
 * time and distance from the last sent fix. end() assumes the test got as far as starting both the
 * server and the app, since it does not check the fields for null.
 */
package fendelor.plugins.LifeTracking;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.WmMenuList;
import fendelor.location.Coordinate;
import fendelor.map.GuiLayer;
import fendelor.nms.NmsReceiveTest;
import fendelor.stubs.NmsRoute;
import fendelor.stubs.StubServer;
import fendelor.testing.J2meTestRunner;
import fendelor.plugins.PluginHost;

@RunWith(J2meTestRunner.class)
public class LifeTrackingTest {
	private ActivityController<NavBrowser> mApp;
	private StubServer mServer;

	@After
	public void end() throws Exception {
		mApp.pause().stop().destroy();
		mServer.stop();
		System.clearProperty("navbrowser.server");
	}

	@Test
	public void switchedOnItPostsGpsPositionsToTheLiveAddressByTimeAndDistance() throws Exception {
		NmsRoute live = new NmsRoute();
		// A single route on "/" catches every request, and the "path" entry then tells which
		// address was hit.
		mServer = new StubServer(new File("target")).route("/", live).start(0);
		System.setProperty("navbrowser.server", mServer.address());
		mApp = Host.startToMap();
		NavBrowser app = mApp.get();
		PluginHost.menu("Einstellungen");
		Host.scrollTo(app, "Live Tracking");
		Host.click(app, "Live Tracking");
		Host.choose(app, "live track", "Ein");
		Host.click(app, "Zur\u00fcck");
		// Back key down and up on the top screen leave the settings, as PluginHost.back does, but
		// with only 500 ms of looper time after it.
		Host.top(app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.top(app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.run(500);
		PluginHost.menu("Gps");
		Host.click(app, "Verbinden");

		// Fixes go straight into the app's GPS input through NmsReceiveTest.fix, with no real
		// receiver.
		NmsReceiveTest.fix(48.2085, 16.3731);
		NmsReceiveTest.fix(48.2086, 16.3731); // 11 m on, within 20 s: not sent
		// 0.0007 degrees of latitude at about 111.2 km per degree gives 77.8 m, where the second
		// fix's 0.0001 degrees gives 11 m.
		NmsReceiveTest.fix(48.2092, 16.3731); // 78 m from the last sent: sent at once, with this fix

		List<Map<String, String>> got = live.received();
		// Only the first and third fixes are posted, so two requests.
		assertEquals(2, got.size());
		assertEquals("/tracking/live.jsp", got.get(0).get("path"));
		assertEquals("2", got.get(0).get("t"));
		assertEquals("Hello, here I am!", got.get(0).get("msg"));
		// Positions are compared through Coordinate.toString(3), so the expected text uses the
		// app's own formatting rather than a hand-written string.
		assertEquals(new Coordinate(48.2085, 16.3731, 0).toString(3), got.get(0).get("loc"));
		assertEquals(new Coordinate(48.2092, 16.3731, 0).toString(3), got.get(1).get("loc"));
	}
}
