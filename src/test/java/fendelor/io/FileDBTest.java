/*
 * Checks that a FileIo URL can reach into a zip package, where the path after the package file
 * names an entry inside it. read() runs a FileIo on the URL and collects every byte its process
 * callback receives, decoded as UTF-8. tearDown clears FileDB after each test.
 */
package fendelor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDBTest
{
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@After
	public void tearDown()
	{
		// The next test starts with a cleared FileDB.
		FileDB.clear();
	}

	private static String read(String url) throws Exception
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FileIo(url)
		{
			protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception
			{
				int c;
				// Copies byte by byte until read returns -1 at the end of the entry.
				while ((c = istream.read()) != -1)
					out.write(c);
			}
		}.process();
		return out.toString("UTF-8");
	}

	@Test
	public void fileIoReadsAnEntryOfAPackageAndReportsAMissingOne() throws Exception
	{
		File pk = new File(mTmp.getRoot(), "alps.pk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pk));
		// With two entries, the check shows that the entry is picked by its path.
		zip.putNextEntry(new ZipEntry("tour.trk"));
		zip.write("other".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("img/tour.htm"));
		zip.write("<html>Tour</html>".getBytes("UTF-8"));
		zip.close();

		// The entry path is appended to the package's own file URL, giving a URL that ends in
		// alps.pk/img/tour.htm.
		String url = "file://" + pk.getAbsolutePath();
		assertEquals("<html>Tour</html>", read(url + "/img/tour.htm"));
		try
		{
			// A name absent from the package must end in an IOException. Any other outcome reaches
			// fail().
			read(url + "/img/missing.htm");
			fail();
		}
		catch (java.io.IOException e)
		{
			// "File not found"
		}
	}
}
