package fendelor.io;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fendelor.license.LicenseManager;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class SealDecryptStreamTest
{
	/**
	 * A tile sealed with a licence key (mode 3) is refused while there is no licence, rather than
	 * "decrypted" with the key the shared seal had last (here the device key of mode 1).
	 */
	@Test
	public void aLicenceSealedTileIsRefusedWithoutTheLicence()
	{
		MIDlet.mContext = RuntimeEnvironment.getApplication();
		new SealDecryptStream(SealDecryptStream.CRYPT_MODE_HANDY_SPECIFIC, null, 0);
		try
		{
			new SealDecryptStream(SealDecryptStream.CRYPT_MODE_LICENSE_SPECIFIC, LicenseManager.ContentIdApemap.ContentId, 0);
			fail();
		}
		catch (IllegalStateException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("0134 Du hast noch keine Lizenz."));
		}
	}
}
