/*
 * Checks log rotation at startup. A navlog.txt over Log.BACKUP_FILE_SIZE must replace the existing
 * navlog.bak when the app starts to the map, and a fresh navlog.txt must begin. Both files are
 * written into the app directory before the start, so the rotation finds them in place.
 */
package fendelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fendelor.apps.navBrowser.Host;
import fendelor.gui.SettingsTest;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class LogTest {
	/**
	 * Writes size zero bytes to f and replaces any earlier contents; only the resulting length
	 * matters to the checks.
	 */
	static void write(File f, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	/**
	 * The app directory is the folder "NavBr" a person made, under ".../Android/data/fendelor.apps.navBrowser/",
	 * a path with dots.
	 */
	@Test
	public void aLogOverItsLimitReplacesTheOldBakAndANewOneBeginsAtTheStart() throws Exception {
		Host.freshProcess();
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "NavBr");
		dir.mkdirs();
		write(new File(dir, "navlog.bak"), 10);
		// A thousand bytes over the limit forces rotation, and the 10-byte old .bak lets the
		// length check below tell that it was replaced.
		write(new File(dir, "navlog.txt"), Log.BACKUP_FILE_SIZE + 1000);

		Host.startToMap();
		// The path must contain a dot, as the data folder named after the package does.
		assertTrue(dir.getPath(), dir.getPath().contains("."));
		assertEquals(Log.BACKUP_FILE_SIZE + 1000, new File(dir, "navlog.bak").length());
		long size = new File(dir, "navlog.txt").length();
		// The new log holds only what was written since the start, so it is non-empty but below
		// the limit.
		assertTrue("" + size, size > 0 && size < Log.BACKUP_FILE_SIZE);
	}
}
