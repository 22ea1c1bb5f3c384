/*
 * Tests waypoints on an offline device whose storage holds the hand-made atlas "T". New waypoints
 * are written into the 0.25 degree cell file N4725E01100.trk, which cell() reads back. The
 * "Wegpunkte" list shows them with their distance, and its "Anzeigen" and "Löschen" commands move
 * the map to a point, open its linked document, or remove its line from the file. The coordinate
 * dialog is checked in each of its seven formats, each giving the same point, and it rejects a
 * malformed CH1903 entry. storage() runs before each test so the app started inside the test finds
 * the storage property and the atlas; clear() removes the property again.
 */
package fendelor.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.widget.EditText;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.GuiMaster;
import fendelor.gui.WmList;
import fendelor.gui.WmMenuList;
import fendelor.location.CoordinateDialog;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class WaypointsTest {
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

	/** The text of the 0.25 degree cell file of 47.283/11.017. */
	String cell() throws Exception {
		File f = new File(mRoot, "navbr/pois/N4725E01100.trk");
		// A missing file reads as "", so the contains checks fail with an empty message instead of
		// throwing.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	static WmMenuList wpMenu() {
		// The waypoint menu comes from the same main menu bar that HandMadeMap.bar() returns.
		return HandMadeMap.bar().getWpMenuItem().getMenu();
	}

	/** Types into the n-th item of the coordinate dialog on the screen. */
	public static void field(int n, String text) {
		((EditText) ((TextField) ((CoordinateDialog) Host.current()).get(n)).getChildAt(1)).setText(text);
		// Gives the dialog a moment of looper time to take the typed text before the next field or
		// command.
		Host.run(100);
	}

	/** Runs the command with that label of the list layer on top of the map. */
	static void command(WmList list, String label) throws Exception {
		// The list is a layer drawn on the map, not a platform List, so its commands are read from
		// the private mCommands field rather than from Host.current().
		Field f = WmList.class.getDeclaredField("mCommands");
		f.setAccessible(true);
		for (Object c : (Vector<?>) f.get(list)) {
			if (label.equals(((Command) c).getLabel())) {
				((CommandListener) list).commandAction((Command) c, null);
				Host.runClock(1000);
				return;
			}
		}
		// Reached only when no command has that label.
		throw new AssertionError("no command " + label);
	}

	@Test
	public void addedWaypointIsStoredInItsCellListedByDistanceAndDeletedAndADocLinkOpensItsDocument() throws Exception {
		// a waypoint stored before, 550 m north of the map's centre, with a document beside its cell file
		HandMadeMap.put(new File(mRoot, "navbr/pois/N4725E01100.trk"), "(47.295,11.01,-1.0,0);doc=info.html;H\u00fctte\n");
		// The "doc=info.html" entry of the cell line names this file, placed beside the cell file.
		HandMadeMap.put(new File(mRoot, "navbr/pois/info.html"), "<html><body><p>H\u00fctte am See</p></body></html>");
		ActivityController<NavBrowser> app = Host.startToMap();
		HandMadeMap.open(app.get());
		HandMadeMap.menu(wpMenu(), "Wegpunkt hinzuf\u00fcgen");
		Host.waitFor(CoordinateDialog.class, 5000);
		// In the default DD:MM:SS format, 471700 is 47°17'00", which is 47.28333, and 110100 is
		// 11°01'00", which is 11.01667.
		field(1, "471700");
		field(2, "110100");
		Host.type(app.get(), "Beschreibung", "Alm");
		Host.click(app.get(), "Ok");
		Host.runClock(1000);
		// The new line is added to the cell file while the older "Hütte" line stays.
		assertTrue(cell(), cell().contains(";H\u00fctte\n") && cell().contains(";Alm"));

		HandMadeMap.menu(wpMenu(), "Wegpunkte");
		WmList list = (WmList) GuiMaster.getInstance().mLayerCanvas.getTopLayer();
		assertEquals(2, list.size());
		assertEquals("H\u00fctte (550m)", list.getString(0));
		// Against the map centre 47.29/11.01, Alm lies about 741 m south and 503 m east, about
		// 0.89 km away, so it comes after the nearer Hütte.
		assertEquals("Alm (890m)", list.getString(1));

		// the first "Anzeigen" moves the map to the point, the second opens its document
		list.setSelectedIndex(0);
		command(list, "Anzeigen");
		// The selection is set again before the second command instead of relying on what the
		// first one left.
		list.setSelectedIndex(0);
		command(list, "Anzeigen");
		Host.runClock(2000);
		assertTrue(Host.describe(app.get()), Host.describe(app.get()).contains("H\u00fctte am See"));

		list.setSelectedIndex(1);
		// Row 1 is Alm; after deletion the list shrinks and the cell file keeps only Hütte.
		command(list, "L\u00f6schen");
		assertEquals(1, list.size());
		assertTrue(cell(), cell().contains(";H\u00fctte") && !cell().contains("Alm"));
	}

	@Test
	public void coordinateDialogReadsThePointInEachOfItsFormats() throws Exception {
		ActivityController<NavBrowser> app = Host.startToMap();
		// 47 deg 17' N, 11 deg 1' E in the dialog's formats 1 to 7
		String[][] formats = { { "DD:MM:SS", "471700", "110100" }, { "DD:MM.MMMMM", "4717.0", "1101.0" },
				{ "DD.dddd", "47.28333", "11.01667" }, { "DD:MM:SS.SSSS", "471700.0", "110100.0" },
				{ "UTM", "5238623", "652503" }, { "CH1903", "243110", "870601" }, { "MGRS", "32T PT 52503 38623" } };
		// Each format gets a fresh dialog from the menu, and its name is typed as the description
		// so each stored line can be told apart later.
		for (String[] f : formats) {
			HandMadeMap.menu(wpMenu(), "Wegpunkt hinzuf\u00fcgen");
			Host.waitFor(CoordinateDialog.class, 5000);
			Host.choose(app.get(), "Format", f[0]);
			// UTM needs its zone chosen, since northing and easting alone do not fix a point.
			if (f[0].equals("UTM")) {
				Host.choose(app.get(), "Zone", "32");
			}
			// Fields are numbered from 1; MGRS fills only field 1 with its whole reference.
			for (int i = 1; i < f.length; i++) {
				field(i, f[i]);
			}
			if (f[0].equals("DD.dddd")) {
				// the value in the label is in the format chosen (not the JSR's DD_MM_SS_F)
				assertEquals("Breite 47.2833\n", ((TextField) ((CoordinateDialog) Host.current()).get(1)).getLabel());
			}
			Host.type(app.get(), "Beschreibung", f[0]);
			Host.click(app.get(), "Ok");
		}
		Host.runClock(1000);
		// The groups are latitude, longitude and the text after the first ';', which here is the
		// description.
		Matcher m = Pattern.compile("\\(([-0-9.]+),([-0-9.]+),[^;]*;(.*)").matcher(cell());
		StringBuilder found = new StringBuilder();
		while (m.find()) {
			// A tolerance of 0.0001 degrees is about 11 m of latitude.
			assertEquals(m.group(3), 47.28333, Double.parseDouble(m.group(1)), 0.0001);
			assertEquals(m.group(3), 11.01667, Double.parseDouble(m.group(2)), 0.0001);
			found.append(m.group(3)).append(',');
		}
		// The descriptions come out in the order they were added, so every format stored one
		// point.
		assertEquals("DD:MM:SS,DD:MM.MMMMM,DD.dddd,DD:MM:SS.SSSS,UTM,CH1903,MGRS,", found.toString());

		HandMadeMap.menu(wpMenu(), "Wegpunkt hinzuf\u00fcgen");
		Host.waitFor(CoordinateDialog.class, 5000);
		Host.choose(app.get(), "Format", "CH1903");
		// "24x" is not a number, so the dialog refuses the point and shows the CH1903 error rather
		// than storing it.
		field(1, "24x");
		field(2, "870601");
		Host.click(app.get(), "Ok");
		assertTrue(Host.describe(app.get()), Host.describe(app.get()).contains("0151 Ung\u00fcltige CH1903 Coordinate!"));
	}
}
