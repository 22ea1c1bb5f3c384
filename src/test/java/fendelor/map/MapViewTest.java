package fendelor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.location.Compass;
import fendelor.location.Coordinate;
import fendelor.poi.HandMadeMap;
import fendelor.testing.J2meTestRunner;
import fendelor.util.Icons;

/**
 * The map screen with a hand-made atlas "T": one map of 1024 px in tiles of 256 px, in the GEO projection with
 * 0.00002° a pixel from 47.30/11.00 (so the centre, pixel 512/512, is at 47.28976/11.01024). Beside it the
 * atlases "U" over the same area and "F" a degree away.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest extends GpsRun {
	private static final double CELL = 0.00002;

	@Before
	public void atlas() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		File root = mTmp.newFolder("storage");
		System.setProperty("navbrowser.storage", root.getAbsolutePath());
		File t = new File(root, "navbr/maps/T");
		HandMadeMap.put(new File(t, "atlas.mf"), "Version=1\nMapNickName=T\nMapIcon=l_map.png\nType=2\nmapType0=1:10000\nmapName0=T1\n");
		HandMadeMap.put(new File(t, "T1/map.mf"), "Version=1\nMapNickName=T1\nMapIcon=l_map.png\nType=1\nMapWidth=1024\nMapHeight=1024\n"
				+ "TiledWidth=256\nTiledHeight=256\nTiledColumns=4\nTiledRows=4\nProjection=GEO,0," + CELL + "\n"
				+ "RefSection0=0,0,47.30,11.00,1024,0,47.30,11.02048,1024,1024,47.27952,11.02048\n");
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
				b.eraseColor(0xff20a020);
				FileOutputStream out = new FileOutputStream(new File(t, "T1/map_" + c + "_" + r + ".npg"));
				b.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
			}
		}
		atlas(root, "U", 47.31, 10.99, 47.27, 11.03);
		atlas(root, "F", 48.30, 12.00, 48.28, 12.02);
		// the user gave the command "Fadenkreuz ein/aus" (9) the key 9; the key 1 keeps "Karte drehen" (10), its default
		HandMadeMap.put(new File(root, "navbr/KeyAssign/properties.ini"), "49=10\n57=9\n");
	}

	/** An atlas of one map (UTM, no tiles) from lat1/lon1 to lat2/lon2. */
	private static void atlas(File root, String name, double lat1, double lon1, double lat2, double lon2) throws Exception {
		File a = new File(root, "navbr/maps/" + name);
		HandMadeMap.put(new File(a, "atlas.mf"), "Version=1\nMapNickName=" + name + "\nMapIcon=l_map.png\nType=2\nmapType0=1:10000\nmapName0="
				+ name + "1\n");
		HandMadeMap.put(new File(a, name + "1/map.mf"), "Version=1\nMapNickName=" + name + "1\nMapIcon=l_map.png\nType=1\nMapWidth=1024\n"
				+ "MapHeight=1024\nTiledWidth=256\nTiledHeight=256\nTiledColumns=4\nTiledRows=4\nProjection=\nRefSection0=0,0," + lat1
				+ "," + lon1 + ",1024,0," + lat1 + "," + lon2 + ",1024,1024," + lat2 + "," + lon2 + "\n");
	}

	private MapLayer2DBase openT() {
		mApp = Host.startToMap();
		MapsTest.maps();
		Host.click(mApp.get(), "T");
		return MapsTest.waitForMap(mApp.get(), 0);
	}

	/** The coordinate of map pixel x/y of T. */
	private static Coordinate at(int x, int y) {
		return new Coordinate(47.30 - y * CELL, 11.00 + x * CELL, 0);
	}

	private static void assertShows(Coordinate expected, MapLayer2DBase m) {
		assertEquals(expected.getLatitude(), m.getLocation().getLatitude(), CELL / 2);
		assertEquals(expected.getLongitude(), m.getLocation().getLongitude(), CELL / 2);
	}

	private void key(int code) {
		mApp.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		mApp.get().onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.run(100);
	}

	private static void touch(View v, long t, int action, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void draggingAndArrowKeysMoveTheMapByTheirPixels() throws Exception {
		MapLayer2DBase m = openT();
		assertShows(at(512, 512), m);
		View v = (View) Host.current();
		int y = v.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, 200, y);
		// the finger's first report starts the drag, which then goes 120 px to the left; it rests before it is lifted
		for (int x = 199; x >= 79; x -= 10) {
			touch(v, t, MotionEvent.ACTION_MOVE, x, y);
			Host.run(50);
		}
		Host.run(300);
		touch(v, t, MotionEvent.ACTION_UP, 79, y);
		Host.run(500);
		assertShows(at(632, 512), m);

		// the down key three times within a second: steps of 2, 4 and 6 px
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertShows(at(632, 524), m);
	}

	@Test
	public void scaleAndInfoPaneShowValuesOfTheProjection() throws Exception {
		openT();
		GuiLayer gui = gui();
		Field text = ScaleOverlay.class.getDeclaredField("mText");
		text.setAccessible(true);
		// the scale measures 128 px (2/5 of the screen's 320 px) left of the centre: 0.00256° of longitude, 193 m
		float[] d = new float[1];
		Location.distanceBetween(47.28976, 11.01024, 47.28976, 11.01024 - 128 * CELL, d);
		assertEquals(d[0] / 128, MapComponentAdapter.mDistProPx, 0.01);
		assertEquals("100m", text.get(gui.mScaleOverlay));
		MapsTest.zoom(true);
		MapsTest.waitForMap(mApp.get(), 0);
		assertEquals(2, gui.getScale());
		assertEquals("50m", text.get(gui.mScaleOverlay));

		// a tap on the info pane (top left) tells the position of the map's centre
		MapsTest.tap(8, 8);
		Host.run(1000);
		assertEquals("Positionsinfos:\n" + at(512, 512).toTab(), ShadowToast.getTextOfLatestToast());
	}

	private void runAnimation() {
		for (int i = 0; i < 15; i++) {
			Host.runClock(100);
			Host.screen(mApp.get());
		}
		Host.run(300);
	}

	@Test
	public void rotateKeyTurnsTheMapAfterAKeyScrollAndReticleKeyTogglesTheReticle() throws Exception {
		MapLayer2DBase m = openT();
		// "Karte drehen" (key 1) within a second of a key scroll turns the map toward it: left to 270°, right to 90°
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_1);
		runAnimation();
		assertEquals(6, Compass.getOrientation());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_1);
		runAnimation();
		assertEquals(5, Compass.getOrientation());
		// without a scroll just before it, it leaves the map as it is
		Host.run(1100);
		key(KeyEvent.KEYCODE_1);
		runAnimation();
		assertEquals(5, Compass.getOrientation());

		// with a GPS fix the reticle comes on and the map follows the fixes; "Fadenkreuz ein/aus" (key 9) toggles it
		gps("Verbinden");
		assertTrue(waitUntil(() -> gui().isSatelliteEnabled(), 5000));
		fix(47.2900, 11.0100);
		assertTrue(m.isReticleEnabled());
		key(KeyEvent.KEYCODE_9);
		Host.run(300);
		assertFalse(m.isReticleEnabled());
		fix(47.2850, 11.0050);
		assertFalse(m.isReticleEnabled());
		assertEquals(11.0100, m.getLocation().getLongitude(), CELL);
		key(KeyEvent.KEYCODE_9);
		Host.run(300);
		assertTrue(m.isReticleEnabled());
		fix(47.2850, 11.0050);
		assertTrue(m.isReticleEnabled());
		assertEquals(11.0050, m.getLocation().getLongitude(), CELL);
	}

	@Test
	public void theMapListMarksTheOpenedMapAndTheMapsAtItsPosition() throws Exception {
		openT();
		MapManagementDialog list = MapsTest.maps();
		Host.run(1000);
		for (int i = 0; i < list.size(); i++) {
			String name = list.getString(i);
			// T is opened and at the position, U at the position, F neither
			boolean opened = name.equals("T");
			boolean here = !name.equals("F");
			assertEquals(name, Icons.getMapDialogIcon(false, here, opened), list.getImage(i));
		}
		assertEquals(3, list.size());
	}
}
