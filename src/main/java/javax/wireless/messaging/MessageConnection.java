/*
 * A message connection: newMessage makes a message of type TEXT_MESSAGE or BINARY_MESSAGE, send
 * sends it, receive waits for one, and the listener is told of arrivals.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	public static final String TEXT_MESSAGE = "text";
	public static final String BINARY_MESSAGE = "binary";

	public Message newMessage(String type, String address);

	public void send(Message msg) throws IOException;

	public Message receive() throws IOException;

	public void setMessageListener(MessageListener l) throws IOException;
}
