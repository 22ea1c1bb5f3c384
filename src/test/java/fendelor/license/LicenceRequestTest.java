/*
 * Runs the licence dialog against a local stub server that refuses every request. It checks what
 * the user sees and what the server received. The server address goes to the app through a system
 * property before the start. The finally block stops the server and clears the property even when
 * an assertion fails. The test waits for the dialog forms by class and checks the contents list,
 * the code entry and the refusal text.
 */
package fendelor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.WmMenuList;
import fendelor.license.payment.DlgForm;
import fendelor.map.GuiLayer;
import fendelor.stubs.LicenseRoute;
import fendelor.stubs.StubServer;
import fendelor.testing.J2meTestRunner;
import fendelor.plugins.PluginHost;

@RunWith(J2meTestRunner.class)
public class LicenceRequestTest
{
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private ActivityController<NavBrowser> mApp;

	/** The app ends as on a device, which resets its static state for the next test. */
	@After
	public void end()
	{
		if (mApp != null)
		{
			mApp.pause().stop().destroy();
			Host.run(500);
		}
	}

	/**
	 * Settings, "Lizenzen": the dialog shows the three contents, unchecked and read-only, and the code
	 * entry; the code goes to the licence server, which refuses every request, and the app shows the
	 * refusal.
	 */
	@Test
	public void theLicenceServerRefusesTheEnteredCodeAndTheAppShowsIt() throws Exception
	{
		LicenseRoute route = new LicenseRoute();
		StubServer server = new StubServer(mTmp.getRoot()).route("/service/GetLicense", route).start(0);
		// The address of the started server is set before the app starts, so the app's licence
		// requests reach the stub.
		System.setProperty("navbrowser.server", server.address());
		try
		{
			mApp = Host.startToMap();
			PluginHost.menu("Einstellungen");
			Host.click(mApp.get(), "Lizenzen");
			Form dialog = Host.waitFor(Form.class, 3000);
			assertEquals("Lizenzen", dialog.getTitle());
			// The contents choice group is the form's second item, index 1.
			ChoiceGroup contents = (ChoiceGroup) dialog.get(1);
			assertEquals(3, contents.size());
			assertEquals("Map3D", contents.getString(2));
			Host.click(mApp.get(), "Vollversion (f\u00fcr Offlinekarten)");
			// After the click, the loop checks indexes 0 to 2.
			for (int i = 0; i < 3; i++)
			{
				assertFalse(contents.isSelected(i));
			}

			// The label is matched as it stands, trailing space included.
			Host.type(mApp.get(), "Lizenzeingabe ", "12345");
			Host.click(mApp.get(), "Weiter");
			// Waits up to five seconds for the answer dialog, since the request first has to go to
			// the stub server and back.
			Host.waitFor(DlgForm.class, 5000);
			assertTrue(Host.describe(mApp.get()), Host.describe(mApp.get()).contains(LicenseRoute.REFUSAL));
			// The first request received must carry the entered code as the groupidshort property
			// in its XML.
			assertTrue(route.received().get(0).contains("<property name=\"groupidshort\" value=\"12345\"/>"));
			Host.click(mApp.get(), "Ok");
			// Confirming the refusal ends the process with "Abgebrochen!" on screen.
			assertTrue(Host.describe(mApp.get()), Host.describe(mApp.get()).contains("Abgebrochen!"));
		}
		finally
		{
			// Runs whether or not the test passed, so the server and the property do not outlive
			// this test.
			server.stop();
			System.clearProperty("navbrowser.server");
		}
	}
}
