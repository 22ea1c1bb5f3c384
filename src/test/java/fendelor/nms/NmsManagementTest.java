/*
 * Checks the NMS management list of the main menu. An incoming NMS is stored as a file in the
 * app's nms directory and opens the list; Back returns to the map, and the menu entry "NMS
 * Verwaltung" lists the message by its sender. Deleting the row through its long-press menu
 * removes the file, and Back leaves for the map. A second message is then removed with the list
 * command "Alle löschen", after which the directory is empty and the list shows its placeholder
 * row.
 */
package fendelor.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;
import java.net.URI;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.LayerCanvas;
import fendelor.gui.WmMenuList;
import fendelor.map.GuiLayer;
import fendelor.plugins.PluginHost;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class NmsManagementTest {
	/**
	 * Set by the test and stopped in end(), so each test must start the app before anything can
	 * fail.
	 */
	private ActivityController<NavBrowser> mApp;

	@After
	public void end() {
		mApp.pause().stop().destroy();
	}

	@Test
	public void mainMenuNmsManagementListsTheMessagesDeletesOneOrAllAndBackLeavesTheEmptyList() throws Exception {
		mApp = Host.startToMap();
		NavBrowser app = mApp.get();
		NmsReceiveTest.receive(app, "t=1;\nloc=47:16:09,11:24:14;\nmsg=Treffpunkt Alm;\n");
		// Back closes the NMS list that the incoming message opened, and the map's LayerCanvas
		// must be back within 3 s.
		Host.top(app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.top(app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(Host.waitFor(LayerCanvas.class, 3000) != null);

		// The hide item of the main menu holds the full menu; each entry whose text matches is
		// invoked.
		WmMenuList menu = ((GuiLayer) Application.getInstance().getGui()).getMainMenu().getHideMenuItem().getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if ("NMS Verwaltung".equals(menu.getString(i))) {
				menu.invokeMenuItem(menu.getChild(i));
			}
		}
		Host.run(1000);
		String list = Host.describe(app);
		// In the screen description a row starts with the sender's number followed by a space.
		assertTrue(list, list.contains("title: NMS") && list.contains("\n  - +4917012345 "));
		// The nms directory comes as a URI string, hence File(URI); its file count is the number
		// of stored messages.
		File dir = new File(new URI(Application.getInstance().getDirectory("nms")));

		// "L\u00f6schen" of the row's menu empties the list; Back (its ListView has no focus) leaves it for the map
		PluginHost.longClick(app, 0);
		Host.click(app, "L\u00f6schen");
		assertEquals(0, dir.list().length);
		PluginHost.back(app);
		assertTrue(Host.describe(app), Host.waitFor(LayerCanvas.class, 3000) != null);

		NmsReceiveTest.receive(app, "t=1;\nloc=47:16:09,11:24:14;\nmsg=Treffpunkt Alm;\n");
		// The second message opens the list again, so Host.current() is that List, and its "Alle
		// löschen" command is chosen through the options menu.
		for (Command c : ((List) Host.current()).getCommands()) {
			if ("Alle l\u00f6schen".equals(c.getLabel())) {
				app.onOptionsItemSelected(new RoboMenuItem().setTitle(c));
			}
		}
		Host.run(1500);
		assertEquals(0, dir.list().length);
		// an empty list shows the code's placeholder
		assertTrue(Host.describe(app), Host.describe(app).endsWith("\n  - ape@map\n  NavBrowser"));
	}
}
