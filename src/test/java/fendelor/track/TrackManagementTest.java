/*
 * Opens "Track Verwaltung" from the track menu of the main menu and checks the list it shows.
 * Choosing "Neuer Track" must then bring up the "Start Track" form, filled in with the default
 * track name. No GPS setup is used here.
 */
package fendelor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.WmMenuList;
import fendelor.map.GuiLayer;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class TrackManagementTest {
	@Test
	public void trackManagementFromTheTrackMenuListsItsEntriesAndRunsTheChosenOne() {
		NavBrowser app = Host.startToMap().get();
		WmMenuList menu = ((GuiLayer) Application.getInstance().getGui()).getMainMenu().getTrackMenuItem().getMenu();
		int idx = 0;
		// The entry is found by its label, so the test does not depend on where it sits in the
		// track menu.
		while (!"Track Verwaltung".equals(menu.getString(idx))) {
			idx++;
		}
		// Selects the entry through the menu's own selection handler, as a tap on that row would.
		menu.onItemSelected(true, menu.getChild(idx), idx);
		List list = Host.waitFor(List.class, 5000);
		assertEquals("Track Verwaltung", list.getTitle());
		assertEquals("Track \u00f6ffnen", list.getString(0));
		assertEquals("Edit Track", list.getString(6));

		Host.click(app, "Neuer Track");
		Form name = Host.waitFor(Form.class, 5000);
		assertEquals("Start Track", name.getTitle());
		assertTrue(Host.describe(app).contains(Track.getDefaultTrackName()));
	}
}
