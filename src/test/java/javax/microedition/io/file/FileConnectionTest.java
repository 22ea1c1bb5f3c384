/*
 * Exercises file connections inside a JUnit temporary folder. It covers opening a missing file,
 * create, and appending through output streams. It also covers directory names with a trailing
 * slash, listing with a filter and with hidden entries, and the refusal to delete a non-empty
 * directory. Every connection is opened read-write through Connector.
 */
package javax.microedition.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

import javax.microedition.io.Connector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class FileConnectionTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private FileConnection open(String path) throws IOException {
		return (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
	}

	@Test
	public void missingFileOpensAndCreateFailsOnceItExists() throws Exception {
		String path = mTmp.getRoot().getPath() + "/a.txt";
		FileConnection fc = open(path);
		assertFalse(fc.exists());
		// A missing file reports size -1 instead of throwing.
		assertEquals(-1, fc.fileSize());
		fc.create();
		try {
			fc.create();
			fail("create on an existing file");
		} catch (IOException expected) {
		}
		OutputStream os = fc.openOutputStream();
		os.write("abc".getBytes());
		os.close();
		// Opening at offset fileSize(), which is 3 after "abc", appends, so "de" follows and the
		// file reads "abcde".
		os = fc.openOutputStream(fc.fileSize());
		os.write("de".getBytes());
		os.close();
		assertEquals("abcde", new String(Files.readAllBytes(new File(path).toPath())));
	}

	@Test
	public void directoriesEndInSlashAndDeleteNeedsThemEmpty() throws Exception {
		String root = mTmp.getRoot().getPath();
		FileConnection dir = open(root + "/sub");
		dir.mkdir();
		// Although the path was opened without a trailing slash, after mkdir the URL and name end
		// in one; getPath is the parent directory with its own slash.
		assertEquals("file://" + root + "/sub/", dir.getURL());
		assertEquals("sub/", dir.getName());
		assertEquals(root + "/", dir.getPath());
		open(root + "/sub/x.txt").create();
		// The trailing slash marks a directory, which is listed back as "inner/".
		open(root + "/sub/inner/").mkdir();
		open(root + "/sub/.hidden").create();

		// A plain list() leaves out ".hidden", so only two entries come back.
		assertEquals(new HashSet<Object>(Arrays.asList("x.txt", "inner/")), new HashSet<Object>(Collections.list(dir.list())));
		// The "*.txt" filter matches x.txt alone, not the directory "inner/".
		assertEquals(Arrays.asList("x.txt"), Collections.list(dir.list("*.txt", true)));
		// With hidden entries included, "*" returns all three, ".hidden" among them.
		assertEquals(3, Collections.list(dir.list("*", true)).size());
		try {
			dir.delete();
			fail("delete of a directory that is not empty");
		} catch (IOException expected) {
		}
		// The failed delete must leave the directory in place.
		assertTrue(dir.exists());
	}
}
