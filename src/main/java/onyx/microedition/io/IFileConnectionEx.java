/*
 * Declares one extra operation a file connection can offer: setting its last-modified time.
 */
package onyx.microedition.io;

public interface IFileConnectionEx {
	public void setLastModified(long modified);
}
