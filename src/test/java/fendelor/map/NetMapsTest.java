package fendelor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.LayerCanvas;
import fendelor.gui.WmMenuList;
import fendelor.io.HttpConnectionEx;
import fendelor.io.NetContentLoader;
import fendelor.location.Coordinate;
import fendelor.stubs.StubServer;
import fendelor.testing.J2meTestRunner;
import fendelor.track.Track;
import fendelor.track.TrackPoint;
import fendelor.plugins.PluginHost;

/**
 * Online maps from the app's start against the stand-in content server: the net map list, tiles on demand,
 * the 404 marker, preloading (rectangle, track) and a newer fileversion. The server holds the atlas OpenTest
 * with the detail map T1 (8x8 tiles) and the overview T0 (2x2 tiles), which the map opens on.
 */
@RunWith(J2meTestRunner.class)
public class NetMapsTest {
	private static final String REF = "0,0,47.30,11.00,2048,0,47.30,11.08,2048,2048,47.24,11.08";
	private static final String DIR = "net/256x256/maps/opentest/";

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private File mRoot;
	private StubServer mServer;
	private ActivityController<NavBrowser> mController;
	private NavBrowser mApp;
	/** The atlas's name on the server. */
	private String mName = "OpenTest";

	@Before
	public void serve() throws Exception {
		// the app's static state of a run before, as its exit clears it (the storage path differs per test)
		NetContentLoader.initStatic();
		HttpConnectionEx.initStatic();
		mRoot = mTmp.newFolder("server");
		put("net/properties2.mf", "version=1\nmap_name0=OpenTest;opentest\nmap_version0=1\nmap_refsection0_0=" + REF + "\n");
		put(DIR + "atlas.mf", "Version=1\nMapNickName=OpenTest\nMapIcon=l_map.png\nType=14\nmapType0=1:1\nmapName0=T1\nmapType1=1:4\nmapName1=T0\n");
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		for (int size = 512; size <= 2048; size *= 4) {
			String map = size == 512 ? "T0" : "T1";
			put(DIR + map + "/map.mf", "Version=1\nMapNickName=" + map + "\nMapIcon=l_map.png\nType=13\nMapVersion=1\nMapWidth=" + size
					+ "\nMapHeight=" + size + "\nTiledWidth=256\nTiledHeight=256\nTiledColumns=" + size / 256 + "\nTiledRows=" + size / 256
					+ "\nProjection=\nRefSection0=" + REF.replace("2048", "" + size) + "\n");
			for (int c = 0; c < size / 256; c++) {
				for (int r = 0; r < size / 256; r++) {
					ImageIO.write(img, "jpg", new File(mRoot, DIR + map + "/map_" + c + "_" + r + ".npg"));
				}
			}
		}
		mServer = new StubServer(mRoot).start(0);
	}

	@After
	public void stop() throws Exception {
		// the app ends as on a device, which resets its static state (connection, paths) for the next test
		mController.pause().stop().destroy();
		Host.run(500);
		mServer.stop();
		System.clearProperty("navbrowser.server");
	}

	/** Starts the app, points it at the stand-in server and loads the net maps: "Karten", "Netz-Karten laden". */
	private void listNetMaps() {
		mController = Host.startToMap();
		mApp = mController.get();
		System.setProperty("navbrowser.server", mServer.address());
		PluginHost.menu("Karten");
		option("Netz-Karten laden");
		await(() -> Host.describe(mApp).contains("- " + mName), 10000);
	}

	private void openNetMap() {
		listNetMaps();
		Host.click(mApp, "OpenTest");
		await(() -> tiles().size() >= 3, 10000);
		Host.run(1000);
	}

	@Test
	public void netMapsLoadListsTheServersAtlases() throws Exception {
		listNetMaps();
		assertTrue(Host.describe(mApp), Host.describe(mApp).contains("- OpenTest"));
		assertTrue(local("net/properties2.mf").isFile());
		assertTrue(local(DIR + "T1/map.mf").isFile());
	}

	@Test
	public void openingANetMapFetchesTheTilesTheViewNeedsIntoNet() throws Exception {
		openNetMap();
		List<String> tiles = tiles();
		assertTrue(tiles.toString(), tiles.contains("/" + DIR + "T0/map_0_0.npg"));
		for (String t : tiles) {
			assertTrue(t, t.contains("/T0/"));
			assertEquals(t, new File(mRoot, t).length(), local(t.substring(1)).length());
		}
	}

	@Test
	public void aMissingTileLeavesTheMarkerAndIsNotAskedForAgain() throws Exception {
		new File(mRoot, DIR + "T0/map_1_1.npg").delete();
		openNetMap();
		assertTrue(local(DIR + "T0/map_1_1.npg.txt").isFile());

		// zoomed in and out again, the overview needs its tiles again: the one deleted here is fetched again,
		// the missing one is not
		((GuiLayer) Application.getInstance().getGui()).zoomIn();
		Host.run(3000);
		local(DIR + "T0/map_0_0.npg").delete();
		((GuiLayer) Application.getInstance().getGui()).zoomOut();
		Host.run(3000);
		assertEquals(2, Collections.frequency(tiles(), "/" + DIR + "T0/map_0_0.npg"));
		assertEquals(1, Collections.frequency(tiles(), "/" + DIR + "T0/map_1_1.npg"));
	}

	@Test
	public void preloadingARectangleFetchesItsTilesOnEveryLevel() throws Exception {
		openNetMap();
		PluginHost.menu("Karten");
		longClick("OpenTest");
		Host.click(mApp, "Karte vorladen");
		Host.run(3000);
		tap(60, 200);
		tap(250, 380);
		PluginHost.menu("Speichern");
		Host.click(mApp, "Laden");
		Host.waitFor(LayerCanvas.class, 20000);

		int detail = 0;
		for (String t : tiles()) {
			detail += t.contains("/T1/") ? 1 : 0;
			assertTrue(t, local(t.substring(1)).isFile());
		}
		assertTrue(tiles().toString(), detail > 1 && detail < 64);
	}

	@Test
	public void preloadingALicensedMapIsRefusedWithoutTheLicence() throws Exception {
		put("net/properties2.mf", "version=1\nmap_name0=Tirol;opentest\nmap_version0=1\nmap_refsection0_0=" + REF + "\n");
		put(DIR + "atlas.mf", new String(Files.readAllBytes(new File(mRoot, DIR + "atlas.mf").toPath()), "ISO8859_1").replace("OpenTest", "Tirol"));
		mName = "Tirol";
		listNetMaps();
		longClick("Tirol");
		Host.click(mApp, "Karte vorladen");
		Host.run(2000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Offline- bzw. Vollversion"));
		assertEquals(0, tiles().size());
	}

	/** Opens the track and, as a zoom offers, preloads all zoom levels along it. */
	private void preloadAlong(Track track) throws Exception {
		mApp.openTrackApp(track);
		Host.run(1000);
		((GuiLayer) Application.getInstance().getGui()).zoomIn();
		await(() -> Host.describe(mApp).contains("Alle Zoomstufen f\u00fcr die ge\u00f6ffnente Tour vorladen?"), 10000);
		Host.click(mApp, "Ja");
	}

	@Test
	public void preloadingAlongATrackFetchesItsTilesOnEveryLevel() throws Exception {
		openNetMap();
		Track track = new Track(true, Application.getInstance().getDirectory("tracks") + "tour.trk");
		track.addTrackPoint(new Coordinate(47.29, 11.015, 0), null);
		track.addTrackPoint(new Coordinate(47.25, 11.07, 0), null);
		preloadAlong(track);
		await(() -> tiles().contains("/" + DIR + "T1/map_7_6.npg"), 15000);
		Host.run(1000);

		// the detail map's tiles along the track, beyond those of its view at the top left
		assertTrue(tiles().toString(), local(DIR + "T1/map_5_5.npg").isFile());
		assertTrue(tiles().toString(), local(DIR + "T1/map_7_6.npg").isFile());
		assertTrue(tiles().toString(), !local(DIR + "T1/map_7_0.npg").exists());
	}

	@Test
	public void preloadingAlongATrackFetchesTheTileOfAWaypointOffTheTrack() throws Exception {
		openNetMap();
		Track track = new Track(true, Application.getInstance().getDirectory("tracks") + "tour.trk");
		track.addTrackPoint(new Coordinate(47.29, 11.015, 0), null);
		track.addTrackPoint(new Coordinate(47.28, 11.02, 0), null);
		// a hut at the bottom left of the detail map, away from the track
		track.addTrackPoint(new TrackPoint(new Coordinate(47.245, 11.005, 0), "H\u00fctte", null, 0));
		preloadAlong(track);
		await(() -> tiles().contains("/" + DIR + "T1/map_0_7.npg"), 15000);

		assertTrue(tiles().toString(), local(DIR + "T1/map_0_7.npg").isFile());
	}

	@Test
	public void aNewerFileVersionMakesTheAppReloadTheNetMaps() throws Exception {
		listNetMaps();
		// the server's maps are updated
		mServer.setFileVersion(2);
		put("net/properties2.mf", "version=1\nmap_name0=OpenTest;opentest\nmap_version0=2\nmap_refsection0_0=" + REF + "\n");
		for (String map : new String[] { "T0", "T1" }) {
			put(DIR + map + "/map.mf", new String(Files.readAllBytes(new File(mRoot, DIR + map + "/map.mf").toPath()), "ISO8859_1")
					.replace("MapVersion=1", "MapVersion=2"));
		}
		Host.click(mApp, "OpenTest");
		await(() -> Host.describe(mApp).contains("Inhalte wurden am Server aktualisiert"), 10000);
		Host.click(mApp, "Ja");
		await(() -> Host.describe(mApp).contains("- OpenTest"), 10000);
		assertTrue(new String(Files.readAllBytes(local(DIR + "T0/map.mf").toPath())).contains("MapVersion=2"));

		Host.click(mApp, "OpenTest");
		Host.run(4000);
		assertTrue(Host.describe(mApp), !Host.describe(mApp).contains("Inhalte wurden am Server aktualisiert"));
		assertTrue(tiles().toString(), local(tiles().get(tiles().size() - 1).substring(1)).isFile());
	}

	/** Runs the app until the condition holds, at most ms milliseconds. */
	private static void await(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.run(100);
		}
	}

	/** The tile paths asked of the server, in order. */
	private List<String> tiles() {
		List<String> tiles = mServer.requests();
		tiles.removeIf(p -> !p.endsWith(".npg"));
		return tiles;
	}

	/** A file under the app's directory. */
	private static File local(String path) throws Exception {
		return new File(Application.getInstance().getDirectory("app").substring("file://".length()), path);
	}

	private void put(String path, String text) throws Exception {
		File f = new File(mRoot, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("ISO8859_1"));
		out.close();
	}

	/** Picks the item with this text from the Activity's options menu (the screen's commands). */
	private void option(String text) {
		RoboMenu menu = new RoboMenu(mApp);
		mApp.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (text.equals(menu.getItem(i).getTitle().toString())) {
				mApp.onOptionsItemSelected(menu.getItem(i));
				Host.run(300);
				return;
			}
		}
		throw new AssertionError("no option " + text);
	}

	/** Taps the window at x, y. */
	private void tap(int x, int y) {
		View root = mApp.getWindow().getDecorView();
		long t = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(300);
	}

	/** Long-presses the list row showing this text, which opens the row's commands. */
	private void longClick(String text) {
		View v = find(Host.top(mApp), text);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		AbsListView list = (AbsListView) v.getParent();
		int pos = list.getPositionForView(v);
		list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
		Host.run(300);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
