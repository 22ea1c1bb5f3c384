/*
 * Drives the track file explorer of the running app through long-press menus and checks both the
 * files on disk and the screen text. Before each test, explorer() starts the app on the map and
 * writes three small files into the tracks directory: one at the top level, one in a subfolder and
 * one a level deeper, with mixed-case extensions. It then invokes "Track öffnen" of the track
 * menu. command() finds a row by its exact text, long-presses it and picks an entry of the menu
 * that opens, so each test is a chain of such commands followed by checks.
 */
package fendelor.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.GuiLayer;
import fendelor.testing.J2meTestRunner;

/** The file explorer, reached through "Track öffnen" of the track menu, on names with capitals. */
@RunWith(J2meTestRunner.class)
public class FileDialogTest {
	ActivityController<NavBrowser> mApp;
	File mTracks;

	@Before
	public void explorer() throws Exception {
		mApp = Host.startToMap();
		mTracks = new File(Application.getInstance().getDirectory("tracks").substring("file://".length()));
		write(new File(mTracks, "Tour A.gpx"));
		write(new File(mTracks, "Alte Touren/Berg Tour.GPX"));
		write(new File(mTracks, "Alte Touren/Bilder/Gipfel.JPG"));
		WmMenuList menu = ((GuiLayer) Application.getInstance().getGui()).getMainMenu().getTrackMenuItem().getMenu();
		for (int i = 0; i < menu.size(); i++) {
			// The loop does not stop at a match, so every entry with this title is invoked.
			if ("Track \u00f6ffnen".equals(menu.getString(i))) {
				menu.invokeMenuItem(menu.getChild(i));
			}
		}
		Host.run(1000);
	}

	static void write(File f) throws Exception {
		// For the nested paths this creates the subfolders. For the top-level file it creates the
		// tracks directory if it is not there yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write("<gpx/>".getBytes());
		out.close();
	}

	/** A long press on the row, then the entry of the menu that opens. */
	void command(String row, String entry) {
		View v = find(Host.top(mApp.get()), row);
		// The matching TextView sits somewhere inside a row. Climbing until the parent is the list
		// yields the row view itself, whose position the list can report. If the text is not on
		// screen, find returns null and this loop fails with a NullPointerException.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		AbsListView list = (AbsListView) v.getParent();
		int pos = list.getPositionForView(v);
		// The long-click listener is called directly with the row's position and id, with no touch
		// event.
		list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
		Host.run(300);
		Host.click(mApp.get(), entry);
	}

	static View find(View v, String text) {
		// The whole text must match, not a part of it. contentEquals compares characters, so any
		// CharSequence from getText with the same characters matches.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// Depth-first: the first match in child order wins, and for a view that is not a ViewGroup
		// the loop does not run.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void aFileIsRenamedAndADirectoryDeleted() throws Exception {
		command("Tour A.gpx", "Umbenennen");
		Host.type(mApp.get(), "Neuer Name", "Tour B.gpx");
		Host.click(mApp.get(), "Ok");
		Host.run(1000);
		command("Alte Touren/", "L\u00f6schen");
		assertTrue(Host.describe(mApp.get()), Host.describe(mApp.get()).contains("Willst du \"Alte Touren/\" wirklich l\u00f6schen?"));
		Host.click(mApp.get(), "Ja");
		Host.run(1000);

		// After the rename and the delete of the whole folder, the renamed file is the only name
		// left in the tracks directory.
		assertArrayEquals(new String[] {"Tour B.gpx"}, mTracks.list());
		String screen = Host.describe(mApp.get());
		assertTrue(screen, screen.contains("- Tour B.gpx") && !screen.contains("Alte Touren"));
	}

	@Test
	public void pasteAsksOnlyBeforeOverwritingAFileAndKeepsAFilePastedOntoItself() throws Exception {
		command("Tour A.gpx", "Kopieren");
		Host.click(mApp.get(), "Alte Touren/");
		Host.run(1000);
		// The copied file lands in the subfolder that is now open, as the next check shows.
		command("..", "Einf\u00fcgen");
		Host.run(1000);
		assertTrue(new File(mTracks, "Alte Touren/Tour A.gpx").exists());

		command("..", "Einf\u00fcgen");
		String screen = Host.describe(mApp.get());
		assertTrue(screen, screen.contains("\n  Frage\n  Datei \"") && screen.contains("Tour A.gpx\" existiert bereits!"));
		Host.click(mApp.get(), "Nein");
		// After "Nein" the subfolder holds three entries: Berg Tour.GPX, Bilder and the first copy
		// of Tour A.gpx.
		assertEquals(3, new File(mTracks, "Alte Touren").list().length);

		// a file cut and pasted onto itself stays
		command("Tour A.gpx", "Ausschneiden");
		// Cutting the file and pasting it into the same folder moves it onto itself. After "Ja"
		// the file must still exist.
		command("..", "Einf\u00fcgen");
		Host.click(mApp.get(), "Ja");
		Host.run(1000);
		assertTrue(new File(mTracks, "Alte Touren/Tour A.gpx").exists());
	}
}
