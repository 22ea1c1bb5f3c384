package fendelor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.GuiMaster;
import fendelor.location.Coordinate;
import fendelor.location.LocationProvider;
import fendelor.plugins.PluginHost;
import fendelor.testing.J2meTestRunner;

/**
 * The hot "3D" button on a device that can show the 3D map: MapLayer3D with its GLMap over the native renderer
 * library "map3d" (here the stand-in of stubs/map3d, loaded from -Djava.library.path), and back to the 2D map.
 */
@RunWith(J2meTestRunner.class)
public class Map3DTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private ActivityController<NavBrowser> mApp;

	private boolean mCanUse3D;

	@After
	public void end() {
		if (mApp != null) {
			mApp.pause().stop().destroy();
		}
		System.clearProperty("navbrowser.storage");
		PhoneInfo.getPhone().PropertyCanUse3D = mCanUse3D;
	}

	/**
	 * What GLSurfaceView's GL thread does once the window has given the view its surface: the host has no EGL
	 * and gives a SurfaceView no surface, so this thread calls the renderer as that thread would, with no GL.
	 */
	private static void renderThread(final GLMap gl, final int w, final int h) {
		Thread t = new Thread() {
			public void run() {
				gl.onSurfaceCreated(null, null);
				gl.onSurfaceChanged(null, w, h);
				while (!gl.mDestroyed) {
					if (gl.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
						gl.onDrawFrame(null);
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Starts the app on a device that can show 3D, with a map and the 3D atlas of its area, and opens the map. */
	private void startOnTheMap(File storage) throws Exception {
		System.setProperty("navbrowser.storage", storage.getAbsolutePath());
		String ref = "MapWidth=512\nMapHeight=512\nTiledWidth=256\nTiledHeight=256\nTiledColumns=2\nTiledRows=2\n"
				+ "Projection=\nRefSection0=0,0,47.30,11.00,512,0,47.30,11.02,512,512,47.28,11.02\n";
		// a map the 3D view takes its textures from, and the 3D (elevation) atlas of the same area
		PluginHost.put(storage, "navbr/maps/OSM/atlas.mf", "Version=1\nMapNickName=OpenStreetMap\nMapIcon=l_map.png\nType=2\nmapType0=1:1\nmapName0=OSM1\n");
		PluginHost.put(storage, "navbr/maps/OSM/OSM1/map.mf", "Version=1\nMapNickName=OSM1\nMapIcon=l_map.png\nType=1\n" + ref);
		PluginHost.put(storage, "navbr/maps/E/atlas.mf", "Version=1\nMapNickName=E\nMapIcon=l_map.png\nType=18\nmapType0=1:1\nmapName0=E1\n");
		PluginHost.put(storage, "navbr/maps/E/E1/map.mf", "Version=1\nMapNickName=E1\nMapIcon=l_map.png\nType=17\n" + ref);
		// a device with Bluetooth and an ARM vfp unit (the app's context, which the check asks, is set at its start)
		if (MIDlet.mContext == null) {
			MIDlet.mContext = RuntimeEnvironment.getApplication();
		}
		mCanUse3D = PhoneInfo.getPhone().PropertyCanUse3D;
		PhoneInfo.getPhone().PropertyCanUse3D = true;
		mApp = Host.startToMap();
		PluginHost.menu("Karten");
		PluginHost.command(mApp.get(), "Karten laden");
		Host.run(3000);
		PluginHost.menu("Karten");
		Host.click(mApp.get(), "OpenStreetMap");
		Host.run(2000);
	}

	@Test
	public void threeDButtonOpensThe3DMapAndCloses() throws Exception {
		startOnTheMap(mTmp.newFolder("storage"));
		MapLayer2DBase map2D = (MapLayer2DBase) Application.getInstance().getMap();
		Coordinate here = map2D.getLocation();

		PerspectiveTest.tap(GuiLayer.mHot3D);
		MapLayer3D map3D = (MapLayer3D) Application.getInstance().getMap();
		assertEquals("E", map3D.getOpenedMap().getName());
		// the library is loaded and the GL view is in the window
		for (int i = 0; i < 50 && map3D.mGLMap == null; i++) {
			Host.run(100);
		}
		GLMap gl = map3D.mGLMap;
		assertTrue(gl.isAttachedToWindow());
		renderThread(gl, gl.getWidth(), gl.getHeight());
		for (int i = 0; i < 50 && !map3D.isCreated(); i++) {
			Host.run(100);
		}
		Host.run(500);
		assertTrue(map3D.isCreated());
		assertTrue(GuiMaster.getInstance().mLayerCanvas.contains(map3D));
		assertTrue(gl.isVisible());
		// the position went to the renderer and comes back from it
		assertEquals(here.getLatitude(), map3D.getLocation().getLatitude(), 1e-4);
		assertEquals(here.getLongitude(), map3D.getLocation().getLongitude(), 1e-4);

		PerspectiveTest.tap(GuiLayer.mHot3D);
		assertTrue(Application.getInstance().getMap() == map2D);
		assertEquals("OpenStreetMap", map2D.getOpenedMap().getName());
		assertFalse(GuiMaster.PERSPECTIVE_VIEW);
		// the 3D view waits, paused, to be shown again; the app's end closes it
		assertFalse(gl.isVisible());
		mApp.pause().stop().destroy();
		mApp = null;
		assertTrue(gl.mDestroyed);
	}

	/** "Karte ein/aus" (here on the key 4) on the 3D map goes back to the 2D map, which takes the GPS positions again. */
	@Test
	public void closingThe3DMapByItsKeyGivesThe2DMapTheGpsAgain() throws Exception {
		File storage = mTmp.newFolder("storage");
		PluginHost.put(storage, "navbr/KeyAssign/properties.ini", "52=4\n");
		startOnTheMap(storage);
		PerspectiveTest.tap(GuiLayer.mHot3D);
		MapLayer3D map3D = (MapLayer3D) Application.getInstance().getMap();
		for (int i = 0; i < 50 && map3D.mGLMap == null; i++) {
			Host.run(100);
		}
		renderThread(map3D.mGLMap, map3D.mGLMap.getWidth(), map3D.mGLMap.getHeight());
		for (int i = 0; i < 50 && !map3D.isCreated(); i++) {
			Host.run(100);
		}

		PluginHost.press(mApp.get(), KeyEvent.KEYCODE_4);
		for (int i = 0; i < 50 && Application.getInstance().getMap() == map3D; i++) {
			Host.run(100);
		}
		assertTrue(Application.getInstance().getMap() instanceof MapLayer2DBase);
		assertTrue(LocationProvider.This.containsLocationListener((GuiLayer) Application.getInstance().getGui()));
	}
}
