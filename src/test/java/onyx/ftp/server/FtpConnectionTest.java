package onyx.ftp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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

	/** PASV, then the command; returns everything sent over the data connection */
	private String transfer(String line) throws Exception
	{
		String pasv = command("PASV");
		assertTrue(pasv, pasv.startsWith("227 "));
		String[] p = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
		Socket data = new Socket(p[0] + "." + p[1] + "." + p[2] + "." + p[3],
				Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
		assertTrue(command(line).startsWith("150 "));
		InputStream is = data.getInputStream();
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		int c;
		while ((c = is.read()) != -1)
			bs.write(c);
		data.close();
		assertTrue(reply().startsWith("226 "));
		return bs.toString("UTF-8");
	}

	@Test(timeout = 20000)
	public void clientListsAndFetchesAFile() throws Exception
	{
		File tracks = mTmp.newFolder("tracks");
		FileOutputStream fos = new FileOutputStream(new File(tracks, "navlog.txt"));
		fos.write("line 1\nline 2\n".getBytes("UTF-8"));
		fos.close();

		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		final String[] retrieved = new String[1];
		mServer = new FtpServer()
		{
			public void onBeforeRetr(String absoluteFileName)
			{
				retrieved[0] = absoluteFileName;
			}
		};
		mServer.startAsync(new FtpConfig(port, "file://" + mTmp.getRoot().getAbsolutePath(), "127.0.0.1"));

		Socket control = null;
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
		assertTrue(command("TYPE I").startsWith("200 "));
		assertEquals("200 Directory changed to /tracks", command("CWD tracks"));
		assertEquals("257 \"/tracks\" is current directory", command("PWD"));

		String list = transfer("LIST");
		// one line: a file of 14 bytes
		assertTrue(list, list.startsWith("-rw-rw-rw-") && list.contains(" 14 ") && list.endsWith(" navlog.txt\r\n"));

		assertEquals("line 1\nline 2\n", transfer("RETR navlog.txt"));
		assertTrue(retrieved[0], retrieved[0].endsWith("/tracks/navlog.txt"));
		assertTrue(command("RETR ../missing.txt").startsWith("550 "));
		assertTrue(command("QUIT").startsWith("221 "));
		control.close();
	}
}
