package fendelor.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;

import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.LocationProvider;
import fendelor.util.VectorNS;

@RunWith(J2meTestRunner.class)
public class TrackTest
{
	/**
	 * JUnit creates the folder before each test and deletes it afterwards, so no file carries over
	 * from one test to the next.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private String url(String name)
	{
		return "file://" + new File(mTmp.getRoot(), name).getAbsolutePath();
	}

	/**
	 * The longitude is fixed at 10.0, so distances between these points come from latitude alone:
	 * 0.001° of latitude is about 111 m.
	 */
	private static TrackPoint point(double lat, float alt, long time)
	{
		return new TrackPoint(new Coordinate(lat, 10.0, alt), null, null, time);
	}

	@Test
	public void trkSavedAndReadBackWithWaypointsAndSegments() throws Exception
	{
		String path = url("tour.trk");
		Track t = new Track(true, path);
		t.getProperties().put("doc", "tour.html");
		t.addTrackPoint(point(47.0, 100, 1000));
		t.addTrackPoint(point(47.001, 150, 1060));
		// The separator this adds reads back as track point 2. The named points are counted as
		// waypoints, and track point 3 carries no meta info.
		t.startSegment();
		t.addTrackPoint(new Coordinate(47.5, 10, 200), "Ziel");
		t.addTrackPoint(new TrackPoint(new Coordinate(47.2, 10.5, 300), "H\u00fctte;mit Essen", null));
		t.save(TrackPoint.TOSTR_4PTS);

		Track r = new Track(false, path, true);
		assertEquals(4, r.getTrackPointCount());
		assertTrue(r.getTrackPoint(2).isNewSegmentSeparator());
		assertFalse(r.getTrackPoint(3).hasMetaInfo());
		// The time 1060 given to the second point reads back multiplied by 1000.
		assertEquals(1060000, r.getTrackPoint(1).getTimeStamp());
		assertEquals(2, r.getWayPointCount());
		assertEquals("Ziel", r.getWayPoint(0).getMetaInfoText());
		// The text "Hütte;mit Essen" is split at ';', so item 1 is "mit Essen".
		assertEquals("mit Essen", r.getWayPoint(1).getMetaInfoItem(1));
		// An index past the last waypoint gives null rather than an exception.
		assertNull(r.getWayPoint(2));
		// The "doc" property is resolved against the directory of the track file.
		assertEquals(mTmp.getRoot().getAbsolutePath() + "/tour.html",
				r.getFullPathDocumentUrl().substring("file://".length()));
		// start and end markers of both segments
		assertEquals(4, r.mSegmentStartEndPoints.size());

		// a resumed track appends only its new points
		Track resumed = new Track(true, path, false);
		// Reopened with false as the third argument, the track appends only its own new separator
		// and point with saveAppend: 4 + 2 = 6 points, and still 2 waypoints.
		resumed.startSegment();
		resumed.addTrackPoint(point(47.6, 210, 2000));
		resumed.saveAppend();
		Track again = new Track(false, path, false);
		assertEquals(6, again.getTrackPointCount());
		assertEquals(2, again.getWayPointCount());
	}

	@Test
	public void openedTrackIsRenamedWithTheDetailsTrackDetailViewShows() throws Exception
	{
		Track t = new Track(false, url("tour.trk"));
		t.addTrackPoint(point(47.0, 100, 1000));
		t.addTrackPoint(point(47.001, 150, 1060));
		t.save(TrackPoint.TOSTR_4PTS);

		// The detail is built from the points. A 0.001° latitude step gives "0,1km", the altitude
		// 100 to 150 gives "50m" and the times 1000 to 1060 (60 s) give "0h01". The file is
		// renamed on disk, and TrackDetailView decodes the '#' parts back into labelled details
		// and the plain name.
		Track.renameTrackWithDetail(t, false);
		assertEquals(url("tour#0,1km#50m#0h01.trk"), t.getName());
		assertTrue(new File(mTmp.getRoot(), "tour#0,1km#50m#0h01.trk").exists());
		assertFalse(new File(mTmp.getRoot(), "tour.trk").exists());
		TrackDetailView view = new TrackDetailView();
		assertEquals("L\u00e4nge:0,1km H\u00f6he:50m Dauer:0h01", view.getDetail("tour#0,1km#50m#0h01.trk"));
		assertEquals("tour.trk", view.getName("tour#0,1km#50m#0h01.trk"));
	}

	@Test
	public void gpxRead() throws Exception
	{
		File f = new File(mTmp.getRoot(), "walk.gpx");
		FileOutputStream os = new FileOutputStream(f);
		os.write(("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
				+ "<wpt lat=\"47.01\" lon=\"10.01\"><ele>900</ele><name>Alm</name></wpt>"
				+ "<wpt lat=\"47.5\" lon=\"10.5\"></wpt>"
				+ "<trk><name>Runde</name><trkseg>"
				+ "<trkpt lat=\"47.0\" lon=\"10.0\"><ele>800</ele><time>2020-05-01T10:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"47.001\" lon=\"10.0\"><ele>820</ele><time>2020-05-01T10:02:00Z</time></trkpt>"
				+ "</trkseg><trkseg>"
				+ "<trkpt lat=\"47.002\" lon=\"10.0\"><ele>860</ele><time>2020-05-01T10:05:00Z</time></trkpt>"
				+ "<trkpt lat=\"47.003\" lon=\"10.0\"><time>2020-05-01T10:06:00Z</time></trkpt>"
				+ "</trkseg></trk></gpx>").getBytes("UTF-8"));
		os.close();

		// The file holds 2 track points in each of its 2 segments, plus one separator, which makes
		// 5.
		Track t = new Track(false, url("walk.gpx"), true);
		// two segments: the second starts after a separator; a point without <ele> has no altitude
		assertEquals(5, t.getTrackPointCount());
		assertTrue(t.getTrackPoint(2).isNewSegmentSeparator());
		assertEquals(TrackPoint.UNDEF, t.getTrackPoint(4).getAltitude(), 0f);
		// the nameless waypoint is dropped and does not take the track's name
		assertEquals(1, t.getWayPointCount());
		assertEquals("Alm", t.getWayPoint(0).getMetaInfoText());
		assertEquals(860f, t.getTrackPoint(3).getAltitude(), 0f);
		// 10:00 to 10:06 gives 360 s, counted across both segments.
		assertEquals(360, t.getTrackDurationSeconds());
		assertEquals(60f, t.mTrackAltitude, 0.01f);
		// The corners come from the track points only: the waypoint at 47.5 lies outside the box.
		assertEquals(47.003, t.getTopLeft().getLatitude(), 1e-5);
		assertEquals(47.0, t.getBottomRight().getLatitude(), 1e-5);
	}

	@Test
	public void binaryPointsKeepSouthAndWest() throws Exception
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Negative latitude and longitude survive a round trip through DataOutputStream and
		// DataInputStream.
		new TrackPoint(new Coordinate(-33.9, -70.6, 500), "Cerro", null, 1000).toStream(new java.io.DataOutputStream(bytes));
		TrackPoint p = new TrackPoint(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(-33.9, p.getLatitude(), 1e-5);
		assertEquals(-70.6, p.getLongitude(), 1e-5);
		assertEquals(500f, p.getAltitude(), 0f);
	}

	@Test
	public void lengthAndAscentOfKnownTrack()
	{
		// A null name keeps this track in memory only.
		Track t = new Track(false, null);
		t.addTrackPoint(point(47.0, 100, 0));
		t.addTrackPoint(point(47.001, 150, 0));
		t.addTrackPoint(point(47.002, 120, 0));
		t.addTrackPoint(point(47.003, 200, 0));
		// the 55 km jump to the next segment is no track length; 2-3 m of noise is no ascent
		t.startSegment();
		t.addTrackPoint(point(47.5, 200, 0));
		t.addTrackPoint(point(47.5005, 202, 0));
		t.addTrackPoint(point(47.501, 200, 0));
		t.addTrackPoint(point(47.5015, 203, 0));

		assertEquals(540.68f, t.getTrackLength(), 0.5f);
		assertEquals(133f, t.mTrackAltitude, 0.01f);
		assertEquals(30f, t.mTrackAltitudeNeg, 0.01f);
		assertEquals(100f, t.mMinAltTrackPoint.getAltitude(), 0f);
		assertEquals(203f, t.mMaxAltTrackPoint.getAltitude(), 0f);
		// packed graph entries: altitude << 17 | metres / 4
		int last = ((Integer) t.mGraph.elementAt(t.mGraph.size() - 1)).intValue();
		assertEquals(203, last >> 17);
		assertEquals(540 / 4, last & 0x1ffff);
		// length along the track up to the point nearest to a position
		assertEquals(236, t.getTrackLength(new Coordinate(47.002, 10.0001, 0)), 1);
	}

	@Test
	public void aTrackLeavingAndReenteringTheViewIsDrawnOnAtReentry()
	{
		// ten points on a 100 px view: 0-3 in it (3 on its edge), 4-6 left of it, 7-9 in it again
		int[] xs = { 10, 20, 30, 0, -50, -60, -70, 40, 50, 60 };
		VectorNS pts = new VectorNS();
		for (int i = 0; i < xs.length; i++)
		{
			TrackPoint p = point(47.0 + i * 0.001, 100, 0);
			p.setPixelXYPos(xs[i], 50);
			pts.addElement(p);
		}
		VectorNS shown = new VectorNS();
		// The 0 and 100 pairs give the 100 px view. Points that are kept go into shown, in drawing
		// order.
		TrackClipping.clipTrackInternal2(new Track(false, null), pts, 0, 100, 0, 100, shown, null);
		// the line from 6 back into the view is drawn: 7 follows 6 with no clip mark between
		int at = 0;
		// Finds point 6, the last one outside the view; the next entry must be point 7, so the
		// line back into the view is drawn.
		while (shown.elementAt(at) != pts.elementAt(6))
			at++;
		assertSame(pts.elementAt(7), shown.elementAt(at + 1));
	}

	@Test
	public void recordingStoresFixesByDistanceAndFiltersJumps()
	{
		Track t = new Track(true, null);
		// A stub provider that always reports AVAILABLE and does nothing when started or stopped.
		LocationProvider provider = new LocationProvider()
		{
			protected int getStateImpl() { return AVAILABLE; }
			public void reset() { }
			protected void startImpl(int format) { }
			protected void stopImpl() { }
			public ILocation getLastKnownLocation() { return null; }
		};
		t.getLocationListener().locationUpdated(provider, fix(47.0));
		// A move of 0.0001° (11 m) stays under the recording distance. The current point follows
		// it, but nothing is stored.
		t.getLocationListener().locationUpdated(provider, fix(47.0001));   // 11 m: not stored
		assertEquals(1, t.getTrackPointCount());
		assertEquals(47.0001, t.getCurrentRecTrackPoint().getLatitude(), 1e-6);
		t.getLocationListener().locationUpdated(provider, fix(47.0004));   // 44 m: stored
		assertEquals(2, t.getTrackPointCount());
		TrackPoint current = t.getCurrentRecTrackPoint();
		// The jump is rejected: the count stays at 2, and the current point is still the same
		// object.
		t.getLocationListener().locationUpdated(provider, fix(48.0));      // 110 km within a second
		assertEquals(2, t.getTrackPointCount());
		assertSame(current, t.getCurrentRecTrackPoint());
	}

	/**
	 * Only the latitude varies between fixes: altitude 500, precision 5 and 6 satellites are the
	 * same in each.
	 */
	private static ILocation fix(final double lat)
	{
		return new ILocation()
		{
			public Coordinate getLocation() { return new Coordinate(lat, 10.0, 500); }
			public int getLocationMethod() { return 0; }
			public float getCourse() { return -1; }
			public float getSpeed() { return 0; }
			public int getQualityLevel() { return 0; }
			public float getPrecision() { return 5; }
			public int getSatelliteCount() { return 6; }
			public boolean hasLocation() { return true; }
			public boolean isComplete() { return true; }
		};
	}
}
