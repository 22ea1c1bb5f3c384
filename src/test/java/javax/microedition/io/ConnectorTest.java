/*
 * Checks how Connector.open dispatches by scheme. A file: URL yields a FileConnection even for a
 * directory that does not exist, while a comm: URL is rejected with ConnectionNotFoundException.
 */
package javax.microedition.io;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.io.file.FileConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class ConnectorTest {

	@Test
	public void fileUrlGivesFileConnectionAndCommIsRefused() throws Exception {
		assertTrue(Connector.open("file:///no/such/dir/", Connector.READ) instanceof FileConnection);
		try {
			Connector.open("comm:AT5;baudrate=9600");
			fail("comm: is not supported");
		} catch (ConnectionNotFoundException expected) {
		}
	}
}
