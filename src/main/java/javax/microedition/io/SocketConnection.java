/*
 * A stream connection that also reports its local and remote addresses.
 */
package javax.microedition.io;

import java.io.IOException;

public interface SocketConnection extends StreamConnection {
	public String getLocalAddress() throws IOException;

	public String getAddress() throws IOException;
}
