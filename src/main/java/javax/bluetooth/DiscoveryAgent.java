package javax.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

/**
 * Device inquiry over Android's Bluetooth discovery. The discovery broadcasts of an inquiry are
 * received on a thread of its own, so a caller may block waiting for the listener.
 */
public class DiscoveryAgent {
	public static final int GIAC = 0x9E8B33;

	private LocalDevice mLocalDevice;
	private int mTransID;

	DiscoveryAgent(LocalDevice localDevice) {
		mLocalDevice = localDevice;
	}

	/**
	 * Each device found is reported to the listener, then inquiryCompleted when the discovery
	 * ends. Throws if the discovery cannot start (e.g. Bluetooth is off).
	 */
	public boolean startInquiry(int accessCode, final DiscoveryListener listener) throws IOException {
		final Context context = MIDlet.getContext();
		final HandlerThread thread = new HandlerThread("BtInquiry");
		thread.start();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					BluetoothClass btClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
					listener.deviceDiscovered(new RemoteDevice(device), new DeviceClass(btClass != null ? btClass.getDeviceClass() : 0));
				} else {
					context.unregisterReceiver(this);
					thread.quitSafely();
					listener.inquiryCompleted(DiscoveryListener.INQUIRY_COMPLETED);
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, filter, null, new Handler(thread.getLooper()), Context.RECEIVER_EXPORTED);
		if (!mLocalDevice.mAdapter.startDiscovery()) {
			context.unregisterReceiver(receiver);
			thread.quitSafely();
			throw new IOException("Bluetooth discovery could not start");
		}
		return true;
	}

	/**
	 * Ends the discovery; its receiver then reports inquiryCompleted.
	 */
	public boolean cancelInquiry(DiscoveryListener listener) {
		return mLocalDevice.mAdapter.cancelDiscovery();
	}

	/**
	 * Android gives no access to a device's service records: every device is answered with one
	 * serial port record on channel 1, reported before this returns.
	 */
	public int searchServices(int[] attrSet, UUID[] uuidSet, RemoteDevice btDev, DiscoveryListener discListener) {
		int transID = ++mTransID;
		discListener.servicesDiscovered(transID, new ServiceRecord[] { new ServiceRecord(btDev) });
		discListener.serviceSearchCompleted(transID, DiscoveryListener.SERVICE_SEARCH_COMPLETED);
		return transID;
	}
}
