/*
 * Checks that the GroupControl plugin notifies every group member of an accident. EverySms is
 * installed as the shadow of SmsManager and records each data SMS, where the stock shadow keeps
 * only the last one. shadow() fixes it onto the default SmsManager before each test. The test
 * writes a group file and switches the plugin on, then restarts the app. After setting an
 * accident, it picks the group in the plugin's dialog and runs "Alle benachichtigen", expecting
 * one SMS per member.
 */
package fendelor.plugins.GroupControl;

import static fendelor.plugins.PluginHost.back;
import static fendelor.plugins.PluginHost.menu;
import static fendelor.plugins.PluginHost.openTestMap;
import static fendelor.plugins.PluginHost.put;
import static fendelor.plugins.PluginHost.switchOn;
import static fendelor.plugins.PluginHost.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.poi.HandMadeMap;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
@Config(shadows = GroupControlTest.EverySms.class)
public class GroupControlTest {
	/** ShadowSmsManager keeps the last message sent; this one keeps each. */
	@Implements(SmsManager.class)
	public static class EverySms extends ShadowSmsManager {
		/**
		 * Static and shared by all instances, so the test clears it before the action it counts;
		 * each entry is the number, a space and the text.
		 */
		static ArrayList<String> sSent = new ArrayList<String>();

		@Implementation
		protected void sendDataMessage(String destinationAddress, String scAddress, short destinationPort, byte[] data,
				PendingIntent sentIntent, PendingIntent deliveryIntent) {
			// super keeps the last-message record of ShadowSmsManager, while the list adds one
			// entry per call.
			super.sendDataMessage(destinationAddress, scAddress, destinationPort, data, sentIntent, deliveryIntent);
			sSent.add(destinationAddress + " " + new String(data));
		}
	}

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * SmsManager.getDefault() is one object per sandbox, which may have got its shadow before this class was
	 * configured; give it one of this class.
	 */
	@Before
	public void shadow() throws Exception {
		// Robolectric keeps an object's shadow in its __robo_data__ field, so replacing it makes
		// getDefault() record into EverySms.
		Field data = SmsManager.class.getDeclaredField("__robo_data__");
		data.setAccessible(true);
		data.set(SmsManager.getDefault(), new EverySms());
	}

	private ActivityController<NavBrowser> mApp;

	/** The app ends as on a device, which resets its static state for the next test. */
	@After
	public void end() {
		if (mApp != null) {
			mApp.pause().stop().destroy();
			Host.run(500);
		}
		System.clearProperty("navbrowser.storage");
	}

	@Test
	public void notifyingTheGroupSendsTheAccidentToEveryMember() throws Exception {
		File storage = mTmp.getRoot();
		System.setProperty("navbrowser.storage", storage.getAbsolutePath());
		HandMadeMap.write(storage);
		// The group file lists one member per line as number;name, two members here.
		put(storage, "navbr/GroupControl/adr/team.adr", "+4917011111;Anna\n+4917022222;Bernd\n");
		mApp = Host.startToMap();
		// Settings -> Plugins: "GroupControl" on; it takes effect at the next start
		menu("Einstellungen");
		switchOn(mApp.get(), "GroupControl");
		waitText(mApp.get(), "Zur\u00fcck", 5000);
		Host.click(mApp.get(), "Zur\u00fcck");
		mApp.pause().stop().destroy();
		mApp = Host.startToMap();
		openTestMap(mApp.get());

		menu("Unfall setzen");
		menu("Gruppen Kontrolle");
		// The group row, empty at first, opens a chooser of group files; picking team.adr sets the
		// group, Back leaves, and opening the dialog again shows it.
		Host.click(mApp.get(), "Grp.: <<leer>>");
		waitText(mApp.get(), "team.adr", 5000);
		Host.click(mApp.get(), "team.adr");
		Host.run(1000);
		back(mApp.get());
		menu("Gruppen Kontrolle");
		List dialog = (List) Host.current();
		assertEquals(Host.describe(mApp.get()), "Grp.: team.adr", dialog.getString(0));
		// Row 2 of the dialog holds the accident location.
		assertTrue(dialog.getString(2), dialog.getString(2).startsWith("Ort: "));
		EverySms.sSent.clear();
		for (Command c : dialog.getCommands()) {
			if (c.getLabel().equals("Alle benachichtigen")) {
				// an ITEM command: the row's context menu gives it to the list
				dialog.commandAction(c);
			}
		}
		// Each member gets one data SMS, in file order, naming the Einsatz.
		Host.run(2000);
		assertEquals(2, EverySms.sSent.size());
		assertTrue(EverySms.sSent.get(0), EverySms.sSent.get(0).startsWith("+4917011111 ") && EverySms.sSent.get(0).contains("Einsatz: Einsatz"));
		assertTrue(EverySms.sSent.get(1), EverySms.sSent.get(1).startsWith("+4917022222 ") && EverySms.sSent.get(1).contains("Einsatz: Einsatz"));
	}
}
