package fendelor.track;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import fendelor.io.BufferedReader;
import fendelor.io.FileIo;
import fendelor.lang.StringTable;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.map.MapDescriptor;
import fendelor.track.tour.TrackItem;
import fendelor.util.Lock;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.PropertyManagerMe;
import fendelor.util.StringHelper;
import fendelor.util.VectorNS;
import fendelor.util.WmException;

/**
 * A track: the line (track points, with segment separators) and the waypoints, both lists of
 * TrackPoint. Read from .trk text (TrackPoint lines anywhere, key=value header properties), .gpx
 * (TrackLoaderGpx) or a tour package X.pk/tour.trk (FileIo); written as .trk text.
 */
public class Track {
	/** Tolerance in metres for the simplified altitude profile. */
	private static final float PROFILE_TOLERANCE = 5f;

	private VectorNS mTrackPoints = new VectorNS();
	private VectorNS mWayPoints = new VectorNS();
	/** Start/end markers of the segments (temporary meta), [track start, track end] first. */
	public VectorNS mSegmentStartEndPoints = new VectorNS();

	private String mName;
	private MapDescriptor mDesc;
	private MyHashtable mProperties = new MyHashtable();
	private TrackPoint mTopLeft = new TrackPoint();
	private TrackPoint mBottomRight = new TrackPoint();

	/** View start when the track is opened. */
	public TrackPoint mCurrentViewTrackPoint;
	/** The track changes (recording, drawing). */
	public boolean mDynamicallyChanged;
	public boolean mNeedLic;
	public int mTypeIdx = -1;
	/** Drawn by hand: altitudes are filled from the elevation map on save. */
	public boolean mHandMade;

	/** Filled by calcAndSimplifyPoints: length (m), ascent, descent, extremes, packed graph. */
	public float mTrackLength;
	public float mTrackAltitude;
	public float mTrackAltitudeNeg;
	public TrackPoint mMinAltTrackPoint;
	public TrackPoint mMaxAltTrackPoint;
	/** Integers (alt << 17) | ((distance / 4) & 0x1FFFF) of the simplified profile. */
	public VectorNS mGraph = new VectorNS();
	private VectorNS mSimplified;
	private int mCalcCount = -1;

	/** Guards the point vectors. */
	public final Lock SEM = new Lock();
	private final Lock mInfoLock = new Lock();

	/** The file holds the points up to these counts (saveAppend writes the rest). */
	private boolean mSaved;
	private int mSavedTrackPoints;
	private int mSavedWayPoints;

	private ILocationListener mListener;
	private TrackPoint mCurrentRecTrackPoint;
	private TrackPoint mLastFix;
	private boolean mAutoSave;
	/** Maximum point count (auto trail), 0 = unlimited. */
	private int mMaxPoints;

	/** An empty track; path is its file name or null. Nothing is loaded. */
	public Track(boolean dynamic, String path) {
		mDynamicallyChanged = dynamic;
		mName = path;
	}

	/** Loads path (.trk, .gpx or X.pk/tour.trk); full computes the track info now. */
	public Track(boolean dynamic, final String path, boolean full) throws Exception {
		this(dynamic, path);
		new FileIo(path) {
			protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception {
				if (path.toLowerCase().endsWith(".gpx"))
					new TrackLoaderGpx().load(Track.this, istream);
				else
					loadString(istream, true, null, false);
			}
		}.process();
		if (isLicTrack()) {
			mNeedLic = true;
			try {
				mTypeIdx = new TrackItem(getTrackDirectory()).mTypeIdx;
			} catch (Exception e) {
			}
		}
		loaded(full);
	}

	/** Reads a .trk text stream; type is not needed (the text names its own dimensions). */
	public Track(boolean dynamic, int type, InputStream is, boolean full) throws Exception {
		this(dynamic, null);
		loadString(is, true, null, false);
		loaded(full);
	}

	private void loaded(boolean full) {
		mSaved = true;
		mSavedTrackPoints = mTrackPoints.size();
		mSavedWayPoints = mWayPoints.size();
		if (full)
			calcAndSimplifyPoints(true);
		initStartEndSegment();
	}

	/**
	 * Reads .trk text: point lines "(lat,lon[,alt[,time]])[;meta]" anywhere, key=value lines into
	 * the properties; blank, [section] and # lines (other than #CMD) are skipped. A point with
	 * ordinary meta is a waypoint, others go to the line; START/END markers are dropped.
	 *
	 * @param clear empty the lists (and bounding box) first; otherwise points are appended
	 * @param calc compute the track info afterwards
	 */
	public void loadString(InputStream is, boolean clear, ITrackLoadFilter filter, boolean calc) throws Exception {
		if (clear) {
			mTrackPoints.removeAllElements();
			mWayPoints.removeAllElements();
			mTopLeft = new TrackPoint();
			mBottomRight = new TrackPoint();
		}
		if (filter != null)
			filter.beginTrackLoadFilter();
		BufferedReader rd = new BufferedReader(is);
		String line;
		while ((line = rd.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("(")) {
				TrackPoint tp = new TrackPoint(line, mName);
				if (filter != null && !filter.useTrackPoint(tp))
					continue;
				if (tp.hasMetaInfo(TrackPointMetaInfo.FlagTempMetaData))
					continue;
				fillPixelPos(tp);
				if (tp.hasMetaInfoNoCommand())
					mWayPoints.addElement(tp);
				else
					addLinePoint(tp);
			} else if (line.indexOf('=') > 0 && !line.startsWith("#") && !line.startsWith("[")) {
				mProperties.setValueString(line);
			}
		}
		if (filter != null)
			filter.endTrackLoadFilter();
		if (calc)
			calcAndSimplifyPoints(true);
	}

	private void addLinePoint(TrackPoint tp) {
		mTrackPoints.addElement(tp);
		if (!tp.isNewSegmentSeparator()) {
			mTopLeft.topleft(tp);
			mBottomRight.bottomright(tp);
		}
	}

	// ---------------------------------------------------------------- points

	public VectorNS getTrackPoints() {
		return mTrackPoints;
	}

	public VectorNS getWayPoints() {
		return mWayPoints;
	}

	public void setWayPoints(VectorNS way_points) {
		mWayPoints = way_points;
	}

	/** The points to draw: the line with its segment separators. */
	public VectorNS getSmartTrackPoints() {
		return mTrackPoints;
	}

	public int getTrackPointCount() {
		return mTrackPoints.size();
	}

	public int getWayPointCount() {
		return mWayPoints.size();
	}

	public int getPointCount() {
		return mTrackPoints.size();
	}

	public TrackPoint getTrackPoint(int nr) {
		if (nr < 0 || nr >= mTrackPoints.size())
			throw new IllegalArgumentException(StringHelper.replaceVariables(StringTable.mError_0086,
					new String[] { "" + nr, "" + (mTrackPoints.size() - 1) }));
		return (TrackPoint) mTrackPoints.elementAt(nr);
	}

	/** null when out of range. */
	public TrackPoint getWayPoint(int nr) {
		return nr >= 0 && nr < mWayPoints.size() ? (TrackPoint) mWayPoints.elementAt(nr) : null;
	}

	public boolean isSinglePoint() {
		return mTrackPoints.size() == 1;
	}

	/** The live recording position (a new object per fix) or null. */
	public TrackPoint getCurrentRecTrackPoint() {
		return mCurrentRecTrackPoint;
	}

	/** A point with meta info is a waypoint, otherwise it extends the line. */
	public void addTrackPoint(TrackPoint wp) {
		fillPixelPos(wp);
		if (wp.hasMetaInfoNoCommand())
			mWayPoints.addElement(wp);
		else
			addLinePoint(wp);
	}

	public void addTrackPoint(Coordinate c, String meta) {
		addTrackPoint(c, meta, true);
	}

	/**
	 * Extends the line by c; with meta the same point is also a waypoint.
	 *
	 * @param time stamp the point with the current time (else 0)
	 */
	public void addTrackPoint(Coordinate c, String meta, boolean time) {
		TrackPoint tp = new TrackPoint(c, meta, mName, time ? System.currentTimeMillis() / 1000 : 0);
		fillPixelPos(tp);
		addLinePoint(tp);
		if (meta != null)
			mWayPoints.addElement(tp);
	}

	/** Breaks the line after the last point. */
	public void startSegment() {
		int n = mTrackPoints.size();
		if (n > 0) {
			TrackPoint last = (TrackPoint) mTrackPoints.elementAt(n - 1);
			if (!last.isNewSegmentSeparator()) {
				TrackPoint sep = TrackPoint.createCommandItem(last, TrackPoint.CMD_NEW_SEGMENT);
				fillPixelPos(sep);
				mTrackPoints.addElement(sep);
			}
		}
	}

	/** Builds the start/end markers: track start and end first, then inner segment ends and starts. */
	public void initStartEndSegment() {
		VectorNS v = new VectorNS();
		int n = mTrackPoints.size();
		if (n > 1) {
			v.addElement(marker(0, 1, TrackPoint.TrackStartText));
			v.addElement(marker(n - 1, -1, TrackPoint.TrackEndText));
			for (int i = 1; i < n - 1; i++) {
				if (getTrackPoint(i).isNewSegmentSeparator()) {
					v.addElement(marker(i - 1, -1, TrackPoint.TrackEndText));
					v.addElement(marker(i + 1, 1, TrackPoint.TrackStartText));
				}
			}
		}
		mSegmentStartEndPoints = v;
	}

	/** A marker at the first non-separator point from idx on in direction dir. */
	private TrackPoint marker(int idx, int dir, String text) {
		TrackPoint p = getTrackPoint(idx);
		if (p.isNewSegmentSeparator() && idx + dir >= 0 && idx + dir < mTrackPoints.size())
			p = getTrackPoint(idx + dir);
		TrackPoint m = new TrackPoint(p, null, mName, p.mTimeStamp);
		m.setMetaInfo(TrackPointMetaInfo.createTempTrackPointMetaInfo(text));
		fillPixelPos(m);
		return m;
	}

	// ---------------------------------------------------------------- map / pixels

	public void setMapDescriptor(MapDescriptor desc) {
		mDesc = desc;
		fillPixelPos(mTrackPoints);
		fillPixelPos(mWayPoints);
		fillPixelPos(mSegmentStartEndPoints);
		fillPixelPos(mTopLeft);
		fillPixelPos(mBottomRight);
		fillPixelPos(mCurrentRecTrackPoint);
	}

	public MapDescriptor getMapDescriptor() {
		return mDesc;
	}

	private void fillPixelPos(VectorNS v) {
		for (int i = 0; i < v.size(); i++)
			fillPixelPos((TrackPoint) v.elementAt(i));
	}

	public void fillPixelPos(TrackPoint tp) {
		fillPixelPos(tp, mDesc);
	}

	public static void fillPixelPos(TrackPoint tp, MapDescriptor desc) {
		if (desc != null && tp != null) {
			int[] xy = desc.toXyPoint(tp);
			tp.setPixelXYPos(xy[0], xy[1]);
		}
	}

	public TrackPoint getTopLeft() {
		return mTopLeft;
	}

	public TrackPoint getBottomRight() {
		return mBottomRight;
	}

	// ---------------------------------------------------------------- statistics

	public boolean isDynamicallyChangedTrack() {
		return mDynamicallyChanged;
	}

	public void waitForlock() {
		mInfoLock.waitForLoadingLock(Thread.currentThread());
	}

	public void releaseLock() {
		mInfoLock.relaseLoadingLock(Thread.currentThread());
	}

	/**
	 * Builds the (distance, altitude) profile of the line, simplifies it and fills length,
	 * ascent/descent, min/max and mGraph. Segment breaks add no distance. Without force the last
	 * result is kept while the point count is unchanged.
	 *
	 * @return the simplified profile (Tuple2f)
	 */
	public VectorNS calcAndSimplifyPoints(boolean force) {
		int n = mTrackPoints.size();
		if (!force && mSimplified != null && mCalcCount == n)
			return mSimplified;
		VectorNS profile = new VectorNS(n);
		TrackPoint min = null, max = null, prev = null;
		float len = 0;
		for (int i = 0; i < n; i++) {
			TrackPoint tp = (TrackPoint) mTrackPoints.elementAt(i);
			if (tp.isNewSegmentSeparator()) {
				prev = null;
				continue;
			}
			if (prev != null)
				len += (float) tp.distance(prev);
			prev = tp;
			float alt = tp.getAltitude();
			if (alt != TrackPoint.UNDEF) {
				profile.addElement(new Tuple2f(len, alt));
				if (min == null || alt < min.getAltitude())
					min = tp;
				if (max == null || alt > max.getAltitude())
					max = tp;
			}
		}
		VectorNS simple = profile.size() > 0 ? SGImplify.simplifyLine2D(PROFILE_TOLERANCE, profile) : profile;
		float up = 0, down = 0;
		VectorNS graph = new VectorNS(simple.size());
		for (int i = 0; i < simple.size(); i++) {
			Tuple2f t = (Tuple2f) simple.elementAt(i);
			if (i > 0) {
				float dy = t.y - ((Tuple2f) simple.elementAt(i - 1)).y;
				if (dy > 0)
					up += dy;
				else
					down -= dy;
			}
			graph.addElement(new Integer(((int) t.y << 17) | (((int) t.x / 4) & 0x1FFFF)));
		}
		mTrackLength = len;
		mTrackAltitude = up;
		mTrackAltitudeNeg = down;
		mMinAltTrackPoint = min;
		mMaxAltTrackPoint = max;
		mGraph = graph;
		mSimplified = simple;
		mCalcCount = n;
		return simple;
	}

	/** Ascent of the simplified profile up to length metres (whole metres: a point under 1 m on counts). */
	public int calcAltitude(VectorNS simplified, float length) {
		float up = 0;
		for (int i = 1; i < simplified.size(); i++) {
			Tuple2f a = (Tuple2f) simplified.elementAt(i - 1);
			Tuple2f b = (Tuple2f) simplified.elementAt(i);
			if (a.x >= length)
				break;
			float dy = b.y - a.y;
			if (b.x > length + 1)
				dy *= (length - a.x) / (b.x - a.x);
			if (dy > 0)
				up += dy;
		}
		return (int) up;
	}

	public float getTrackLength() {
		calcAndSimplifyPoints(false);
		return mTrackLength;
	}

	/** Metres along the line from its start to the point nearest c. */
	public int getTrackLength(Coordinate c) {
		int idx = getNearestPoint(c);
		float len = 0;
		TrackPoint prev = null;
		for (int i = 0; i <= idx; i++) {
			TrackPoint tp = (TrackPoint) mTrackPoints.elementAt(i);
			if (tp.isNewSegmentSeparator()) {
				prev = null;
				continue;
			}
			if (prev != null)
				len += (float) tp.distance(prev);
			prev = tp;
		}
		return (int) len;
	}

	/** Index of the line point nearest c, -1 without points. */
	public int getNearestPoint(Coordinate c) {
		int idx = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < mTrackPoints.size(); i++) {
			TrackPoint tp = (TrackPoint) mTrackPoints.elementAt(i);
			if (tp.isNewSegmentSeparator())
				continue;
			double d = tp.distanceWithoutAltitude(c);
			if (d < best) {
				best = d;
				idx = i;
			}
		}
		return idx;
	}

	/** A line point with a known altitude; all 0 (GPX without ele) counts as none. */
	public boolean containsAltitudeInfo() {
		for (int i = 0; i < mTrackPoints.size(); i++) {
			float alt = ((TrackPoint) mTrackPoints.elementAt(i)).getAltitude();
			if (alt != TrackPoint.UNDEF && alt != 0)
				return true;
		}
		return false;
	}

	public boolean containsTimestampInfo() {
		for (int i = 0; i < mTrackPoints.size(); i++) {
			if (((TrackPoint) mTrackPoints.elementAt(i)).mTimeStamp > 0)
				return true;
		}
		return false;
	}

	/** At least 5 m between lowest and highest point. */
	public boolean hasAltRange() {
		calcAndSimplifyPoints(false);
		return mMinAltTrackPoint != null && mMaxAltTrackPoint.getAltitude() - mMinAltTrackPoint.getAltitude() >= 5;
	}

	/** Last minus first real timestamp of the line. */
	public long getTrackDurationSeconds() {
		long first = 0, last = 0;
		for (int i = 0; i < mTrackPoints.size(); i++) {
			long t = ((TrackPoint) mTrackPoints.elementAt(i)).mTimeStamp;
			if (t > 0) {
				if (first == 0)
					first = t;
				last = t;
			}
		}
		return last - first;
	}

	// ---------------------------------------------------------------- names, files, documents

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/** Directory of the name without trailing slash. */
	public String getTrackDirectory() {
		return mName == null ? null : mName.substring(0, mName.lastIndexOf('/'));
	}

	public MyHashtable getProperties() {
		return mProperties;
	}

	/** Directory + "/" + property "doc", null without doc. */
	public String getFullPathDocumentUrl() {
		String doc = mProperties.getString("doc");
		return doc.length() == 0 ? null : getTrackDirectory() + "/" + doc;
	}

	/** A tour from a .pk package. */
	public boolean isLicTrack() {
		return mName != null && mName.indexOf(".pk/") >= 0;
	}

	/** yyyyMMdd_HHmm */
	public static String getDefaultTrackName() {
		Calendar c = Calendar.getInstance();
		return StringHelper.formatInt(c.get(Calendar.YEAR), 4) + StringHelper.formatInt(c.get(Calendar.MONTH) + 1, 2)
				+ StringHelper.formatInt(c.get(Calendar.DAY_OF_MONTH), 2) + "_"
				+ StringHelper.formatInt(c.get(Calendar.HOUR_OF_DAY), 2) + StringHelper.formatInt(c.get(Calendar.MINUTE), 2);
	}

	/**
	 * Renames the file to name#length#ascent#duration.ext, the details TrackDetailView shows, and
	 * takes the new name. Package tours are left alone, and so is a name that has details unless
	 * force is set.
	 */
	public static void renameTrackWithDetail(Track track, boolean force) throws Exception {
		String name = track.getName();
		if (name == null || track.isLicTrack())
			return;
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		int hash = name.indexOf('#', slash + 1);
		if (dot <= slash || (hash >= 0 && !force))
			return;
		track.calcAndSimplifyPoints(false);
		int len = (int) (track.mTrackLength / 100);
		long min = track.getTrackDurationSeconds() / 60;
		String base = name.substring(slash + 1, hash >= 0 ? hash : dot);
		String file = base + "#" + len / 10 + "," + len % 10 + "km#" + (int) track.mTrackAltitude + "m#"
				+ min / 60 + "h" + StringHelper.formatInt((int) (min % 60), 2) + name.substring(dot);
		if (!file.equals(name.substring(slash + 1))) {
			FileIo.rename(name, file);
			track.setName(name.substring(0, slash + 1) + file);
		}
	}

	// ---------------------------------------------------------------- persistence

	/** Rewrites the file of the name (a .gpx name becomes .trk). */
	public void save(final int type) throws Exception {
		if (mName == null)
			throw new WmException(StringTable.mError_0087);
		if (mName.toLowerCase().endsWith(".gpx"))
			mName = mName.substring(0, mName.length() - 4) + ".trk";
		new FileIo(mName, FileIo.MODE_WRITE) {
			protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception {
				save(ostream, type);
			}
		}.process();
	}

	/** Header properties, then the line (ordinary meta left to the waypoints), then the waypoints. */
	public void save(OutputStream os, int type) throws Exception {
		PrintStream ps = new PrintStream(os, false, "UTF-8");
		mProperties.save(ps);
		writePoints(ps, type, 0, 0);
		mSaved = true;
	}

	private void writePoints(PrintStream ps, int type, int from_tp, int from_wp) {
		int n = mTrackPoints.size();
		for (int i = from_tp; i < n; i++) {
			TrackPoint tp = (TrackPoint) mTrackPoints.elementAt(i);
			if (tp.isNotStoreable())
				continue;
			if (tp.hasMetaInfoNoCommand())
				tp = new TrackPoint(tp, null, null, tp.mTimeStamp);
			ps.println(tp.toStringFormat(type));
		}
		int m = mWayPoints.size();
		for (int i = from_wp; i < m; i++) {
			TrackPoint wp = (TrackPoint) mWayPoints.elementAt(i);
			if (!wp.isNotStoreable() && wp.hasMetaInfoNotTemp())
				ps.println(wp.toStringFormat(type));
		}
		ps.flush();
		mSavedTrackPoints = n;
		mSavedWayPoints = m;
	}

	/** Appends the points added since the last save (the first time it writes the whole file). */
	public void saveAppend() {
		if (mName == null)
			return;
		try {
			if (!mSaved || mName.toLowerCase().endsWith(".gpx")) {
				save(TrackPoint.TOSTR_4PTS);
				return;
			}
			new FileIo(mName, FileIo.MODE_APPEND) {
				protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception {
					writePoints(new PrintStream(ostream, false, "UTF-8"), TrackPoint.TOSTR_4PTS, mSavedTrackPoints,
							mSavedWayPoints);
				}
			}.process();
		} catch (Exception e) {
			Log.logErrorNoUi("Track.saveAppend " + mName, e);
		}
	}

	/** Final save when the recording stops. */
	public void saveFinish() throws Exception {
		save(TrackPoint.TOSTR_4PTS);
	}

	// ---------------------------------------------------------------- recording

	/** saveAppend every "auto save points" new points while recording. */
	public void enabledAutoSave(boolean enabled) {
		mAutoSave = enabled;
	}

	/** A new unnamed trail of at most "auto track length" points. */
	public static Track getAutoSpurTrack() {
		Track t = new Track(true, null);
		t.mMaxPoints = getIntProperty("auto track length", 50);
		return t;
	}

	/** Appends the line and waypoints of from to to. */
	public static void transferPoints(Track from, Track to) {
		for (int i = 0; i < from.mTrackPoints.size(); i++) {
			TrackPoint tp = (TrackPoint) from.mTrackPoints.elementAt(i);
			to.fillPixelPos(tp);
			to.addLinePoint(tp);
		}
		for (int i = 0; i < from.mWayPoints.size(); i++)
			to.addTrackPoint((TrackPoint) from.mWayPoints.elementAt(i));
	}

	private static int getIntProperty(String name, int def) {
		try {
			int v = PropertyManagerMe.getInstance().getPropertyInt(name);
			return v > 0 ? v : def;
		} catch (Exception e) {
			return def;
		}
	}

	private static boolean getBoolProperty(String name, boolean def) {
		try {
			String v = PropertyManagerMe.getInstance().getProperty(name);
			return v == null ? def : v.equals("true");
		} catch (Exception e) {
			return def;
		}
	}

	/** Records fixes into this track (see locationUpdated). */
	public ILocationListener getLocationListener() {
		if (mListener == null) {
			mListener = new ILocationListener() {
				public void locationUpdated(LocationProvider provider, ILocation l) {
					Track.this.locationUpdated(provider, l);
				}

				public int getPriority() {
					return 10;
				}
			};
		}
		return mListener;
	}

	/**
	 * Each fix becomes the current point. It is stored when it lies "record intervall meters"
	 * from the last stored point or "record intervall seconds" after it. With "use filter" a fix
	 * is dropped that is faster than 70 m/s from the last accepted fix.
	 */
	private void locationUpdated(LocationProvider provider, ILocation l) {
		if (provider.getState() != LocationProvider.AVAILABLE || l == null || !l.hasLocation())
			return;
		Coordinate c = l.getLocation();
		if (c == null || !c.isValid())
			return;
		TrackPoint tp = new TrackPoint(c, null, null);
		if (mLastFix != null && getBoolProperty("use filter", true)) {
			long dt = tp.mTimeStamp - mLastFix.mTimeStamp;
			if (tp.distanceWithoutAltitude(mLastFix) > 70 * Math.max(dt, 1))
				return;
		}
		mLastFix = tp;
		fillPixelPos(tp);
		mCurrentRecTrackPoint = tp;

		TrackPoint last = null;
		int n = mTrackPoints.size();
		if (n > 0)
			last = (TrackPoint) mTrackPoints.elementAt(n - 1);
		if (last != null && !last.isNewSegmentSeparator()
				&& tp.distanceWithoutAltitude(last) < getIntProperty("record intervall meters", 30)
				&& tp.mTimeStamp - last.mTimeStamp < getIntProperty("record intervall seconds", 600))
			return;
		SEM.waitForLoadingLock(this);
		try {
			addLinePoint(tp);
			if (mMaxPoints > 0 && mTrackPoints.size() > mMaxPoints)
				mTrackPoints.removeElementAt(0);
		} finally {
			SEM.relaseLoadingLock(this);
		}
		if (mAutoSave && mName != null
				&& mTrackPoints.size() - mSavedTrackPoints >= getIntProperty("auto save points", 20))
			saveAppend();
	}
}
