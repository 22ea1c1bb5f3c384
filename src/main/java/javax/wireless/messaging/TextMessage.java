/*
 * SMS carrying text; the payload stays null until setPayloadText is called.
 */
package javax.wireless.messaging;

public class TextMessage extends Message {
	private String mPayloadText;

	TextMessage(String address) {
		super(address);
	}

	public String getPayloadText() {
		return mPayloadText;
	}

	public void setPayloadText(String data) {
		mPayloadText = data;
	}
}
