package fendelor.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Line reader over java.io.BufferedReader. \n, \r and \r\n end a line. An InputStream is read as
 * UTF-8.
 */
public class BufferedReader
{
	private java.io.BufferedReader mReader;

	/**
	 * Set by the non-blocking constructor: readLine then takes only what the stream has available.
	 */
	private InputStream mNonBlockingStream;

	private StringBuffer mLine;

	private boolean mSkipLF;

	public BufferedReader(InputStream is)
	{
		this(new InputStreamReader(is, java.nio.charset.StandardCharsets.UTF_8));
	}

	public BufferedReader(Reader in)
	{
		mReader = new java.io.BufferedReader(in);
	}

	public BufferedReader(Reader in, int bufSize)
	{
		mReader = new java.io.BufferedReader(in, bufSize);
	}

	/**
	 * Non-blocking form: is is the stream behind in. readLine returns null while no full line has
	 * arrived; the part read so far is kept for the next call.
	 */
	public BufferedReader(Reader in, InputStream is, int bufSize)
	{
		this(in, bufSize);
		mNonBlockingStream = is;
		mLine = new StringBuffer(bufSize);
	}

	/**
	 * @return the next line without its end, or null at the end of the stream (non-blocking form:
	 *         also while no full line is available)
	 */
	public String readLine() throws IOException
	{
		if (mNonBlockingStream == null)
			return mReader.readLine();

		while (mReader.ready() || mNonBlockingStream.available() > 0)
		{
			int c = mReader.read();
			if (c == -1)
			{
				if (mLine.length() == 0)
					break;
				String line = mLine.toString();
				mLine.setLength(0);
				return line;
			}
			if (mSkipLF)
			{
				mSkipLF = false;
				if (c == '\n')
					continue;
			}
			if (c == '\n' || c == '\r')
			{
				mSkipLF = c == '\r';
				String line = mLine.toString();
				mLine.setLength(0);
				return line;
			}
			mLine.append((char) c);
		}
		return null;
	}

	/**
	 * Skips empty lines.
	 * @return null at the end of the stream, {key, value} for a "key=value" line (split at the
	 *         first '=', both trimmed), else the trimmed line alone (a section line)
	 */
	public String[] readProperty() throws IOException
	{
		String line;
		do
		{
			line = readLine();
			if (line == null)
				return null;
			line = line.trim();
		}
		while (line.length() == 0);

		int sep = line.indexOf('=');
		if (sep < 0)
			return new String[] { line };
		return new String[] { line.substring(0, sep).trim(), line.substring(sep + 1).trim() };
	}

	public void close() throws IOException
	{
		mReader.close();
	}
}
