package fendelor.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import javax.microedition.midlet.MIDlet;

import fendelor.apps.common.ApplicationKeyEx;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class LicenseTest
{
	/**
	 * A well-formed licence for this device that the RSA key did not sign (the RSA step left out,
	 * as getBytes(LIC_MOD_NO_RSA) does): the public-key step garbles it, so it is refused and
	 * nothing is stored.
	 */
	@Test
	public void refusesALicenceItsRsaKeyDidNotSign() throws Exception
	{
		MIDlet.mContext = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write(new LicenseRequest(LicenseManager.ContentIdApemap.ContentId, new byte[20], 0, "xxxxx",
				ApplicationKeyEx.getDeviceId(), 0).getBytesInt());
		DataOutputStream dos = new DataOutputStream(bs);
		dos.writeUTF("");
		dos.write(new byte[20]);
		byte[] blob = LicenseRequest.encrypt(true, Arrays.copyOf(bs.toByteArray(), 128), 0, 128, null);

		boolean refused;
		try
		{
			refused = LicenseManager.me().addLicense(blob) == null;
		}
		catch (Exception e)
		{
			refused = true;
		}
		assertTrue(refused);
		LicenseManager.me().resetLicenseStatus();
		assertFalse(LicenseManager.me().isApemapLicense());
	}
}
