/*
 * A connection that reports its largest packet size, creates datagrams of a given size and
 * receives into them.
 */
package javax.microedition.io;

import java.io.IOException;

public interface DatagramConnection extends Connection {
	public int getMaximumLength() throws IOException;

	public Datagram newDatagram(int size) throws IOException;

	public void receive(Datagram dgram) throws IOException;
}
