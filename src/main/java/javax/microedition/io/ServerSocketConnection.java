/*
 * A listening connection that hands each accepted client back as a stream connection and reports
 * its own address and port.
 */
package javax.microedition.io;

import java.io.IOException;

public interface ServerSocketConnection extends Connection {
	public StreamConnection acceptAndOpen() throws IOException;

	public String getLocalAddress() throws IOException;

	public int getLocalPort() throws IOException;
}
