/*
 * Builds a licence file for the app's start-up to find in its storage directory. It then checks
 * that the start refuses the file and stores no licence record. The storage root is moved to a
 * temporary folder by a system property, which end() clears again. end() also takes the activity
 * through its full end. The file holds a LicenseRequest record for this device's id and the app's
 * content id. The record is padded to 128 bytes, passed through LicenseRequest.encrypt and written
 * as one hex line.
 */
package fendelor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import fendelor.apps.common.ApplicationKeyEx;
import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.testing.J2meTestRunner;
import fendelor.util.StringHelper;

@RunWith(J2meTestRunner.class)
public class LicenceFileTest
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
		// Cleared in every case, so a later test does not use this test's temporary storage root.
		System.clearProperty("navbrowser.storage");
	}

	/**
	 * apemap.lic in the app directory holds a well-formed licence for this device that the app's RSA
	 * key did not sign: the start imports it, refuses it and stores nothing.
	 */
	@Test
	public void theStartRefusesALicenceFileItsRsaKeyDidNotSign() throws Exception
	{
		File root = mTmp.newFolder("storage");
		// Set before the app starts, so the file written below lies under the root the starting
		// app uses.
		System.setProperty("navbrowser.storage", root.getAbsolutePath());
		MIDlet.mContext = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		// Built with this device's id, so the file names the device it is imported on.
		bs.write(new LicenseRequest(LicenseManager.ContentIdApemap.ContentId, new byte[20], 0, "xxxxx",
				ApplicationKeyEx.getDeviceId(), 0).getBytesInt());
		DataOutputStream dos = new DataOutputStream(bs);
		dos.writeUTF("");
		dos.write(new byte[20]);
		// Arrays.copyOf pads the record with zero bytes, or cuts it, to exactly 128 bytes before
		// it goes to encrypt.
		byte[] blob = LicenseRequest.encrypt(true, Arrays.copyOf(bs.toByteArray(), 128), 0, 128, null);
		File lic = new File(root, "navbr/apemap.lic");
		lic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(lic);
		// The encrypted block becomes hex text with a trailing newline, written as ISO8859_1
		// bytes.
		out.write((StringHelper.bytes2hex(blob) + "\n").getBytes("ISO8859_1"));
		out.close();

		mApp = Host.startToMap();

		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WHIN"))
		{
			log += item.msg + "\n";
		}
		// Either log message counts. The test only requires that the import ended in a refusal.
		assertTrue(log, log.contains("Keine g\u00fcltige Lizenz!") || log.contains("Fehler beim Lizenz Importieren!"));
		// Opened with create set to true, so a missing store does not throw. Zero records means
		// nothing was stored.
		RecordStore rs = RecordStore.openRecordStore(LicenseManager.RECORD_STORE_NAME, true);
		assertEquals(0, rs.getNumRecords());
		rs.closeRecordStore();
	}
}
