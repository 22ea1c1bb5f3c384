package javax.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;

/**
 * A device found by an inquiry; equal when the addresses are.
 */
public class RemoteDevice {
	private BluetoothDevice mDevice;

	RemoteDevice(BluetoothDevice device) {
		mDevice = device;
	}

	/**
	 * 12 hex digits without colons, e.g. "001122AABBCC".
	 */
	public String getBluetoothAddress() {
		return mDevice.getAddress().replace(":", "");
	}

	/**
	 * The name Android knows for the device, or null.
	 */
	public String getFriendlyName(boolean alwaysAsk) throws IOException {
		return mDevice.getName();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RemoteDevice && ((RemoteDevice) obj).mDevice.getAddress().equals(mDevice.getAddress());
	}

	@Override
	public int hashCode() {
		return mDevice.getAddress().hashCode();
	}
}
