/*
 * Called with the connection that holds a newly arrived message.
 */
package javax.wireless.messaging;

public interface MessageListener {
	public void notifyIncomingMessage(MessageConnection conn);
}
