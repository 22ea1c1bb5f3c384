/*
 * Drives an FtpServer over a raw control socket. The test finds a free port, starts the server on
 * the temporary folder's root and retries connecting until it listens. It then sends commands one
 * line at a time and checks each reply's three-digit code, ending with a RETR of an absent file.
 */
package onyx.ftp.server;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpConnectionTest
{
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private FtpServer mServer;

	private BufferedReader mIn;

	private OutputStream mOut;

	@After
	public void tearDown()
	{
		// Null when the test failed before creating the server.
		if (mServer != null)
			mServer.stop();
	}

	private String reply() throws Exception
	{
		String line = mIn.readLine();
		// multi-line replies end with "code "
		while (line.charAt(3) == '-')
		{
			String next;
			do
				next = mIn.readLine();
			while (!next.startsWith(line.substring(0, 3) + " "));
			line = next;
		}
		return line;
	}

	private String command(String line) throws Exception
	{
		mOut.write((line + "\r\n").getBytes("US-ASCII"));
		mOut.flush();
		return reply();
	}

	@Test(timeout = 20000)
	public void retrOfAMissingFileIsRefused() throws Exception
	{
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		mServer = new FtpServer();
		mServer.startAsync(new FtpConfig(port, "file://" + mTmp.getRoot().getAbsolutePath(), "127.0.0.1"));

		Socket control = null;
		// Makes up to 102 attempts 50 ms apart, about five seconds, because startAsync may return
		// before the port is open.
		for (int i = 0; control == null; i++)
		{
			try
			{
				control = new Socket("127.0.0.1", port);
			}
			catch (java.net.ConnectException e)
			{
				if (i > 100)
					throw e;
				Thread.sleep(50);
			}
		}
		mIn = new BufferedReader(new InputStreamReader(control.getInputStream(), "US-ASCII"));
		mOut = control.getOutputStream();

		assertTrue(reply().startsWith("220 "));
		assertTrue(command("USER anonymous").startsWith("331 "));
		assertTrue(command("PASS x").startsWith("230 "));
		assertTrue(command("RETR missing.txt").startsWith("550 "));
		assertTrue(command("QUIT").startsWith("221 "));
		control.close();
	}
}
