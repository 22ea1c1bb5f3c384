/*
 * SMS carrying bytes; the payload stays null until setPayloadData is called.
 */
package javax.wireless.messaging;

public class BinaryMessage extends Message {
	private byte[] mPayloadData;

	BinaryMessage(String address) {
		super(address);
	}

	public byte[] getPayloadData() {
		return mPayloadData;
	}

	public void setPayloadData(byte[] data) {
		mPayloadData = data;
	}
}
