package javax.wireless.messaging;

/**
 * An SMS; the address is "sms://<number>[:<port>]" (the sender's for a received one).
 */
public class Message {
	private String mAddress;

	Message(String address) {
		mAddress = address;
	}

	public String getAddress() {
		return mAddress;
	}
}
