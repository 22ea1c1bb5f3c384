package javax.bluetooth;

import android.bluetooth.BluetoothAdapter;

import java.io.IOException;

/**
 * The phone's Bluetooth adapter.
 */
public class LocalDevice {
	private static LocalDevice sLocalDevice;

	BluetoothAdapter mAdapter;
	private DiscoveryAgent mDiscoveryAgent;

	private LocalDevice(BluetoothAdapter adapter) {
		mAdapter = adapter;
		mDiscoveryAgent = new DiscoveryAgent(this);
	}

	/**
	 * Throws if the phone has no Bluetooth.
	 */
	public static LocalDevice getLocalDevice() throws IOException {
		if (sLocalDevice == null) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) throw new IOException("No Bluetooth adapter");
			sLocalDevice = new LocalDevice(adapter);
		}
		return sLocalDevice;
	}

	/**
	 * Android makes the phone discoverable only after asking the user in a dialog, which a search
	 * for other devices does not need, so nothing changes and false is returned.
	 */
	public boolean setDiscoverable(int mode) {
		return false;
	}

	public DiscoveryAgent getDiscoveryAgent() {
		return mDiscoveryAgent;
	}
}
