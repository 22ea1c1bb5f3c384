package fendelor.track.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.LayerCanvas;
import fendelor.io.NetContentLoader;
import fendelor.license.payment.DlgForm;
import fendelor.map.IMapLayer;
import fendelor.plugins.PluginHost;
import fendelor.poi.HandMadeMap;
import fendelor.stubs.LicenseRoute;
import fendelor.stubs.StubServer;
import fendelor.stubs.TourRoute;
import fendelor.testing.J2meTestRunner;
import fendelor.track.Track;

/**
 * "Tourensuche" of the search menu, from the hand-made map T (47.30/11.00 to 47.28/11.02) or the net map Wien,
 * against the stand-in tour portal. Tour files are named in TrackItem's format Name_Type_Difficulty_Experience_Alt_Length_Duration
 * _LatLon_Flags; the flags are XOR-ed with the name's first two letters (Almweg: 44 = free, Gipfel: 46 = not).
 */
@RunWith(J2meTestRunner.class)
public class TourSearchTest {
	private static final String ALMWEG = "Almweg_1_1_2_600_5000_90_471736110018_44.pk";
	private static final String GIPFEL = "Gipfel_1_3_4_900_8000_240_471736110036_46.pk";

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private File mRoot;
	private File mPortal;
	private StubServer mServer;
	private ActivityController<NavBrowser> mApp;

	@Before
	public void storage() throws Exception {
		NetContentLoader.initStatic();
		mRoot = mTmp.newFolder("storage");
		System.setProperty("navbrowser.storage", mRoot.getAbsolutePath());
		HandMadeMap.write(mRoot);
		// the net maps' properties were loaded before
		HandMadeMap.put(new File(mRoot, "navbr/net/properties2.mf"), "version=1\n");
		mPortal = mTmp.newFolder("portal");
		HandMadeMap.put(new File(mPortal, "net/properties2.mf"), "version=1\n");
		mServer = new StubServer(mPortal).route("/service/GetLicense", new LicenseRoute())
				.route("/portal/", new TourRoute(new File(mPortal, "touren"), new File(mPortal, "net/properties2.mf"))).start(0);
		System.setProperty("navbrowser.server", mServer.address());
	}

	@After
	public void end() throws Exception {
		if (mApp != null) {
			mApp.pause().stop().destroy();
		}
		mServer.stop();
		System.clearProperty("navbrowser.server");
		System.clearProperty("navbrowser.storage");
	}

	/** A tour package: tour.trk naming its document tour.htm, which shows the altitude profile. */
	private static void pk(File f, String name) throws Exception {
		f.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		zip.putNextEntry(new ZipEntry("tour.trk"));
		zip.write("doc=tour.htm\n(47.2950,11.0050,600)\n(47.2910,11.0050,650)\n(47.2910,11.0150,700)\n".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("tour.htm"));
		zip.write(("<b>" + name + "</b><br>Zur Alm und zur\u00fcck.<br><img src=#profil>\n").getBytes("UTF-8"));
		zip.close();
	}

	/** Starts the app, opens the map through "Karten" and the search dialog. */
	private NavBrowser openSearch(String map) {
		mApp = Host.startToMap();
		HandMadeMap.menu(HandMadeMap.bar().getHideMenuItem().getMenu(), "Karten");
		PluginHost.waitText(mApp.get(), map, 20000);
		Host.click(mApp.get(), map);
		Host.waitFor(LayerCanvas.class, 20000);
		Host.runClock(2000);
		HandMadeMap.menu(HandMadeMap.bar().getSearchMenuItem().getMenu(), "Tourensuche");
		assertEquals("Tourensuche", Host.waitFor(Form.class, 5000).getTitle());
		return mApp.get();
	}

	private static List search(NavBrowser app) {
		Host.click(app, "Suche");
		List results = Host.waitFor(List.class, 10000);
		Host.run(500);
		return results;
	}

	/** Online, around the map's position (50 km), hiking only: the portal's matching tours, 60 to a page. */
	@Test
	public void onlineSearchListsThePortalsMatchingToursPageByPage() throws Exception {
		for (int i = 1; i <= 61; i++) {
			HandMadeMap.put(new File(mPortal, "touren/Tour+b" + (i < 10 ? "0" : "") + i + "_1_1_2_600_5000_90_471736110036_45.trk"), "(47.2933,11.01,600)\n");
		}
		HandMadeMap.put(new File(mPortal, "touren/Radrunde_2_1_2_600_5000_90_471736110036_51.trk"), "(47.2933,11.01,600)\n");
		HandMadeMap.put(new File(mPortal, "touren/Fernweg_1_1_2_600_5000_90_481230162220_40.trk"), "(48.2083,16.3722,170)\n");
		NavBrowser app = openSearch("T");
		Host.click(app, "Wandern");
		List results = search(app);
		assertEquals("Suchergebnis (mit Netz)", results.getTitle());
		assertEquals(61, results.size());
		assertEquals("Tour 01 [0km]", results.getString(0));
		assertEquals("Tour 60 [0km]", results.getString(59));
		assertEquals("Vorbl\u00e4ttern", results.getString(60));

		Host.scrollTo(app, "Vorbl\u00e4ttern");
		Host.click(app, "Vorbl\u00e4ttern");
		results = Host.waitFor(List.class, 5000);
		assertEquals(2, results.size());
		assertEquals("Zur\u00fcckbl\u00e4ttern", results.getString(0));
		assertEquals("Tour 61 [0km]", results.getString(1));
	}

	/**
	 * A tour that is not free meets the activation dialog, whose licence request the licence server refuses:
	 * nothing is loaded. The free tour is downloaded to touren/ and opened with its document on the map that
	 * covers it, T, in place of the net map Wien open before.
	 */
	@Test
	public void aFreeTourIsDownloadedAndOpenedOnItsMapWithItsDocument() throws Exception {
		pk(new File(mPortal, "touren/" + ALMWEG), "Almweg");
		pk(new File(mPortal, "touren/" + GIPFEL), "Gipfel");
		String ref = "0,0,48.30,16.20,512,0,48.30,16.50,512,512,48.10,16.50\n";
		HandMadeMap.put(new File(mPortal, "net/properties2.mf"), "version=1\nmap_name0=Wien;wien\nmap_version0=1\nmap_refsection0_0=" + ref);
		Files.copy(new File(mPortal, "net/properties2.mf").toPath(), new File(mRoot, "navbr/net/properties2.mf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		HandMadeMap.put(new File(mPortal, "net/256x256/maps/wien/atlas.mf"), "Version=1\nMapNickName=Wien\nMapIcon=l_map.png\nType=14\nmapType0=1:1\nmapName0=W1\n");
		HandMadeMap.put(new File(mPortal, "net/256x256/maps/wien/W1/map.mf"), "Version=1\nMapNickName=W1\nMapIcon=l_map.png\nType=13\nMapVersion=1\n"
				+ "MapWidth=512\nMapHeight=512\nTiledWidth=256\nTiledHeight=256\nTiledColumns=2\nTiledRows=2\nProjection=\nRefSection0=" + ref);
		NavBrowser app = openSearch("Wien");
		Host.choose(app, "Suchbegriff", "Tourenname"); // and no name: all
		List results = search(app);
		String almweg = results.getString(0);
		Host.click(app, results.getString(1));
		assertEquals("Tourenservice-Aktivierung", Host.current().getTitle());
		Host.click(app, "Weiter"); // "mit Aktivierung"
		Host.waitFor(DlgForm.class, 5000);
		assertTrue(Host.describe(app), Host.describe(app).contains(LicenseRoute.REFUSAL));
		Host.click(app, "Ok");
		Host.click(app, "Zur\u00fcck");
		assertFalse(new File(mRoot, "navbr/touren/" + GIPFEL).exists());

		HandMadeMap.menu(HandMadeMap.bar().getSearchMenuItem().getMenu(), "Suchergebnis");
		Host.waitFor(List.class, 5000);
		Host.click(app, almweg);
		PluginHost.waitText(app, "Toureninfo", 10000);
		assertEquals(new File(mPortal, "touren/" + ALMWEG).length(), new File(mRoot, "navbr/touren/" + ALMWEG).length());
		Track t = Application.getInstance().getTrack().getOpenedTrackApp();
		assertTrue(t.getName(), t.getName().endsWith("/navbr/touren/" + ALMWEG + "/tour.trk"));
		assertEquals(3, t.getTrackPointCount());
		assertEquals(t, ((IMapLayer) Application.getInstance().getMap()).getTrack());
		assertEquals("T1", Application.getInstance().getMap().getOpenedMapZoom().mMapNickName);
		assertEquals(47.295, Application.getInstance().getMap().getLocation().getLatitude(), 0.0005);
		// the document, with the track's altitude profile drawn for #profil
		TextView doc = text(Host.top(app));
		assertTrue(doc.getText().toString().startsWith("Almweg\nZur Alm und zur\u00fcck."));
		ImageSpan[] images = ((Spanned) doc.getText()).getSpans(0, doc.getText().length(), ImageSpan.class);
		assertEquals(1, images.length);
		// the graph is 7/8 of the screen wide (a missing image gives a small placeholder)
		int w = app.getWindow().getDecorView().getWidth();
		assertEquals(w - w / 8, images[0].getDrawable().getBounds().width());
	}

	/** The TextView that shows a Spanned. */
	private static TextView text(View v) {
		if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView f = text(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Without a network: the tours under touren/ whose name has "weg", up to 2 h, hiking, by name. */
	@Test
	public void offlineSearchListsTheToursUnderTourenByTheFields() throws Exception {
		Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		File touren = new File(mRoot, "navbr/touren");
		pk(new File(touren, ALMWEG), "Almweg");
		pk(new File(touren, "Gipfelweg_1_3_4_900_8000_240_471736110036_46.pk"), "Gipfelweg"); // 4 h
		pk(new File(touren, "Radweg_3_1_1_100_20000_60_471800110100_51.pk"), "Radweg"); // cycling
		pk(new File(touren, "Seerunde_1_1_1_50_3000_45_471736110018_54.pk"), "Seerunde");
		pk(new File(touren, "Fujiweg_1_2_3_1500_9000_60_3521301384352_51.pk"), "Fujiweg"); // 35:21:30 N, 138:43:52 E
		NavBrowser app = openSearch("T");
		Host.click(app, "Erweiterte Suche");
		Host.choose(app, "Suchbegriff", "Tourenname");
		Form dialog = (Form) Host.current();
		for (int i = 0; i < dialog.size(); i++) {
			if (dialog.get(i) instanceof TextField) { // the name field, which has no label
				((TextView) ((TextField) dialog.get(i)).getChildAt(1)).setText("weg");
			}
		}
		Host.choose(app, "Dauer", "bis 2h");
		Host.choose(app, "Sortieren nach", "Name");
		Host.click(app, "Wandern");
		List results = search(app);
		assertEquals("Suchergebnis (ohne Netz)", results.getTitle());
		assertEquals(2, results.size());
		assertEquals("Almweg [0km]", results.getString(0));
		// from the map's position to Mount Fuji
		assertTrue(results.getString(1), results.getString(1).matches("Fujiweg \\[9[0-9]{3}km\\]"));
	}
}
