/*
 * A connection with raw byte input and output streams; the default methods wrap those streams for
 * reading and writing Java primitive values.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection extends Connection {
	public InputStream openInputStream() throws IOException;

	/**
	 * Wraps whatever openInputStream returns, so any IOException it throws passes straight
	 * through.
	 */
	public default DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() throws IOException;

	public default DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}
}
