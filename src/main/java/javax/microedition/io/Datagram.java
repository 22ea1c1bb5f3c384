/*
 * Declares a datagram as a byte buffer whose length can be set or reset.
 */
package javax.microedition.io;

public interface Datagram {
	public byte[] getData();

	public int getLength();

	public void setLength(int len);

	public void reset();
}
