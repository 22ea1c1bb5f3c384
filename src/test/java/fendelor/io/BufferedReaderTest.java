/*
 * Tests two line readers. MyInifile parses key, value and section lines with mixed line endings. A
 * BufferedReader reads a stream that delivers its bytes a few at a time. TrickleStream lets the
 * test decide how many bytes are available, and its bulk read throws instead of blocking. A read
 * past what available() reports therefore fails the test at once.
 */
package fendelor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.junit.Test;

import fendelor.util.MyInifile;

public class BufferedReaderTest
{
	@Test
	public void iniFileReadsKeyValueAndSectionLines() throws Exception
	{
		// The text mixes CRLF, LF and a lone CR. Keys before any section go to "global". A line is
		// split at its first '=' only, so "name = a=b" gives the value "a=b" with the spaces
		// trimmed.
		MyInifile ini = new MyInifile(new ByteArrayInputStream(
				"version=7\r\n---properties---\r\nname = a=b\n\nGr\u00f6\u00dfe=1\r--end--\nlast=2\n".getBytes("UTF-8")));
		assertEquals("7", ini.getString("global", "version"));
		assertEquals("a=b", ini.getString("---properties---", "name"));
		assertEquals("1", ini.getString("---properties---", "Gr\u00f6\u00dfe"));
		// "--end--" is a one-element line that keeps the section
		assertEquals("2", ini.getString("---properties---", "last"));
		assertNull(ini.getSection("--end--"));
	}

	/** A stream whose available() reports only what the test has let in so far. */
	static class TrickleStream extends InputStream
	{
		byte[] data;
		/**
		 * pos is the next byte to hand out and end is the limit the test has let in. end starts at
		 * 0, so nothing is available until the test raises it.
		 */
		int pos, end;

		TrickleStream(String s) throws Exception
		{
			data = s.getBytes("US-ASCII");
		}

		public int read()
		{
			return pos < end ? data[pos++] : -1;
		}

		public int read(byte[] b, int off, int len)
		{
			if (pos >= end)
				throw new IllegalStateException("would block");
			int n = Math.min(len, end - pos);
			System.arraycopy(data, pos, b, off, n);
			pos += n;
			return n;
		}

		public int available()
		{
			return end - pos;
		}
	}

	@Test(timeout = 5000)
	public void nonBlockingReadLineReturnsNullUntilALineIsComplete() throws Exception
	{
		TrickleStream is = new TrickleStream("$GPRMC,1\r\n$GPGGA\n");
		BufferedReader rd = new BufferedReader(new InputStreamReader(is), is, 160);
		assertNull(rd.readLine());
		is.end = 7;
		assertNull(rd.readLine());
		// At 9 bytes the CR after "$GPRMC,1" has arrived, and that CR already ends the line.
		is.end = 9;
		assertEquals("$GPRMC,1", rd.readLine());
		is.end = 10;
		// The LF of the CRLF pair arrives alone and yields no empty line.
		assertNull(rd.readLine());
		is.end = 16;
		// All six characters of "$GPGGA" are in but no line end, so the reader still returns null.
		assertNull(rd.readLine());
		is.end = 17;
		assertEquals("$GPGGA", rd.readLine());
	}
}
