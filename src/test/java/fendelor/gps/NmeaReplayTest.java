package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fendelor.apps.common.Application;
import fendelor.apps.navBrowser.Host;
import fendelor.location.LocationProvider;
import fendelor.util.PropertyManagerMe;

public class NmeaReplayTest extends GpsRun {
	private static boolean shownAt(double lat) {
		return shownFix() != null && Math.abs(shownFix().getLocation().getLatitude() - lat) < 1e-5;
	}

	/** Starts the app on a Bluetooth phone, writes a file of these sentences in its directory and chooses the Bluetooth GPS source. */
	private String startWithFile(String name, String nmea) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		mApp = Host.startToMap();
		String file = Application.getInstance().getDirectory("app") + name;
		FileOutputStream out = new FileOutputStream(new File(new URI(file)));
		out.write(nmea.getBytes());
		out.close();
		PropertyManagerMe.getInstance().setProperty("gps source", "1");
		return file;
	}

	/** Starts the app with the stored file reader on a file of these sentences in its directory, and connects. */
	private String connectToFile(String name, String nmea) throws Exception {
		String file = startWithFile(name, nmea);
		PropertyManagerMe.getInstance().setProperty("gpsreader", "fendelor.gps.GpsReaderFile@" + file);
		restart();

		gps("Verbinden");
		return file;
	}

	@Test
	public void theStoredFileReaderReplaysItsFileAsFixes() throws Exception {
		String file = connectToFile("track.nmea", "$GPRMC,185231.000,A,4807.0585,N,01529.6190,E,0.18,3.32,180509,,*03\r\n"
				+ "$GPGGA,185231.000,4807.0585,N,01529.6190,E,1,08,1.0,380.0,M,,,,\r\n"
				+ "$GPRMC,185232.000,A,4807.1000,N,01529.6190,E,0.18,3.32,180509,,\r\n"
				+ "$GPGGA,185232.000,4807.1000,N,01529.6190,E,1,07,1.0,381.0,M,,,,\r\n");
		assertTrue(waitUntil(() -> shownAt(48.117642), 10000));
		assertTrue(waitUntil(() -> shownAt(48.118333), 10000));
		assertTrue(waitUntil(() -> shownAt(48.117642), 10000)); // from the start again
		assertEquals("fendelor.gps.GpsReaderFile@" + file, PropertyManagerMe.getInstance().getProperty("gpsreader"));
	}

	/** A file name handed to the receiver is read as its reader, without a device search. */
	@Test
	public void aFileNameSetOnTheReceiverIsReplayed() throws Exception {
		String file = startWithFile("set.nmea", "$GPRMC,185231.000,A,4807.0585,N,01529.6190,E,0.18,3.32,180509,,*03\r\n"
				+ "$GPGGA,185231.000,4807.0585,N,01529.6190,E,1,08,1.0,380.0,M,,,,\r\n");
		restart();

		((GpsReceiver) LocationProvider.This).dbgSetProperty("filename", file);
		gps("Verbinden");
		assertTrue(waitUntil(() -> shownAt(48.117642), 10000));
	}

	/** A line cut off after the '*' of its checksum is dropped; the lines after it still become fixes. */
	@Test
	public void aLineWithACutOffChecksumIsDroppedAndTheNextLinesAreFixes() throws Exception {
		connectToFile("cut.nmea", "$GPRMC,185230.000,A,4807.0585,N,01529.6190,E,0.18,3.32,180509,,*0\r\n"
				+ "$GPGGA,185231.000,4807.1000,N,01529.6190,E,1,08,1.0,380.0,M,,,,\r\n"
				+ "$GPRMC,185231.000,A,4807.1000,N,01529.6190,E,0.18,3.32,180509,,\r\n");
		assertTrue(waitUntil(() -> shownAt(48.118333), 10000));
	}
}
