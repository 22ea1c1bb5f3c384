/*
 * Drives the NMS form "Position versenden" through the address book. The number field's "Adressen"
 * command opens a contact list, and its search narrows that list by a prefix. Two contacts are
 * picked, and Back returns them to the form before sending. The app is started, and its commands
 * run, through NmsSendTest helpers; the controller they share is stopped in end().
 */
package fendelor.nms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class NmsContactsTest {
	@After
	public void end() {
		NmsSendTest.sApp.pause().stop().destroy();
	}

	@Test
	public void contactsFoundBySearchAreEachSentThePosition() {
		NavBrowser app = NmsSendTest.openNms("Position versenden");
		Host.type(app, "Nachricht:", "Treffpunkt");
		// "Adressen" is a command of the number field
		Form form = (Form) Host.current();
		// Only the TextField labelled "Nummer:" gets focus, through its child view at index 1, so
		// the command that follows acts on that field.
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof TextField && "Nummer:".equals(((TextField) form.get(i)).getLabel())) {
				((ViewGroup) form.get(i)).getChildAt(1).requestFocus();
			}
		}
		NmsSendTest.command(app, "Adressen");
		// A command whose label matches is fed to the options menu as a RoboMenuItem, the same
		// path a tap on the menu entry takes, and the app then runs for 500 ms.
		for (Command c : ((List) Host.current()).getCommands()) {
			if ("Suche Adresse".equals(c.getLabel())) {
				app.onOptionsItemSelected(new RoboMenuItem().setTitle(c));
				Host.run(500);
			}
		}
		Host.type(app, "Adressensuche:", "Be");
		Host.click(app, "Zur\u00fcck");
		Host.run(1000);
		String found = Host.describe(app);
		// The search starts the list at the first name found for "Be", so a name sorted before
		// that prefix must be absent; found is also the failure message, so a failure prints the
		// whole screen.
		assertEquals(found, false, found.contains("Anna Berger")); // the list starts at the first name found
		Host.click(app, "Bernd Huber");
		Host.click(app, "Clara Moser");
		// A Back key press, sent as down then up events to the top view, closes the contact list
		// with its picks.
		Host.top(app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.top(app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.run(1000);
		String screen = Host.describe(app);
		// The form lists the picked contacts one per line, in the order they were clicked.
		assertEquals(screen, true, screen.contains("Bernd Huber\n  Clara Moser"));
		// Senden sends one data SMS per contact, but the shadow keeps only the last one, so only
		// the second contact's number can be checked.
		NmsSendTest.command(app, "Senden");

		// one SMS each, the last to Clara
		assertEquals("+43664333", shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getDestinationAddress());
	}
}
