package fendelor.db;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import javax.microedition.lcdui.List;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.WmMenuList;
import fendelor.gui.LayerCanvas;
import fendelor.location.Coordinate;
import fendelor.location.CoordinateDialog;
import fendelor.location.LocationSearchDialog;
import fendelor.poi.HandMadeMap;
import fendelor.poi.WaypointsTest;
import fendelor.stubs.LocationSearchRoute;
import fendelor.stubs.StubServer;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class PlaceSearchTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	File mRoot;

	@Before
	public void storage() throws Exception {
		mRoot = mTmp.newFolder("storage");
		HandMadeMap.offline(mRoot);
	}

	@After
	public void clear() {
		System.clearProperty("navbrowser.storage");
	}

	/**
	 * Writes a place database in the bptree store's format: X.bin properties, the root node 0.bin with the last
	 * key of each leaf and its pointer, and leaves 1/1.bin, 1/2.bin, ... of (previous leaf, count, records of
	 * UTF name, length, "(lat;lon;alt)", next leaf). names must be in upper-case order.
	 */
	static void placeDb(File dir, String properties, String[] names, double[][] where, int perLeaf) throws Exception {
		dir.mkdirs();
		FileOutputStream x = new FileOutputStream(new File(dir, "X.bin"));
		x.write(properties.getBytes("ISO8859_1"));
		x.close();
		int leaves = (names.length + perLeaf - 1) / perLeaf;
		DataOutputStream root = new DataOutputStream(new FileOutputStream(new File(dir, "0.bin")));
		root.writeInt(0);
		root.writeInt(leaves);
		for (int l = 0; l < leaves; l++) {
			root.writeUTF(names[Math.min(names.length, (l + 1) * perLeaf) - 1]);
			root.writeInt(leaf(l));
		}
		root.writeInt(leaf(leaves - 1));
		root.close();
		new File(dir, "1").mkdirs();
		for (int l = 0; l < leaves; l++) {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "1/" + Integer.toHexString(l + 1) + ".bin")));
			out.writeInt(l == 0 ? -1 : leaf(l - 1));
			int end = Math.min(names.length, (l + 1) * perLeaf);
			out.writeInt(end - l * perLeaf);
			for (int i = l * perLeaf; i < end; i++) {
				out.writeUTF(names[i]);
				byte[] v = ("(" + where[i][0] + ";" + where[i][1] + ";600)").getBytes("ISO8859_1");
				out.writeInt(v.length);
				out.write(v);
			}
			out.writeInt(l == leaves - 1 ? -1 : leaf(l + 1));
			out.close();
		}
	}

	/** The pointer of leaf l (0-based): second level 1, leaf l+1. */
	static int leaf(int l) {
		return 1 << 26 | (l + 1) << 21;
	}

	/** Texts on the screen on top, with those of the list rows shown. */
	static String screen(NavBrowser app) {
		StringBuilder sb = new StringBuilder();
		texts(Host.top(app), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Axams A-J, Mils A-T, Zirl A-J; Mils A 10 km north of the map's centre, Mils P on the map. */
	static void tirol(File dir) throws Exception {
		String[] names = new String[40];
		double[][] where = new double[40][];
		for (int i = 0; i < 40; i++) {
			names[i] = (i < 10 ? "Axams " + (char) ('A' + i) : i < 30 ? "Mils " + (char) ('A' + i - 10) : "Zirl " + (char) ('A' + i - 30));
			where[i] = new double[] { 47.5, 11.3 };
		}
		where[10] = new double[] { 47.38, 11.01 };
		where[25] = new double[] { 47.285, 11.015 };
		placeDb(dir, "Mode=0\n", names, where, 15);
	}

	@Test
	public void localPlaceDatabaseIsSearchedPageByPageAndOpensThePlaceOnItsMap() throws Exception {
		tirol(new File(mRoot, "navbr/db/Tirol"));
		ActivityController<NavBrowser> app = Host.startToMap();
		HandMadeMap.open(app.get());
		WmMenuList search = HandMadeMap.bar().getSearchMenuItem().getMenu();
		HandMadeMap.menu(search, "Ortsuche");
		Host.waitFor(LocationSearchDialog.class, 5000);
		Host.click(app.get(), "/Tirol");
		Host.type(app.get(), "Ortsname", "mils");
		Host.click(app.get(), "Suche");
		List results = Host.waitFor(List.class, 5000);
		assertEquals(17, results.size());
		assertEquals("Mils A", results.getString(0));
		assertEquals("Mils P", results.getString(15));
		assertEquals("Vorbl\u00e4ttern", results.getString(16));
		assertTrue(screen(app.get()), screen(app.get()).contains("Mils A\n[10km]"));

		Host.scrollTo(app.get(), "Vorbl\u00e4ttern");
		Host.click(app.get(), "Vorbl\u00e4ttern");
		results = Host.waitFor(List.class, 5000);
		assertEquals("Zur\u00fcckbl\u00e4ttern,Mils Q,Mils R,Mils S,Mils T,", rows(results));
		Host.click(app.get(), "Zur\u00fcckbl\u00e4ttern");
		results = Host.waitFor(List.class, 5000);
		assertEquals("Mils A", results.getString(0));
		assertEquals("Vorbl\u00e4ttern", results.getString(16));
		Host.scrollTo(app.get(), "Mils P");
		Host.click(app.get(), "Mils P");
		Host.waitFor(LayerCanvas.class, 10000);
		Host.runClock(1000);
		Coordinate at = Application.getInstance().getMap().getLocation();
		assertEquals(47.285, at.getLatitude(), 0.0005);
		assertEquals(11.015, at.getLongitude(), 0.0005);

		HandMadeMap.menu(search, "Suchergebnis");
		assertEquals("Mils A", Host.waitFor(List.class, 5000).getString(0));
	}

	static String rows(List l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			sb.append(l.getString(i)).append(',');
		}
		return sb.toString();
	}

	@Test
	public void emptySearchTextGoesToTheTypedPointAndAnEncryptedDatabaseNeedsALicence() throws Exception {
		tirol(new File(mRoot, "navbr/db/Tirol"));
		placeDb(new File(mRoot, "navbr/db/Geheim"), "Mode=3\nContentId=0102030405060708\n", new String[] { "A", "B" },
				new double[][] { { 47, 11 }, { 47, 11 } }, 15);
		ActivityController<NavBrowser> app = Host.startToMap();
		HandMadeMap.open(app.get());
		HandMadeMap.menu(HandMadeMap.bar().getSearchMenuItem().getMenu(), "Ortsuche");
		Host.waitFor(LocationSearchDialog.class, 5000);
		Host.click(app.get(), "Suche");
		assertEquals("Punkt hinzuf\u00fcgen", Host.waitFor(CoordinateDialog.class, 5000).getTitle());
		// a point near the map's top left corner: the map goes there and reports it as its position
		Host.choose(app.get(), "Format", "DD.dddd");
		WaypointsTest.field(1, "47.298");
		WaypointsTest.field(2, "11.002");
		Host.click(app.get(), "Ok");
		Host.waitFor(LayerCanvas.class, 10000);
		Host.runClock(1000);
		Coordinate at = Application.getInstance().getMap().getLocation();
		assertEquals(47.298, at.getLatitude(), 0.0005);
		assertEquals(11.002, at.getLongitude(), 0.0005);

		HandMadeMap.menu(HandMadeMap.bar().getSearchMenuItem().getMenu(), "Ortsuche");
		Host.waitFor(LocationSearchDialog.class, 5000);
		Host.click(app.get(), "/Geheim");
		Host.type(app.get(), "Ortsname", "a");
		Host.click(app.get(), "Suche");
		Host.run(2000);
		assertTrue(Host.describe(app.get()), Host.describe(app.get()).contains("0134 Du hast noch keine Lizenz."));
	}

	@Test
	public void onlineSearchAsksThePlaceServer() throws Exception {
		File places = new File(mTmp.getRoot(), "places.txt");
		HandMadeMap.put(places, "Innsbruck;47.2692;11.4041;574\nIgls;47.2305;11.41;870\nMils;47.2847;11.5247;600\n");
		StubServer server = new StubServer(mTmp.newFolder("www")).route("/maps/LocationSearch", new LocationSearchRoute(places)).start(0);
		System.setProperty("navbrowser.server", server.address());
		try {
			ActivityController<NavBrowser> app = Host.startToMap();
			HandMadeMap.open(app.get());
			HandMadeMap.menu(HandMadeMap.bar().getSearchMenuItem().getMenu(), "Ortsuche");
			Host.waitFor(LocationSearchDialog.class, 5000);
			Host.click(app.get(), "/net");
			Host.type(app.get(), "Ortsname", "I");
			Host.click(app.get(), "Suche");
			Host.run(2000);
			List results = Host.waitFor(List.class, 5000);
			assertEquals(Host.describe(app.get()), "Innsbruck,Igls,", rows(results));
			assertTrue(screen(app.get()), screen(app.get()).contains("Innsbruck\n[29km]"));
		} finally {
			server.stop();
			System.clearProperty("navbrowser.server");
		}
	}
}
