package fendelor.map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import fendelor.lang.StringTable;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.track.Track;
import fendelor.track.TrackPoint;
import fendelor.util.VectorNS;

/**
 * The opened track: adds drawing/editing by tapping and the navigation pointer to the track
 * drawing. In edit mode a tap adds a point, a tap on a point selects it, the next tap elsewhere
 * moves it there and a second tap on the selected point deletes it; FIRE does the same at the map
 * centre. Otherwise each GPS fix is placed on the nearest track point.
 */
public class TrackPane extends TrackDrawingPane implements ILocationListener {

	/** a tap is a release within this many pixels of the press */
	private static final int TAP = 20;

	/** pixel radius in which a tap hits a point */
	private static final int HIT = 15;

	/** metres beyond which the position is off the track */
	private static final int MAX_DISTANCE = 100;

	/** track direction at the current point minus 90 degrees */
	public int mAngle;

	private int mPressX = -1, mPressY = -1;

	/** a point was selected: the next tap elsewhere moves it */
	private boolean mMove;

	/** map pixel of the last GPS position, null while unknown */
	private int[] mLocationXY;

	public TrackPane(Map map, int[] trackColorReference) {
		super(map, trackColorReference);
		if (LocationProvider.This != null) {
			LocationProvider.This.addLocationListener(this);
		}
	}

	/**
	 * Shows a hint for the user; overridden by the map layer.
	 */
	public void setText(String t) {
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
		mMove = false;
		if (editable) {
			mSelectable = false;
			clearPointer();
			setText(mTrack != null && mTrack.getTrackPointCount() > 0 ? StringTable.mTrackDraw_NextPoint : StringTable.mTrackDraw_StartPoint);
		}
	}

	public boolean isEditable() {
		return mEditable;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	/**
	 * True when a track is set; the map layer then enables the pane and its edit or select mode.
	 */
	public synchronized boolean setTrack(Track track) {
		super.setTrack(track);
		return track != null;
	}

	/**
	 * Marks the last point as the current one, so drawing continues from there.
	 */
	public void setCurrentLocation(boolean current) {
		if (current && mTrack != null) {
			setCurrentIdx(mTrack.getSmartTrackPoints().size() - 1);
		}
	}

	/**
	 * GPS quality level; -1 (no fix) removes the navigation pointer.
	 */
	public void setLevel(int level) {
		if (level < 0) {
			clearPointer();
		}
	}

	public synchronized void clearPointer() {
		mHasPointerLocation = false;
		mMaxDistReached = false;
		mLocationXY = null;
		mPosXY[0] = -1;
		mPosXY[1] = -1;
		mPosXY[2] = -1;
	}

	/**
	 * True while the GPS position is too far away from the track.
	 */
	public boolean hasErrDistance() {
		return mHasPointerLocation && mMaxDistReached;
	}

	/**
	 * Removes the segment start/end markers, so they are not saved with the track.
	 */
	public void resetStartEndInfo() {
		if (mTrack != null && mTrack.mSegmentStartEndPoints != null) {
			mTrack.mSegmentStartEndPoints.removeAllElements();
		}
	}

	public void setStartEndInfo() {
		if (mTrack != null) {
			mTrack.initStartEndSegment();
		}
	}

	public boolean pointerPressed(int x, int y) {
		mPressX = x;
		mPressY = y;
		return mEditable;
	}

	public boolean pointerDragged(int x, int y) {
		return false;
	}

	public boolean pointerReleased(int x, int y) {
		if (!mEditable || mTrack == null || Math.abs(x - mPressX) > TAP || Math.abs(y - mPressY) > TAP) {
			return false;
		}
		mPressX = -1;
		return edit(getXAnchor() + x, getYAnchor() + y);
	}

	/**
	 * FIRE edits at the map centre, as a tap there does.
	 */
	public int keyAction(int key, int keyCode) {
		return key == Canvas.FIRE && mEditable && mTrack != null && edit(getXLocation(), getYLocation()) ? 1 : 0;
	}

	/**
	 * At map pixel px/py: a second tap on the selected point deletes it, a tap on another point
	 * selects it, a tap elsewhere moves the point just selected there or else adds a point.
	 */
	private boolean edit(int px, int py) {
		MapDescriptor desc = mTrack.getMapDescriptor();
		if (desc == null) {
			return false;
		}
		int idx = findPoint(px, py);
		if (idx >= 0 && idx == getCurrentIdx()) {
			// second tap on the selected point
			mTrack.getTrackPoints().removeElement(mTrack.getSmartTrackPoints().elementAt(idx));
			updateMapDescriptor(desc);
			setCurrentIdx(-1);
			mMove = false;
			setText(StringTable.mTrackDraw_ClearPoint);
		} else if (idx >= 0) {
			setCurrentIdx(idx);
			mMove = true;
			setText(StringTable.mTrackDraw_EditPoint);
		} else {
			MapDescriptor.Details d = desc.getDetail();
			Coordinate c = desc.toCoordinate((int) (px / d.mXCal), (int) (py / d.mYCal));
			if (c == null) {
				return false;
			}
			mTrack.mHandMade = true;
			int cur = getCurrentIdx();
			if (mMove) {
				TrackPoint tp = (TrackPoint) mTrack.getSmartTrackPoints().elementAt(cur);
				tp.setLatitude(c.getLatitude());
				tp.setLongitude(c.getLongitude());
				mMove = false;
			} else {
				mTrack.addTrackPoint(c, null);
				cur = mTrack.getSmartTrackPoints().size() - 1;
			}
			updateMapDescriptor(desc);
			setCurrentIdx(cur);
			setText(StringTable.mTrackDraw_NextPoint);
		}
		return true;
	}

	/**
	 * Index of the drawn point nearest to the map pixel within HIT, or -1.
	 */
	private int findPoint(int px, int py) {
		VectorNS v = mTrack.getSmartTrackPoints();
		int best = -1;
		int bestDis = HIT * HIT + 1;
		for (int i = 0; i < v.size(); i++) {
			TrackPoint tp = (TrackPoint) v.elementAt(i);
			if (tp == null || tp.isNewSegmentSeparator()) {
				continue;
			}
			int dis = calcDis(px, py, tp.mPixelPosX, tp.mPixelPosY);
			if (dis < bestDis) {
				bestDis = dis;
				best = i;
			}
		}
		return best;
	}

	public synchronized boolean draw(Graphics g, boolean forceInitAnchor, int ax, int ay) {
		if (mHasPointerLocation && mLocationXY != null) {
			mPosXY[0] = mLocationXY[0] - (ax == -1 ? getXAnchor() : ax);
			mPosXY[1] = mLocationXY[1] - (ay == -1 ? getYAnchor() : ay);
		}
		return super.draw(g, forceInitAnchor, ax, ay);
	}

	/**
	 * Places the position on the nearest track point; the pre-track runs to the next point.
	 */
	public void locationUpdated(LocationProvider provider, ILocation l) {
		if (mTrack == null || mEditable || mSelectable || !mEnabled) {
			return;
		}
		Coordinate c = l.getLocation();
		MapDescriptor desc = mTrack.getMapDescriptor();
		if (c == null || desc == null || provider.getState() != LocationProvider.AVAILABLE) {
			clearPointer();
			return;
		}
		int[] xy = desc.toXyPoint(c);
		synchronized (this) {
			if (mTrack == null) {
				return;
			}
			VectorNS v = mTrack.getSmartTrackPoints();
			int idx = -1;
			int best = Integer.MAX_VALUE;
			for (int i = 0; i < v.size(); i++) {
				TrackPoint tp = (TrackPoint) v.elementAt(i);
				if (tp == null || tp.isNewSegmentSeparator()) {
					continue;
				}
				int dis = calcDis(xy[0], xy[1], tp.mPixelPosX, tp.mPixelPosY);
				if (dis < best) {
					best = dis;
					idx = i;
				}
			}
			if (idx < 0) {
				clearPointer();
				return;
			}
			mCurIdx = idx;
			mNextIdx = idx + 1 < v.size() ? idx + 1 : -1;
			mStartPathIdx = mNextIdx;
			mEndPathIdx = mNextIdx;
			mMaxDistReached = Math.sqrt(best) * desc.getDetail().mPixelMeterFactor > MAX_DISTANCE;
			if (mNextIdx > 0) {
				TrackPoint a = (TrackPoint) v.elementAt(idx);
				TrackPoint b = (TrackPoint) v.elementAt(mNextIdx);
				int az = (int) Math.toDegrees(Math.atan2(b.mPixelPosX - a.mPixelPosX, a.mPixelPosY - b.mPixelPosY));
				mAngle = (az + 630) % 360;
			}
			float course = l.getCourse();
			mPosXY[2] = Float.isNaN(course) ? -1 : (int) course;
			mLocationXY = xy;
			mHasPointerLocation = true;
		}
	}

	public int getPriority() {
		return 0;
	}
}
