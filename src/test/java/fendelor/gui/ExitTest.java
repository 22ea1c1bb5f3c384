/*
 * Checks that "Exit" ends the activity and that a new start reopens the same map at the same
 * centre. The test writes a small offline tiled map into the app's external files directory and
 * starts on a device with no network. It opens that map through the "Karten" dialog and records
 * the map id and centre. Then it exits, drives the rest of the activity lifecycle, starts again
 * and compares.
 */
package fendelor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.location.Coordinate;
import fendelor.map.MapManagementDialog;
import fendelor.testing.J2meTestRunner;
import fendelor.plugins.PluginHost;

/** "Exit" of the main menu ends the app; the next start shows what was shown. */
@RunWith(J2meTestRunner.class)
public class ExitTest {
	/** A map "T" of 4 x 4 tiles of 256 px over 47.30/11.00 to 47.28/11.02, in the app directory. */
	static void map() throws Exception {
		// The app lists this directory in the "Karten" dialog; the test waits for a row "T" there.
		File m = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "navbr/maps/T");
		m.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(m, "map.mf"));
		// Three reference points tie pixel corners to coordinates: 0/0 at 47.30/11.00, 1024/0 at
		// 47.30/11.02, 1024/1024 at 47.28/11.02. That makes 0.02° across 1024 px each way.
		out.write(("Version=1\nMapNickName=T\nMapIcon=l_map.png\nType=1\nMapWidth=1024\nMapHeight=1024\nTiledWidth=256\n"
				+ "TiledHeight=256\nTiledColumns=4\nTiledRows=4\nProjection=\n"
				+ "RefSection0=0,0,47.30,11.00,1024,0,47.30,11.02,1024,1024,47.28,11.02\n").getBytes("ISO8859_1"));
		out.close();
		// One blank bitmap serves all tiles; only their presence matters here, not their content.
		Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 16; i++) {
			// Names run map_0_0 to map_3_3; for example i = 6 gives map_1_2.npg (6/4 = 1, 6%4 =
			// 2).
			out = new FileOutputStream(new File(m, "map_" + i / 4 + "_" + i % 4 + ".npg"));
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		}
	}

	@Test
	public void exitEndsTheAppAndTheNextStartShowsTheMapWhereItWas() throws Exception {
		Host.freshProcess();
		// offline maps on a device without network
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		map();
		ActivityController<NavBrowser> app = Host.startToMap();
		PluginHost.menu("Karten");
		Host.waitFor(MapManagementDialog.class, 20000);
		// The list fills asynchronously, so this polls up to 100 × 200 ms (20 s) for the row of T.
		for (int i = 0; i < 100 && !Host.describe(app.get()).contains("\n  - T"); i++) {
			Host.run(200);
		}
		Host.click(app.get(), "T");
		Host.waitFor(LayerCanvas.class, 20000);
		// Gives the opened map time to settle before its id and centre are read as the expected
		// values.
		Host.run(3000);
		String id = Application.getInstance().getMap().getOpenedMapZoom().getMapId();
		Coordinate shown = Application.getInstance().getMap().getLocation();

		PluginHost.menu("Exit");
		Host.run(1000);
		// Exit only has to start finishing the activity; the next line drives the remaining
		// lifecycle steps, as the system would.
		assertTrue(app.get().isFinishing());
		app.pause().stop().destroy();
		Host.startToMap();
		Host.run(2000);
		assertEquals(id, Application.getInstance().getMap().getOpenedMapZoom().getMapId());
		Coordinate again = Application.getInstance().getMap().getLocation();
		// A tolerance of 1e-5° is about a metre, so the centre must come back essentially
		// unchanged.
		assertEquals(shown.getLatitude(), again.getLatitude(), 1e-5);
		assertEquals(shown.getLongitude(), again.getLongitude(), 1e-5);
	}
}
