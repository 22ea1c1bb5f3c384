package fendelor.license;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.testing.J2meTestRunner;
import fendelor.plugins.PluginHost;

@RunWith(J2meTestRunner.class)
public class ClearLicencesTest
{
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
	 * All settings, "Lizenzen vom Handy löschen" set to "Ein": the licence store is deleted and the
	 * app says so.
	 */
	@Test
	public void theSettingClearsTheStoredLicences() throws Exception
	{
		mApp = Host.startToMap();
		PluginHost.menu("Einstellungen");
		Host.scrollTo(mApp.get(), "Alle Einstellungen");
		Host.click(mApp.get(), "Alle Einstellungen");
		Host.choose(mApp.get(), "Lizenzen vom Handy l\u00f6schen", "Ein");
		Host.run(1000);
		assertTrue(Host.describe(mApp.get()), Host.describe(mApp.get()).contains("Lizenzen wurden gel\u00f6scht."));
		try
		{
			RecordStore.openRecordStore(LicenseManager.RECORD_STORE_NAME, false);
			fail();
		}
		catch (Exception e)
		{
		}
	}
}
