/*
 * Checks coordinate text formats, format codes, distance and azimuth, and UTM and MGRS
 * conversions. Most checks are round trips: a value is written in one form and read back within a
 * small tolerance. Points in both hemispheres are used, and the distance checks include altitude.
 */
package fendelor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;

import fendelor.track.TrackPoint;

@RunWith(J2meTestRunner.class)
public class CoordinateTest
{
	@Test
	public void textFormatsReadBack()
	{
		// TrackItem's form: degrees with leading zeros
		Coordinate c = new Coordinate("47:30:00,08:15:00");
		// 47:30:00 is 47 + 30/60 = 47.5 degrees, and 08:15:00 is 8 + 15/60 = 8.25. toString(1)
		// writes the longitude without the leading zero.
		assertEquals(47.5, c.getLatitude(), 1e-6);
		assertEquals(8.25, c.getLongitude(), 1e-6);
		assertEquals("47:30:00,8:15:00", c.toString(1));

		// The negative longitude checks that the sign survives format 3 and its parsing, to within
		// 1e-5 degrees.
		Coordinate m = new Coordinate(48.137154, -11.576124, 0);
		Coordinate back = new Coordinate(m.toString(3));
		assertEquals(m.getLatitude(), back.getLatitude(), 1e-5);
		assertEquals(m.getLongitude(), back.getLongitude(), 1e-5);

		// A third comma-separated number is read as the altitude, 512.
		Coordinate d = new Coordinate("47.5,8.25,512");
		assertEquals(8.25, d.getLongitude(), 1e-6);
		assertEquals(512f, d.getAltitude(), 0f);
	}

	@Test
	public void dialogFormatsThreeAndFourAreJsrFourAndThree()
	{
		assertEquals("47.5", Coordinate.convert(47.5, 3));
		// 0.0001 degrees is 0.36 seconds, so format 4 shows 47:30:00.3 followed by further digits.
		assertTrue(Coordinate.convert(47.5001, 4).startsWith("47:30:00.3"));
		// Format 2 writes degrees and decimal minutes: 0.5 degrees is 30.0 minutes.
		assertEquals("47:30.0", Coordinate.convert(47.5, 2));
		assertEquals(1, Coordinate.str2format("0"));
		assertEquals(5, Coordinate.str2format("UTM"));
	}

	@Test
	public void distanceAndAzimuth()
	{
		Coordinate munich = new Coordinate(48.137154, 11.576124, 0);
		Coordinate berlin = new Coordinate(52.520008, 13.404954, 0);
		// The Munich to Berlin distance is about 504.6 km, checked to within 5 m. The azimuth is
		// about 14.26 degrees east of north.
		assertEquals(504576, munich.distance(berlin), 5);
		assertEquals(14.26, munich.azimuthTo(berlin), 0.05);

		// a TrackPoint and a plain Coordinate measure against each other, altitude included
		TrackPoint high = new TrackPoint(new Coordinate(47, 10, 800), null, null);
		// Both points have the same latitude and longitude and a height difference of 800 - 500 =
		// 300, so the distance is 300.
		assertEquals(300, new Coordinate(47, 10, 500).distance(high), 1e-3);
		// unknown altitude (-1) adds nothing
		assertEquals(0, high.distance(new Coordinate(47, 10, -1)), 1e-3);
	}

	@Test
	public void utmRoundTripNorthAndSouth()
	{
		UTMPoint n = UTMUtils.LLtoUTM(0, 47.5f, 8.25f);
		// Zone (8.25 + 180) / 6 = 31.375, rounded down plus one, gives 32. Latitude 47.5 lies in
		// band T, which spans 40 to 48 degrees north.
		assertEquals(32, n.zone_number);
		assertEquals('T', n.zone_letter);
		Coordinate c = UTMUtils.UTMtoLL(0, n);
		assertEquals(47.5, c.getLatitude(), 1e-4);
		assertEquals(8.25, c.getLongitude(), 1e-4);

		UTMPoint s = UTMUtils.LLtoUTM(0, -33.9f, 18.4f);
		assertEquals('H', s.zone_letter);
		// South of the equator the northing includes the 10,000,000 m false northing. At -33.9
		// degrees this gives roughly 6,250,000, in band H (32 to 40 degrees south).
		assertTrue(s.northing > 6000000);
		c = UTMUtils.UTMtoLL(0, s);
		assertEquals(-33.9, c.getLatitude(), 1e-4);
		assertEquals(18.4, c.getLongitude(), 1e-4);
	}

	@Test
	public void mgrsTextReadsBackSouthAndInABandsUpperRows() throws Exception
	{
		// Cape Town (southern hemisphere) and Kiel (band U above 6,000 km northing)
		double[][] points = { { -33.9, 18.4 }, { 54.3, 10.1 } };
		for (double[] p : points)
		{
			// Each point goes to MGRS text and back. The text is the assertion message, so a
			// failure shows it.
			String mgrs = TransversalMercatorProjection.ll2utmrefString(p[0], p[1], true, ' ');
			double[] back = TransversalMercatorProjection.parseUtmrefString(mgrs);
			assertEquals(mgrs, p[0], back[0], 1e-4);
			assertEquals(mgrs, p[1], back[1], 1e-4);
		}
	}
}
