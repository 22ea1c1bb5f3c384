package javax.bluetooth;

/**
 * A short (16 or 32 bit) Bluetooth UUID.
 */
public class UUID {
	private long mValue;

	public UUID(long uuidValue) {
		mValue = uuidValue;
	}
}
