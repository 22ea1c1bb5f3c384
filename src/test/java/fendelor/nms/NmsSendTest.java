/*
 * Tests the ways the NMS menu sends a position. openNms() starts the app, sets the map position
 * and opens an entry of the map menu's NMS item; tap() selects an entry of that menu, and
 * command() runs a form command. The position goes out as a data SMS to port 7500, as a plain text
 * SMS, or as an HTTP post to a StubServer. An emergency message over the SMS length is refused.
 * The send record of the SmsManager shadow is cleared in openNms() because it outlives a test.
 */
package fendelor.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import fendelor.apps.common.Application;
import fendelor.apps.common.SetLocationReason;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.WmMenuList;
import fendelor.location.Coordinate;
import fendelor.map.GuiLayer;
import fendelor.map.MenuBarPane_Main;
import fendelor.stubs.NmsRoute;
import fendelor.stubs.StubServer;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class NmsSendTest {
	static ActivityController<NavBrowser> sApp;

	@After
	public void end() {
		sApp.pause().stop().destroy();
	}

	/** Starts the app with the map at 48°06' N 15°30' E and taps the entry of the map menu's "NMS". */
	static NavBrowser openNms(String entry) {
		// SmsManager's record outlives a test
		shadowOf(SmsManager.getDefault()).clearLastSentDataMessageParams();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		sApp = Host.startToMap();
		NavBrowser app = sApp.get();
		// The map position is set before the menu is used, so every send carries 48.1 N 15.5 E at
		// 300 m.
		Application.getInstance().getMap().setLocationWithReason(SetLocationReason.PluginCall, new Coordinate(48.1, 15.5, 300f));
		tap(entry);
		return app;
	}

	static void tap(String entry) {
		// The NMS item of the main menu bar has its own menu; a matching entry is first selected
		// and then activated, as a tap would do.
		WmMenuList nms = ((GuiLayer) Application.getInstance().getGui()).getMainMenu().getItem(MenuBarPane_Main.ITEM_NMS).getMenu();
		for (int i = 0; i < nms.size(); i++) {
			if (entry.equals(nms.getString(i))) {
				nms.setSelectedIndex(i, false);
				nms.onItemSelected(true, nms.getChild(i), i);
			}
		}
		Host.run(300);
	}

	/** Runs a command of the form: its own button, or picked from "Optionen" when there are several. */
	static void command(NavBrowser app, String command) {
		// With several commands the form shows an "Optionen" button whose list holds them;
		// otherwise the command has its own button.
		if (Host.describe(app).contains("\n  Optionen")) {
			Host.click(app, "Optionen");
		}
		Host.click(app, command);
		// 1.5 s lets the send and its screen change finish before the caller checks.
		Host.run(1500);
	}

	@Test
	public void positionSentAsNmsGoesAsSmsToTheNmsPort() {
		NavBrowser app = openNms("Position versenden");
		Host.type(app, "Nummer:", "+4917012345");
		Host.type(app, "Nachricht:", "Treffpunkt");
		command(app, "Senden");

		ShadowSmsManager.DataMessageParams sms = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
		assertEquals("+4917012345", sms.getDestinationAddress());
		assertEquals(7500, sms.getDestinationPort());
		// For NMS the type field is 1; the position is the one openNms() set, written as
		// deg:min:sec.
		assertEquals("t=1;\nloc=48:05:59,15:30:00;\nmsg=Treffpunkt;\n", new String(sms.getData()));
	}

	@Test
	public void positionSentAsSmsGoesAsPlainTextSms() {
		NavBrowser app = openNms("Position versenden");
		Host.choose(app, "NMS Type", "SMS");
		Host.type(app, "Nummer:", "+4917012345");
		Host.type(app, "Nachricht:", "Treffpunkt");
		command(app, "Senden");

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+4917012345", sms.getDestinationAddress());
		// For plain SMS the type field is 5, and the text goes as a text message.
		assertEquals("t=5;\nloc=48:05:59,15:30:00;\nmsg=Treffpunkt;\n", sms.getText());
	}

	@Test
	public void positionSentAsNmsAfterSmsWasChosenGoesAsNms() {
		NavBrowser app = openNms("Position versenden");
		Host.choose(app, "NMS Type", "SMS");
		Host.choose(app, "NMS Type", "NMS");
		Host.type(app, "Nummer:", "+4917012345");
		Host.type(app, "Nachricht:", "Treffpunkt");
		command(app, "Senden");

		// Choosing SMS and then NMS again sends no text SMS: the choice made last decides the
		// channel.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("t=1;\nloc=48:05:59,15:30:00;\nmsg=Treffpunkt;\n",
				new String(shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getData()));
	}

	@Test
	public void positionSentByHttpIsPostedToTheAddressAsGiven() throws Exception {
		// A StubServer on a port the system picks (0) records each post in NmsRoute; the system
		// property gives the app its address and is cleared in finally, so later tests don't see
		// it.
		NmsRoute nms = new NmsRoute();
		StubServer server = new StubServer(new File("target")).route("/", nms).start(0);
		System.setProperty("navbrowser.server", server.address());
		try {
			NavBrowser app = openNms("Position versenden");
			Host.choose(app, "NMS Type", "HTTP");
			Host.type(app, "Adresse:", "www.maps.example/Team/Inbox?user=Anna");
			Host.type(app, "Nachricht:", "Treffpunkt");
			command(app, "Senden");

			assertEquals(1, nms.received().size());
			Map<String, String> got = nms.received().get(0);
			// Only the path with its query arrives, as typed after the host; the type is 2 and the
			// position uses Coordinate.toString(3).
			assertEquals("/Team/Inbox?user=Anna", got.get("path"));
			assertEquals("2", got.get("t"));
			assertEquals(new Coordinate(48.1, 15.5, 300f).toString(3), got.get("loc"));
			assertEquals("Treffpunkt", got.get("msg"));
		} finally {
			server.stop();
			System.clearProperty("navbrowser.server");
		}
	}

	@Test
	public void emergencyOverTheSmsLimitIsRefused() {
		// an emergency template with three long choices, saved from "Hilferuf erstellen"
		NavBrowser app = openNms("Hilferuf erstellen");
		// A template for the number 112 is marked "Als Hilferuf", given three text choices and
		// saved; it then becomes an entry of the NMS menu under its number.
		Host.type(app, "Nummer:", "112");
		Host.click(app, "Als Hilferuf");
		String[] choices = { "Beinbruch beim Abstieg ins Tal", "Zwei Personen eine bewusstlos", "Lawine am Nordhang unterm Grat" };
		for (int i = 0; i < 3; i++) {
			Host.type(app, (i + 1) + ".Textvorlage:", choices[i]);
		}
		command(app, "Speichern");

		// sent at the map position with all choices and a long text
		tap("112");
		// The long text plus all three picked choices make a message longer than one SMS allows.
		Host.type(app, "Nachricht:", "Hilferuf von der Huette: bitte sofort kommen, Wetter schlecht, Sicht unter zwanzig Meter, Weg vereist");
		for (int i = 0; i < 3; i++) {
			Host.click(app, choices[i]);
		}
		command(app, "Senden");

		// The refusal shows "Nachricht zu lange!", and no data SMS goes out, as the cleared record
		// stays null.
		assertTrue(Host.describe(app), Host.describe(app).contains("Nachricht zu lange!"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams());
	}
}
