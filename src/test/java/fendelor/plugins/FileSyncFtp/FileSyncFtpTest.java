/*
 * Runs an FTP session against the FileSyncFtp plugin over real sockets. The plugin is switched on
 * in the settings, and the app is restarted so it takes effect. "Mit PC verbinden" then starts the
 * server on port 1521. The test logs in anonymously, then lists, downloads, uploads, renames and
 * deletes files, checking each step by reply code and in the files under the temporary storage.
 * command() sends one line and reads its reply through reply(), and transfer() wraps PASV and a
 * data connection around a command; mIn and mOut must be set before either is used.
 */
package fendelor.plugins.FileSyncFtp;

import static fendelor.plugins.PluginHost.back;
import static fendelor.plugins.PluginHost.menu;
import static fendelor.plugins.PluginHost.put;
import static fendelor.plugins.PluginHost.switchOn;
import static fendelor.plugins.PluginHost.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import fendelor.apps.navBrowser.Host;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class FileSyncFtpTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * The control connection's reply stream, read line by line as US-ASCII.
	 */
	private BufferedReader mIn;

	private OutputStream mOut;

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

	private String reply() throws Exception {
		String line = mIn.readLine();
		// A fourth character '-' marks a multi-line reply; lines are skipped until one starts with
		// the same three-digit code and a space, which ends the reply and is returned.
		while (line.charAt(3) == '-') {
			String next;
			do
				next = mIn.readLine();
			while (!next.startsWith(line.substring(0, 3) + " "));
			line = next;
		}
		return line;
	}

	private String command(String line) throws Exception {
		// FTP commands end in CRLF; flushing sends the line at once so the reply can be read.
		mOut.write((line + "\r\n").getBytes("US-ASCII"));
		mOut.flush();
		return reply();
	}

	/** PASV, then the command; sends up (if not null) and returns what came over the data connection. */
	private String transfer(String line, String up) throws Exception {
		String pasv = command("PASV");
		String[] p = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
		// The PASV reply holds h1,h2,h3,h4,p1,p2 in parentheses; the port is p1*256+p2, so for
		// example 5,10 gives 1290.
		Socket data = new Socket(p[0] + "." + p[1] + "." + p[2] + "." + p[3], Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
		// The data connection is opened before the command is sent, and the server answers with
		// 150 when the transfer starts.
		assertTrue(command(line).startsWith("150 "));
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		if (up != null) {
			data.getOutputStream().write(up.getBytes("UTF-8"));
		} else {
			InputStream is = data.getInputStream();
			for (int c; (c = is.read()) != -1;) {
				bs.write(c);
			}
		}
		// Closing the data socket ends an upload; the 226 reply then confirms the transfer in
		// either direction.
		data.close();
		assertTrue(reply().startsWith("226 "));
		return bs.toString("UTF-8");
	}

	@Test(timeout = 120000)
	public void aClientOnThisMachineWorksOnTheAppDirectory() throws Exception {
		File storage = mTmp.getRoot();
		// The app's storage root is the temporary folder, so its files appear under navbr in it.
		System.setProperty("navbrowser.storage", storage.getAbsolutePath());
		mApp = Host.startToMap();
		// Settings -> Plugins: "FileSyncFtp" on; it takes effect at the next start
		menu("Einstellungen");
		switchOn(mApp.get(), "FileSyncFtp");
		waitText(mApp.get(), "Zur\u00fcck", 5000);
		Host.click(mApp.get(), "Zur\u00fcck");
		// The plugin takes effect only at the next start, so the app is ended and started again.
		mApp.pause().stop().destroy();
		mApp = Host.startToMap();
		File dir = new File(storage, "navbr");
		put(dir, "tracks/tour.trk", "a track\n");

		menu("Mit PC verbinden");
		// The connect screen shows an ftp URL with the device's IPv4 address and port 1521.
		assertTrue(Host.describe(mApp.get()), Host.describe(mApp.get()).matches("(?s).*\n  ftp://[0-9.]+:1521\n.*"));

		Socket control = new Socket("127.0.0.1", 1521);
		mIn = new BufferedReader(new InputStreamReader(control.getInputStream(), "US-ASCII"));
		mOut = control.getOutputStream();
		assertTrue(reply().startsWith("220 "));
		assertTrue(command("USER anonymous").startsWith("331 "));
		assertTrue(command("PASS x").startsWith("230 "));
		assertTrue(command("TYPE I").startsWith("200 "));
		// The LIST output names the tracks directory on a line that ends in CRLF.
		assertTrue(transfer("LIST", null).contains(" tracks\r\n"));
		assertEquals("a track\n", transfer("RETR tracks/tour.trk", null));
		transfer("STOR tracks/new.trk", "from the PC\n");
		assertEquals("from the PC\n", new String(java.nio.file.Files.readAllBytes(new File(dir, "tracks/new.trk").toPath()), "UTF-8"));
		assertTrue(command("RNFR tracks/new.trk").startsWith("350 "));
		assertTrue(command("RNTO tracks/renamed.trk").startsWith("250 "));
		assertTrue(new File(dir, "tracks/renamed.trk").exists());
		assertTrue(command("DELE tracks/tour.trk").startsWith("250 "));
		assertFalse(new File(dir, "tracks/tour.trk").exists());
		command("QUIT");
		control.close();

		// Back stops the server
		back(mApp.get());
		// A refused connection (ConnectException) passes, while an accepted one means the port is
		// still open and fails the test.
		try {
			new Socket("127.0.0.1", 1521).close();
			throw new AssertionError("the server still listens");
		} catch (ConnectException e) {
		}
	}
}
