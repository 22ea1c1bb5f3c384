package javax.bluetooth;

/**
 * The class of device record of a discovered device.
 */
public class DeviceClass {
	private int mRecord;

	public DeviceClass(int record) {
		mRecord = record;
	}
}
