/*
 * Checks that the "LicenseTest" plugin, once switched on in Settings -> Plugins and started from
 * the track menu after a restart, shows the refusal text that a stub server returns for
 * "/service/GetLicense". It also checks that confirming with "Ok" leaves "Abgebrochen!" on screen.
 * The server address and a temporary storage folder reach the app through JVM-wide system
 * properties. end() clears those properties after tearing down the activity and the server, so
 * later tests in the same JVM do not inherit them.
 */
package fendelor.plugins.LicenseTest;

import static fendelor.plugins.PluginHost.menu;
import static fendelor.plugins.PluginHost.switchOn;
import static fendelor.plugins.PluginHost.trackMenu;
import static fendelor.plugins.PluginHost.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.stubs.LicenseRoute;
import fendelor.stubs.StubServer;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class LicenseTestPluginTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private StubServer mServer;

	private ActivityController<NavBrowser> mApp;

	@After
	public void end() throws Exception {
		// Both fields may still be null when the test fails before it starts the server or the
		// app, hence the checks.
		if (mApp != null) {
			mApp.pause().stop().destroy();
			// Gives the looper 500 ms for work posted during teardown before the stub server goes
			// away.
			Host.run(500);
		}
		if (mServer != null) {
			mServer.stop();
		}
		System.clearProperty("navbrowser.server");
		System.clearProperty("navbrowser.storage");
	}

	@Test
	public void theLicenceRequestIsRefused() throws Exception {
		LicenseRoute route = new LicenseRoute();
		mServer = new StubServer(mTmp.newFolder("server")).route("/service/GetLicense", route).start(0);
		// The property is read from address() after start, so it carries whatever address the
		// running server ended up with.
		System.setProperty("navbrowser.server", mServer.address());
		System.setProperty("navbrowser.storage", mTmp.newFolder("storage").getAbsolutePath());
		mApp = Host.startToMap();
		// Settings -> Plugins: "LicenseTest" on; it takes effect at the next start
		menu("Einstellungen");
		switchOn(mApp.get(), "LicenseTest");
		waitText(mApp.get(), "Zur\u00fcck", 5000);
		Host.click(mApp.get(), "Zur\u00fcck");
		// The first controller is destroyed before mApp is replaced, so end() only has to tear
		// down the second start.
		mApp.pause().stop().destroy();
		mApp = Host.startToMap();

		trackMenu("LicenseTest");
		// waitText returns quietly on timeout, so the assertion below is what fails, with the
		// whole screen description as its message.
		waitText(mApp.get(), LicenseRoute.REFUSAL, 10000);
		assertTrue(Host.describe(mApp.get()), Host.describe(mApp.get()).contains(LicenseRoute.REFUSAL));
		// The route records each request it answers; exactly one means the plugin asked for its
		// license once.
		assertEquals(1, route.received().size());
		Host.click(mApp.get(), "Ok");
		assertTrue(Host.describe(mApp.get()), Host.describe(mApp.get()).contains("Abgebrochen!"));
	}
}
