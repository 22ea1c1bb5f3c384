/*
 * Tests how the app handles an incoming NMS. receive() builds a data SMS from a fixed PDU head
 * plus the message text and broadcasts it on port 7500, as the platform delivers one. An incoming
 * message is stored as a file and opens the NMS list, and a message keeps its text whole. A
 * position request is answered with the position of a GPS fix, which fix() simulates through the
 * LocationManager shadow. NmsManagementTest reuses receive().
 */
package fendelor.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.WmMenuList;
import fendelor.location.Coordinate;
import fendelor.location.LocationProvider;
import fendelor.map.GuiLayer;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class NmsReceiveTest {
	private ActivityController<NavBrowser> mApp;

	@After
	public void end() {
		mApp.pause().stop().destroy();
	}

	/** An SMS from +4917012345 to port 7500 (as another copy of the app sends an NMS) arrives. */
	static void receive(NavBrowser app, String text) {
		// The head is copied unchanged for every message; only its byte at index 18 depends on the
		// text.
		byte[] head = { 0x00, 0x44, 0x0A, (byte) 0x91, (byte) 0x94, 0x71, 0x10, 0x32, 0x54, 0x00, 0x04,
				0x62, 0x21, 0x71, (byte) 0x90, 0x00, 0x00, 0x00, 0x00, 0x06, 0x05, 0x04, 0x1D, 0x4C, 0x00, 0x00 };
		// The text follows the 26-byte head directly, so a 40-character text gives a 66-byte PDU
		// whose byte 18 is 47.
		byte[] pdu = new byte[head.length + text.length()];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(text.getBytes(), 0, pdu, head.length, text.length());
		pdu[18] = (byte) (7 + text.length()); // user data header and text
		// The intent reaches the app's receiver for data SMS on port 7500, the port the send tests
		// expect; the PDU goes in the "pdus" extra, in 3GPP format.
		Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:7500"));
		sms.putExtra("pdus", new Object[] { pdu });
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		// 2 s lets the app store the message and update the screen before the caller looks.
		Host.run(2000);
	}

	@Test
	public void incomingNmsIsStoredAndOpensTheNmsList() throws Exception {
		mApp = Host.startToMap();
		receive(mApp.get(), "t=1;\nloc=47:16:09,11:24:14;\nmsg=Treffpunkt Alm;\n");

		// The NMS management dialog opens by itself within 3 s of the message arriving.
		assertTrue(Host.describe(mApp.get()), Host.waitFor(NmsManagementDialog.class, 3000) != null);
		String list = Host.describe(mApp.get());
		assertTrue(list, list.contains("\n  - +4917012345 "));
		File dir = new File(new URI(Application.getInstance().getDirectory("nms")));
		assertEquals(1, dir.list().length);
		String loc = new Coordinate("47:16:09,11:24:14").toString(1); // as the app writes the position
		// The stored file keeps t and msg as received, rewrites loc in the app's format and adds
		// the sender's number as adr.
		assertEquals("t=1;\nloc=" + loc + ";\nadr=+4917012345;\nmsg=Treffpunkt Alm;\n",
				new String(Files.readAllBytes(new File(dir, dir.list()[0]).toPath()), "UTF-8"));
	}

	@Test
	public void aMessageWithASemicolonIsStoredWhole() throws Exception {
		mApp = Host.startToMap();
		receive(mApp.get(), "t=1;\nloc=47:16:09,11:24:14;\nmsg=Alm; 14 Uhr;\n");

		File dir = new File(new URI(Application.getInstance().getDirectory("nms")));
		String stored = new String(Files.readAllBytes(new File(dir, dir.list()[0]).toPath()), "UTF-8");
		// The msg field runs up to the final ";\n", not to its first ';', so its inner semicolon
		// survives.
		assertTrue(stored, stored.endsWith("\nmsg=Alm; 14 Uhr;\n"));
	}

	@Test
	public void positionRequestIsAnsweredWithTheGpsPosition() throws Exception {
		// The shadow's record of sent data messages outlives a test, so it is cleared before the
		// answer is looked for.
		shadowOf(SmsManager.getDefault()).clearLastSentDataMessageParams();
		mApp = Host.startToMap();
		// The main menu's Gps entry and "Verbinden" attach the app to the GPS, so it has a fix to
		// answer with.
		WmMenuList menu = ((GuiLayer) Application.getInstance().getGui()).getMainMenu().getHideMenuItem().getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if ("Gps".equals(menu.getString(i))) {
				menu.invokeMenuItem(menu.getChild(i));
			}
		}
		Host.run(300);
		Host.click(mApp.get(), "Verbinden");
		fix(48.2085, 16.3731);

		// This message, with t=129, is the request; the answer goes back to the sender on the same
		// port with t=1, the same msg and the GPS position in place of the one sent.
		receive(mApp.get(), "t=129;\nloc=47:16:09,11:24:14;\nmsg=Wo bist du?;\n");

		ShadowSmsManager.DataMessageParams answer = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
		assertEquals("+4917012345", answer.getDestinationAddress());
		assertEquals(7500, answer.getDestinationPort());
		// Degrees go to deg:min:sec with the seconds cut: for example 0.2085° is 12.51', that is
		// 12' 30.6", which shows as 12:30; likewise 16.3731 gives 16:22:23.
		assertEquals("t=1;\nloc=48:12:30,16:22:23;\nmsg=Wo bist du?;\n", new String(answer.getData()));
	}

	/**
	 * The phone's GPS reports a fix from 5 satellites, again a second later while the app has no valid fix yet
	 * (it attaches to the GPS a moment after "Verbinden").
	 */
	public static void fix(double lat, double lon) throws Exception {
		// The shadow of the system LocationManager feeds the GNSS status and the locations the app
		// listens to.
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// At most five rounds; the loop returns early once the app's provider is AVAILABLE and has
		// a location.
		for (int k = 0; k < 5; k++) {
			if (LocationProvider.This.getState() != LocationProvider.AVAILABLE) { // a receiver tells its first fix once, not with every fix
				gps.simulateGnssStatusFirstFix(1000);
				GnssStatus.Builder sats = new GnssStatus.Builder();
				for (int i = 1; i <= 5; i++) {
					sats.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, 90, true, true, true, false, 0, false, 0);
				}
				gps.simulateGnssStatus(sats.build());
			}
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAltitude(230);
			l.setAccuracy(8);
			// Time and elapsed realtime are read after the 1 s idle, so each fix carries a later
			// stamp than the one before.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			gps.simulateLocation(l);
			Host.run(1200);
			// If five rounds pass without this, the method returns without failing, and the
			// caller's later assertions show it.
			if (LocationProvider.This.getState() == LocationProvider.AVAILABLE && LocationProvider.This.getLastKnownLocation() != null) {
				return;
			}
		}
	}
}
