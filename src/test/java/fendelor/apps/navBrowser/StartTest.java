package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Application;
import fendelor.gui.LayerCanvas;
import fendelor.gui.WmMenuList;
import fendelor.map.GuiLayer;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@After
	public void clear() {
		System.clearProperty("navbrowser.storage");
	}

	@Test
	public void firstStartAsksForTheTermsThenShowsTheMapScreenAndItsMenu() {
		ActivityController<NavBrowser> first = Host.start();
		Form terms = Host.waitFor(Form.class, 10000);
		assertEquals("Nutzungsbedingungen", terms.getTitle());
		Host.click(first.get(), "Zustimmen");
		assertTrue(Host.waitFor(LayerCanvas.class, 10000) != null);

		WmMenuList menu = ((GuiLayer) Application.getInstance().getGui()).getMainMenu().getHideMenuItem().getMenu();
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			items.append(menu.getString(i)).append(',');
		}
		assertEquals("Karten,Gps,NMS Verwaltung,Einstellungen,Hilfe,Exit,", items.toString());

		first.pause().stop().destroy();
		ActivityController<NavBrowser> second = Host.start();
		assertTrue(Host.waitFor(LayerCanvas.class, 10000) != null);
		assertTrue(Host.describe(second.get()), !Host.describe(second.get()).contains("Nutzungsbedingungen"));
	}

	/** A folder whose name only ends in "navbr" is not the app's: the first start makes its own navbr/ beside it. */
	@Test
	public void aFolderEndingInTheAppNameIsNotTakenAsTheAppDirectory() {
		File root = mTmp.getRoot();
		File other = new File(root, "old_navbr");
		assertTrue(other.mkdir());
		System.setProperty("navbrowser.storage", root.getAbsolutePath());
		Host.startToMap();
		assertTrue(new File(root, "navbr").isDirectory());
		assertEquals(0, other.list().length);
	}
}
