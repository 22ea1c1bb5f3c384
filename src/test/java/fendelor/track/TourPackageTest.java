package fendelor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.gps.GpsRun;
import fendelor.gui.doc.Document;
import fendelor.map.MapLayer2DBase;
import fendelor.plugins.PluginHost;
import fendelor.poi.HandMadeMap;
import fendelor.track.tour.TrackItem;

public class TourPackageTest extends GpsRun {
	/**
	 * "Track öffnen" of a tour package (a zip "Name_…_Flags.pk" holding tour.trk and its document), offered
	 * only on online maps: a tour that is not free, without a map licence, shows its document, but its track is
	 * not put on the map.
	 */
	@Test
	public void aTourThatIsNotFreeShowsItsDocumentButNotItsTrackWithoutLicence() throws Exception {
		File root = mTmp.newFolder("storage");
		// the atlas "T" of HandMadeMap, as an online atlas (type bit 4)
		HandMadeMap.offline(root);
		PluginHost.put(root, "navbr/maps/T/atlas.mf", "Version=1\nMapNickName=T\nMapIcon=l_map.png\nType=6\nmapType0=1:1\nmapName0=T1\n");
		TrackItem it = new TrackItem("Alm_1_1_1_0_0_0_471724110036_0");
		it.mFlags = 0; // not a free tour
		String name = it.toUrl() + ".pk";
		new File(root, "navbr/tracks").mkdirs();
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(root, "navbr/tracks/" + name)));
		z.putNextEntry(new ZipEntry("tour.trk"));
		z.write("doc=tour.html\n(47.295,11.005,600)\n(47.291,11.005,650)\n(47.291,11.015,620)\n".getBytes("UTF-8"));
		z.putNextEntry(new ZipEntry("tour.html"));
		z.write("<html><body><h1>Zur Alm</h1></body></html>".getBytes("UTF-8"));
		z.close();
		mApp = Host.startToMap();
		PluginHost.openTestMap(mApp.get());

		PluginHost.trackMenu("Track \u00f6ffnen");
		Host.click(mApp.get(), name);
		waitUntil(() -> Application.getInstance().getTrack().getOpenedTrackApp() != null, 5000);
		Host.run(2000);
		Track t = Application.getInstance().getTrack().getOpenedTrackApp();
		assertTrue(t.getName().endsWith(name + "/tour.trk"));
		assertEquals(3, t.getTrackPointCount());
		String screen = Host.describe(mApp.get());
		assertTrue(screen, screen.contains("Toureninfo") && screen.contains("Zur Alm"));
		assertNull(((MapLayer2DBase) mApp.get().getMap()).getTrack());
		PluginHost.trackMenu("Schlie\u00dfe Track"); // no track left open for the next test
	}

	/** A tour document written over several lines reads as HTML does: a line break between two words is a space. */
	@Test
	public void aDocumentWrittenOverSeveralLinesKeepsTheSpaceBetweenItsLines() throws Exception {
		mApp = Host.startToMap();
		String doc = Application.getInstance().getDirectory("tracks") + "tour.html";
		HandMadeMap.put(new File(doc.substring("file://".length())), "<html><body>Zur Alm\nund zur\u00fcck.\n</body></html>\n");
		Document.buildAndShowDocumentAsync(doc, 0, null, "");
		PluginHost.waitText(mApp.get(), "Toureninfo", 5000);
		String screen = Host.describe(mApp.get());
		assertTrue(screen, screen.contains("Zur Alm und zur\u00fcck."));
	}
}
