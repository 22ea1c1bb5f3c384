package javax.bluetooth;

/**
 * The serial port service of a remote device, reached on RFCOMM channel 1.
 */
public class ServiceRecord {
	public static final int NOAUTHENTICATE_NOENCRYPT = 0;

	private RemoteDevice mDevice;

	ServiceRecord(RemoteDevice device) {
		mDevice = device;
	}

	public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
		return "btspp://" + mDevice.getBluetoothAddress() + ":1";
	}
}
