package onyx.ftp.server;

/**
 * A base interface for message to be
 * posted on thread
 */
public interface Message {
	/**
	 * Any exception propagates to the thread that runs the message.
	 */
	public void execute() throws Exception ;
}
