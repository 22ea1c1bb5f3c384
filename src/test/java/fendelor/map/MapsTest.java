package fendelor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import fendelor.apps.common.Application;
import fendelor.apps.common.Permissions;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.LayerCanvas;
import fendelor.gui.WmMenuList;
import fendelor.testing.J2meTestRunner;
import fendelor.plugins.PluginHost;
import fendelor.poi.HandMadeMap;

/**
 * Offline maps from the app's start: a hand-made atlas "T" in maps/ with three maps of the same area
 * (47.30/11.00 to 47.28/11.02): index 0 is the most detailed (A0, 2048 px), index 2 the overview (A2, 512 px);
 * tiles of 256 px whose colour tells index, column and row.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Before
	public void atlas() throws Exception {
		// a device without network: the start loads no online maps
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		File root = mTmp.newFolder("storage");
		System.setProperty("navbrowser.storage", root.getAbsolutePath());
		File t = new File(root, "navbr/maps/T");
		HandMadeMap.put(new File(t, "atlas.mf"), "Version=1\nMapNickName=T\nMapIcon=l_map.png\nType=2\n"
				+ "mapType0=1:5000\nmapName0=A0\nmapType1=1:10000\nmapName1=A1\nmapType2=1:20000\nmapName2=A2\n");
		for (int i = 0; i < 3; i++) {
			int n = 8 >> i;
			int size = 256 * n;
			File m = new File(t, "A" + i);
			HandMadeMap.put(new File(m, "map.mf"), "Version=1\nMapNickName=A" + i + "\nMapIcon=l_map.png\nType=1\nMapWidth=" + size
					+ "\nMapHeight=" + size + "\nTiledWidth=256\nTiledHeight=256\nTiledColumns=" + n + "\nTiledRows=" + n
					+ "\nProjection=\nRefSection0=0,0,47.30,11.00," + size + ",0,47.30,11.02," + size + "," + size
					+ ",47.28,11.02\n");
			for (int c = 0; c < n; c++) {
				for (int r = 0; r < n; r++) {
					Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
					b.eraseColor(color(i, c, r));
					FileOutputStream out = new FileOutputStream(new File(m, "map_" + c + "_" + r + ".npg"));
					b.compress(Bitmap.CompressFormat.JPEG, 95, out);
					out.close();
				}
			}
		}
	}

	@After
	public void clear() {
		System.clearProperty("navbrowser.storage");
	}

	/** The colour of a tile: red by atlas index, green by column, blue by row. */
	static int color(int idx, int c, int r) {
		return 0xff000000 | (60 + idx * 80) << 16 | (c * 30) << 8 | (r * 30);
	}

	/** Opens "Karten" from the main menu and waits for its rows (after the "Warten..." of a reload). */
	static MapManagementDialog maps() {
		PluginHost.menu("Karten");
		long end = System.currentTimeMillis() + 60000;
		while (!(Host.current() instanceof MapManagementDialog && ((MapManagementDialog) Host.current()).size() > 0
				&& !"Warten...".equals(((MapManagementDialog) Host.current()).getString(0))) && System.currentTimeMillis() < end) {
			Host.run(100);
		}
		return (MapManagementDialog) Host.current();
	}

	/** Waits until the map screen shows the atlas at that index with all its tiles loaded. */
	static MapLayer2DBase waitForMap(NavBrowser app, int idx) {
		long end = System.currentTimeMillis() + 20000;
		MapLayer2DBase m = (MapLayer2DBase) app.getMap();
		while (!(Host.current() instanceof LayerCanvas && m.getOpenedMap() instanceof MapAtlas
				&& ((MapAtlas) m.getOpenedMap()).getCurrentMapIdx() == idx && m.mDesc == ((MapAtlas) m.getOpenedMap()).getMapDescriptor()
				&& m.mMap.hasMapView() && !m.mMap.isMapLoading() && !m.mMapBg.mHasAnimation && !m.mMapBg.isEnabled()
				&& !((fendelor.gui.Painter) m.getNativeLayer()).isAnimationRunning()) && System.currentTimeMillis() < end) {
			// the device's clock goes on and the screen shows frames, so that the zoom animation comes to its end
			Host.runClock(100);
			Host.screen(app);
		}
		Host.run(300);
		assertTrue(Host.describe(app), m.getOpenedMap() instanceof MapAtlas && ((MapAtlas) m.getOpenedMap()).getCurrentMapIdx() == idx);
		return m;
	}

	/** A tap on the map screen at x/y of the screen (the canvas). */
	static void tap(int x, int y) {
		View v = (View) Host.current();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(300);
	}

	/** A tap on the scale overlay at the bottom left: its first quarter zooms in, its second zooms out. */
	static void zoom(boolean in) {
		GuiLayer gui = (GuiLayer) Application.getInstance().getGui();
		View v = (View) Host.current();
		int y = v.getHeight() - 4;
		for (int x = 0; x < v.getWidth() / 2; x++) {
			if (gui.mScaleOverlay.contains(x, y) == (in ? 1 : -1) && !gui.mMenuButton.contains(x, y)
					&& !gui.mStatisticOverlay.contains(x, y)) {
				tap(x, y);
				return;
			}
		}
		throw new AssertionError("no zoom area");
	}

	/** The colour the screen shows dx/dy pixels off the centre of the map. */
	static int pixel(NavBrowser app, int dx, int dy) {
		View p = (View) ((MapLayer2DBase) app.getMap()).getNativeLayer();
		int[] xy = new int[2];
		p.getLocationInWindow(xy);
		return Host.screen(app).getPixel(xy[0] + p.getWidth() / 2 + dx, xy[1] + p.getHeight() / 2 + dy);
	}

	static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 8);
		}
	}

	static ActivityController<NavBrowser> openT() {
		ActivityController<NavBrowser> app = Host.startToMap();
		maps();
		Host.click(app.get(), "T");
		waitForMap(app.get(), 2);
		return app;
	}

	@Test
	public void openedAtlasShowsItsOverviewTilesAroundTheCentre() throws Exception {
		ActivityController<NavBrowser> app = openT();
		// A2 is 512 px: its centre is the corner of tiles 0/0, 1/0, 0/1 and 1/1
		assertColor(color(2, 0, 0), pixel(app.get(), -40, -40));
		assertColor(color(2, 1, 0), pixel(app.get(), 40, -40));
		assertColor(color(2, 1, 1), pixel(app.get(), 40, 40));
		assertEquals(47.29, app.get().getMap().getLocation().getLatitude(), 0.001);
		assertEquals(11.01, app.get().getMap().getLocation().getLongitude(), 0.001);
	}

	@Test
	public void zoomInOpensTheNextLevelAndTheTrialLetsZoomOutAgain() throws Exception {
		ActivityController<NavBrowser> app = openT();
		zoom(true);
		waitForMap(app.get(), 1);
		// A1 is 1024 px: its centre is the corner of tiles 1/1 and 2/2
		assertColor(color(1, 1, 1), pixel(app.get(), -40, -40));
		assertColor(color(1, 2, 2), pixel(app.get(), 40, 40));
		zoom(false);
		waitForMap(app.get(), 2);
	}

	@Test
	public void withoutLicenceZoomingOutPastLevelOneIsRefusedOnceTheTrialHasEnded() throws Exception {
		ActivityController<NavBrowser> app = openT();
		zoom(true);
		waitForMap(app.get(), 1);
		// 20 minutes of use: the trial's timer fires
		new Permissions().run();
		zoom(false);
		Host.run(1000);
		assertTrue(Host.describe(app.get()), Host.describe(app.get()).contains("Vollversion"));
		assertEquals(1, ((MapAtlas) ((MapLayer2DBase) app.get().getMap()).getOpenedMap()).getCurrentMapIdx());
	}

	@Test
	public void theLastMapAndPositionComeBackAtTheNextStart() throws Exception {
		ActivityController<NavBrowser> app = openT();
		zoom(true);
		waitForMap(app.get(), 1);
		PluginHost.menu("Exit");
		app.pause().stop().destroy();

		ActivityController<NavBrowser> again = Host.startToMap();
		waitForMap(again.get(), 1);
		assertEquals("T", ((MapLayer2DBase) again.get().getMap()).getOpenedMap().mMapNickName);
		assertColor(color(1, 1, 1), pixel(again.get(), -40, -40));
	}

	@Test
	public void theDeleteRowCommandRemovesTheMapsDirectory() throws Exception {
		ActivityController<NavBrowser> app = Host.startToMap();
		ExpandableListView rows = (ExpandableListView) maps().getContentView();
		// a long press on the row opens its commands
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		Host.run(500);
		Host.click(app.get(), "Karte l\u00f6schen");
		File dir = new File(System.getProperty("navbrowser.storage"), "navbr/maps/T");
		long end = System.currentTimeMillis() + 20000;
		while (dir.exists() && System.currentTimeMillis() < end) {
			Host.run(100);
		}
		assertTrue(!dir.exists());
	}

	@Test
	public void aMapGoesIntoAGroupAndTheGroupIsRemovedAgain() throws Exception {
		ActivityController<NavBrowser> app = Host.startToMap();
		ExpandableListView rows = (ExpandableListView) maps().getContentView();
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		Host.run(500);
		Host.click(app.get(), "Zu Gruppe hinzuf\u00fcgen");
		Host.type(app.get(), "Neue Gruppe", "Tirol");
		Host.click(app.get(), "Hinzuf\u00fcgen");
		Host.run(1000);
		assertTrue(Host.describe(app.get()), Host.describe(app.get()).contains("- Tirol"));

		rows = (ExpandableListView) ((MapManagementDialog) Host.current()).getContentView();
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		Host.run(500);
		Host.click(app.get(), "Gruppe entfernen");
		Host.run(1000);
		assertTrue(Host.describe(app.get()), Host.describe(app.get()).contains("- T\n"));
	}
}
