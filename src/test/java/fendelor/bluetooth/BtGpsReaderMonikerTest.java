package fendelor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import fendelor.testing.J2meTestRunner;

import fendelor.gps.GpsReaderMonikerList;
import fendelor.gps.IGpsReader;

@RunWith(J2meTestRunner.class)
public class BtGpsReaderMonikerTest {

	public static class TestMidlet extends MIDlet {
		protected void createApp() {}
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
		public void run() {}
	}

	@Test
	public void discoveredReceiverIsListedAndOpensOnItsSerialPort() throws Exception {
		MIDlet midlet = Robolectric.buildActivity(TestMidlet.class).setup().get();
		final GpsReaderMonikerList list = new GpsReaderMonikerList();
		final Exception[] error = new Exception[1];
		// The search blocks until the inquiry completes, as on the GPS management screen.
		Thread search = new Thread() {
			public void run() {
				try {
					BtGpsReaderMoniker.addAllBtGpsReaderMoniker(list);
				} catch (Exception e) {
					error[0] = e;
				}
			}
		};
		search.start();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (int i = 0; i < 500 && !adapter.isDiscovering(); i++) Thread.sleep(10);
		BluetoothDevice gps = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(gps).setName("GPS 10");
		midlet.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, gps));
		midlet.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, gps));
		midlet.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		search.join(5000);

		assertNull(error[0]);
		assertEquals(1, list.size());
		assertEquals("GPS 10", list.elementAt(0).getDisplayName());
		IGpsReader reader = list.elementAt(0).createReader();
		assertNotNull(reader.getInputStream());
	}
}
