/*
 * Callback that receives a count of bytes moved in a data transfer.
 */
package onyx.ftp.server;

public interface StreamConnectorObserver {
	
	public void dataTransferred(int bytes);
}
