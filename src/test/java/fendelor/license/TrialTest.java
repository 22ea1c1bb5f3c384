package fendelor.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.common.Permissions;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.testing.J2meTestRunner;
import fendelor.util.PropertyManagerMe;

@RunWith(J2meTestRunner.class)
public class TrialTest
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

	/** The check the atlas zoom-in makes before it opens map index 2 of an offline atlas. */
	static boolean deepZoom()
	{
		return Permissions.getPERMISSION_ZOOM_BIGGER_THAN_TWO(2, true);
	}

	/**
	 * Without a licence, deep atlas zoom is open for 20 minutes of use, closed after them and open again
	 * for a new trial 10 h after the last one ended. The clock is moved by moving the app's own time
	 * stamps back: the session start, then the trial's end.
	 */
	@Test
	public void theTrialOpensDeepZoomFor20MinutesAndAgain10HoursLater() throws Exception
	{
		mApp = Host.startToMap();
		assertTrue(deepZoom());

		// 19:58 of this session have gone by; the trial ends 2 s into the next one
		Permissions.mStartTime = System.currentTimeMillis() - Permissions.TRY_TIME + 2000;
		mApp.pause().stop().destroy();
		mApp = Host.startToMap();
		Host.run(2500);
		assertFalse(deepZoom());
		Host.run(300);
		assertTrue(Host.describe(mApp.get()), Host.describe(mApp.get()).contains("Version Info"));

		mApp.pause().stop().destroy();
		mApp = Host.startToMap();
		assertFalse(deepZoom());

		String end = PropertyManagerMe.getInstance().getProperty(Permissions.PROPERTY_PERMISSION_TIME);
		assertTrue(end, end.startsWith("c"));
		PropertyManagerMe.getInstance().setProperty(Permissions.PROPERTY_PERMISSION_TIME,
				"c" + (Long.parseLong(end.substring(1)) - 10 * 3600 * 1000L - 60000));
		mApp.pause().stop().destroy();
		mApp = Host.startToMap();
		assertTrue(deepZoom());
	}
}
