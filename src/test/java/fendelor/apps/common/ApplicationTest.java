/*
 * Checks that initPermissions, with no stored licence, clears permissions set beforehand and
 * leaves the commercial-licence flag false.
 */
package fendelor.apps.common;

import static org.junit.Assert.assertFalse;

import fendelor.testing.J2meTestRunner;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fendelor.license.LicenseManager;

/** Without a stored licence initPermissions leaves every permission bit unset. */
@RunWith(J2meTestRunner.class)
public class ApplicationTest {
	@Test
	public void noLicenceSetsNoPermission() {
		MIDlet.mContext = RuntimeEnvironment.getApplication();
		LicenseManager.initStatic();
		Permissions.initStatic();
		// Several bits are set first, so the assertions show that initPermissions clears them
		// rather than just finding them unset.
		Permissions.setPermission(Permissions.PERMISSION_ZOOM_BIGGER_THAN_TWO | Permissions.PERMISSION_POI_SEARCH
				| Permissions.PERMISSION_MAP_LIC | Permissions.PERMISSION_MAP_3D);
		Application.initPermissions(true);
		assertFalse(Application.mHasCommercialLicenses);
		// Checks each single bit in turn: 1, 2, 4, 8 and 0x10.
		for (int bit = 1; bit <= 0x10; bit <<= 1)
			assertFalse(Permissions.hasPermission(bit));
	}
}
