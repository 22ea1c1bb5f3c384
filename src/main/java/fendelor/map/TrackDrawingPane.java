/*
 * Draws a track on the map as a polyline, in path mode through a cached Path and otherwise as
 * individual lines and dots. It also places markers for the start and end points, the navigation
 * point, the direction point and the current position. setTrack and updateMapDescriptor reset the
 * indices, clipping and path. initAnchor fills mViewPoints, either with all smart track points in
 * path mode or with the points clipped to the view window. draw calls initAnchor again whenever
 * the track's point count changes. In path mode the cached path is redrawn at an offset until one
 * of several conditions forces a full rebuild.
 */
package fendelor.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.gui.Path;
import fendelor.location.Compass;
import fendelor.track.Track;
import fendelor.track.TrackClipping;
import fendelor.track.TrackPoint;
import fendelor.util.Icons;
import fendelor.util.MathUtil;
import fendelor.util.PropertyManagerMe;
import fendelor.util.VectorNS;

public class TrackDrawingPane extends MapComponentAdapter {

	private static final int DRAW_LINES_THRESHOLD = 8;

	protected int mTrackDirectionAngle;

	public Track mTrack;

	/**
	 * In path mode this is the vector returned by the track's getSmartTrackPoints; otherwise it
	 * holds the clipped points written by clipTrack.
	 */
	protected VectorNS mViewPoints;

	/**
	 * Index of the current point, or -1. draw looks it up in mViewPoints, while getCurrentPoint
	 * looks it up in the track's smart points.
	 */
	protected int mCurIdx;

	protected TrackPoint mTrackDirectionPoint;

	protected int mNextIdx;

	/**
	 * Two-element array passed to clipTrack together with mViewPoints on each clip.
	 */
	protected int[] mRange = new int[2];

	/**
	 * used to determine if the track has changed.
	 */
	private int mTrackPointCount = -1;

	/**
	 * Inclusive start of the stretch of smart track points drawn from the pointer position; it is
	 * used only when mEndPathIdx is positive and not below it.
	 */
	protected int mStartPathIdx;

	protected int mEndPathIdx;

	/**
	 * Index into the drawn points of the point marked with the blue point image, or -1 for none.
	 */
	protected int mCurrentNaviPointIdx = -1;

	/**
	 * Scratch buffer that every coordinate conversion overwrites before calling transform.
	 */
	protected int[] mXY = new int[2];

	/**
	 * Pointer position already relative to the anchor, plus a third value passed to
	 * POINTER_NAV.draw; an x of -1 means no pointer position.
	 */
	protected int[] mPosXY = new int[]{-1,-1,-1};

	public boolean mInvDirection;

	protected boolean mExpandMode;

	/**
	 * Shared array supplied by the caller; draw reads only element 0, so a change to it takes
	 * effect on the next draw.
	 */
	protected int[] mTrackColor;

	protected TrackClipping mTrackClipping = new TrackClipping();

	protected int mStartPosX;

	protected int mStartPosY;

	protected boolean mEditable;

	protected Map mMap;

	protected boolean mMaxDistReached;

	protected boolean mInvAngle;

	/**
	 * Recording point last appended to mPath; trackHasChanged compares against it.
	 */
	private TrackPoint mLastCurrentTrackPoint = null;

	protected boolean mHasPointerLocation;

	protected boolean mSelectable;

	protected boolean mBuildNew;

	/**
	 * Holds the PERSPECTIVE_VIEW flag from the last check, so the path is cleaned once more on the
	 * draw after perspective view turns off.
	 */
	protected boolean mLastPerspectiveView;

	public boolean mHideReticle;

	public TrackDrawingPane(Map map, int[] trackColorReference) {

		mMap = map;

		mViewPoints = new VectorNS();
		mTrackColor = trackColorReference;
		mBuildNew = true;

		try {
			// Reticle is hidden when the property is 0; if the lookup throws, the field keeps its
			// default of false.
			mHideReticle = (PropertyManagerMe.getInstance().getPropertyInt("trk.navigation") != 0) ? false : true;
		} catch (Exception e) {
		}
	}

	@Override
	public boolean setDrawingScale(float scale) {
		// Delegates to setDrawingScaleImpl and reports success unconditionally.
		setDrawingScaleImpl(scale);
		return true;
	}

	/**
	 * Set the map descriptor of the track and reset the clipping for it.
	 * @param mapdesc the new map descriptor; ignored if null
	 */
	synchronized public void updateMapDescriptor(MapDescriptor mapdesc)
	{
		if(mapdesc != null && mTrack != null)
		{
			mTrack.setMapDescriptor(mapdesc);
			// Re-setting the same track resets the indices, clipping and cached path, and
			// initAnchor then clips again with the new descriptor.
			setTrack(mTrack);
			initAnchor();
		}
	}

	synchronized public boolean setTrack(Track track) {
		mCurIdx = -1;
		mNextIdx = -1;
		mCurrentNaviPointIdx = -1;

		mTrackDirectionPoint = null;
		if (track != null) {
			mTrack = track;
		} else {
			// Calls super.setEnabled directly, bypassing the override; the airway is reset at the
			// end of the method in any case.
			super.setEnabled(false);
			mTrack = null;
		}

		// In path mode mViewPoints may be the vector taken from the track itself, so it is not
		// emptied here.
		if (!GraphicsEx.hasPathMode()) {
			mViewPoints.removeAllElements();
		}

		mTrackClipping.Reset();
		mStartPosX = 0;
		mStartPosY = 0;

		if (mPath != null) {
			mPath.clean();
		}
		mMap.setAirway(0, 0);

		return false;
	}

	@Override
	public void setScale(int scale) {
		// The cached path holds screen coordinates for the old scale, so it is discarded and
		// rebuilt on the next draw.
		super.setScale(scale);
		if (mPath != null) mPath.clean();
	}

	@Override
	public void setEnabled(boolean en) {
		super.setEnabled(en);
		if (en == false) {
			mMap.setAirway(0,0);
		}
	}

	public synchronized void setCurrentIdx(int idx) {
		mCurIdx = idx;
	}

	public synchronized int getCurrentIdx() {
		return mCurIdx;
	}

	public synchronized TrackPoint getCurrentPoint() {
		// Returns null when there is no track, no index, or the index is past the end of the smart
		// points.
		if (mTrack != null && mCurIdx != -1) {
			VectorNS p = mTrack.getSmartTrackPoints();
			if (p.size() > mCurIdx) {
				return (TrackPoint) p.elementAt(mCurIdx);
			}
		}
		return null;
	}

	@Override
	public synchronized void initAnchor() {
		if (mTrack != null) {
			if (GraphicsEx.hasPathMode()) {
				mViewPoints = mTrack.getSmartTrackPoints();
			} else {
				mTrackPointCount = mTrack.getTrackPointCount();
			
				if (mTrackPointCount > 0) {
					int ax = getXAnchor();
					int ay = getYAnchor();
					// Orientations 0 and 3 clip to the window exactly. Other orientations widen x
					// and narrow y by diff; for a 240x320 view, diff is 40, giving x from ax-40 to
					// ax+280 and y from ay+40 to ay+280, a 320x240 box.
					if ((Compass.mOrientation == 0) || (Compass.mOrientation == 3)) {
						mTrackClipping.clipTrack(mTrack, ax, ax + mWidth, ay, ay + mHeight, mViewPoints, mRange);
					} else {
						int diff;
						if (mWidth > mHeight) {
							diff = (mWidth - mHeight) / 2;
						} else {
							diff = (mHeight - mWidth) / 2;
						}
						mTrackClipping.clipTrack(mTrack, ax - diff, ax + mWidth + diff, ay + diff, ay + mHeight - diff, mViewPoints, mRange);
					}
				}
			}
		}
	}

	@Override
	public boolean draw(Graphics g) {
		// Draws at the component's own anchor without forcing a new clip.
		return draw(g, false, -1, -1);
	}

	private Path mPath;
	/**
	 * Size of mViewPoints at the last draw; any change in it forces the path to be rebuilt.
	 */
	private int mLimit;

	private boolean trackHasChanged() {		
		// instruct us to build a new track
		if (mBuildNew) {
			TrackPoint newCurrentTrackPoint = mTrack.getCurrentRecTrackPoint();
			if (mBuildNew && newCurrentTrackPoint != null && mLastCurrentTrackPoint != newCurrentTrackPoint) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An ax or ay of -1 means the component's anchor is used. Returns true only when the pointer
	 * marker is left to the caller; otherwise it returns false.
	 */
	public synchronized boolean draw(Graphics g, boolean forceInitAnchor, int ax, int ay) {
		if (!mEnabled) return false;

		if (mTrack != null) {
			int pointCount = mTrack.getTrackPointCount();
			if (pointCount != 0) {

				// Re-clip when forced or when points were added or removed since the last clip.
				if (mMap != null && (forceInitAnchor || mTrackPointCount != pointCount)) {
					initAnchor();
					mTrackPointCount = pointCount;
				}

				VectorNS pointsVec = mViewPoints;

				final int limit = pointsVec.size();
				final Object[] points = pointsVec.getAllElements();

				// Returns before the pen size or colour are changed, so there is nothing to
				// restore.
				if (limit == 0) return false;

				final int len = points.length;
				TrackPoint ctp = null;
				if (mCurIdx >= 0 && len > mCurIdx) {
					ctp = (TrackPoint) points[mCurIdx];
				}
				TrackPoint currentNaviPoint = null;
				if (mCurrentNaviPointIdx >= 0 && len > mCurrentNaviPointIdx) {
					currentNaviPoint = (TrackPoint) points[mCurrentNaviPointIdx];
				}
				TrackPoint ntp = null;
				if (mNextIdx >= 0 && len > mNextIdx) {
					ntp = (TrackPoint) points[mNextIdx];
				}

				TrackPoint ptp = null;
				TrackPoint pt;

				int ps = MapSymbols.getPointSize() / 2;

				boolean markPos = false;

				int px = 0;
				int py = 0;
				final int maxX = mWidth - 4;
				final int maxY = mHeight - 4;
				int x, y;

				final int pen_size = MapSymbols.TRACK_PEN_SIZE;
				final int pen_size_half = pen_size / 2;

				final int track_color = mTrackColor[0];

				// Keeps the previous pen size, which is restored once the track is drawn and again
				// after the pointer stretch.
				final int penSize = GraphicsEx.setPenSize(g, pen_size);
				GraphicsEx.setAntiAlias(g, true);
				final boolean pathMode = GraphicsEx.hasPathMode();

				boolean first = true;
				if (ax == -1) ax = getXAnchor();
				if (ay == -1) ay = getYAnchor();

				final int color = g.getColor();
				g.setColor(track_color);
				final boolean isEx = g instanceof IGraphicsEx;
				final TrackPoint
				tp = (TrackPoint) points[0];
				mXY[0] = tp.mPixelPosX - ax;
				mXY[1] = tp.mPixelPosY - ay;

				// The first point's screen position is used as the offset for redrawing the cached
				// path, and transform's result is one of the rebuild triggers.
				final boolean trans = transform(mXY);

				// The path is rebuilt under perspective view, on the draw after it ends, in edit
				// mode, when the point count changes, or when a new recording point appears.
				if (GuiMaster.PERSPECTIVE_VIEW || mLastPerspectiveView || trans || mEditable || mLimit != limit || trackHasChanged()) {
					if (mPath != null) mPath.clean();
					mLastPerspectiveView = GuiMaster.PERSPECTIVE_VIEW;
				}

				mLimit = limit;

				x = mXY[0];
				y = mXY[1];

				// Reuses the cached path. Here the position marker depends only on a current point
				// existing, not on which points neighbour it.
				if (pathMode && mPath != null && !mPath.isClean()) {

					g.setColor(track_color);
					mPath.setEffect(1, g);
					mPath.draw(g, x, y);
					mPath.setEffect(0, g);

					if (ctp != null) markPos = true;

				} else {

					for (int idx = 0; idx < limit; idx++) {
						pt = (TrackPoint) points[idx];

						if (pt == null) continue;

						final boolean hasMetainfo = pt.mMetaInfo != null;

						if (hasMetainfo && pt.isNewSegmentSeparator()) {
							// A separator with non-positive x clears ptp, so the next point starts
							// a new unconnected segment.
							if (pt.mPixelPosX <= 0) {
								ptp = null;
								continue;
							}
							mXY[0] = pt.mPixelPosX - ax;
							mXY[1] = pt.mPixelPosY - ay;
							transform(mXY);
							px = mXY[0];
							py = mXY[1];

							if (pathMode && !first) {
								mPath.moveTo(px, py);
							}
						}

						mXY[0] = pt.mPixelPosX - ax;
						mXY[1] = pt.mPixelPosY - ay;
						transform(mXY);
						x = mXY[0];
						y = mXY[1];

						if (first) {
							first = false;
							mStartPosX = x;
							mStartPosY = y;
							if (pathMode) {
								if (mPath == null) {
									mPath = new Path();
								} else {
									mPath.clean();
								}
								mPath.initTo(x, y);
							}
						}

						if (ptp == null) {
							px = x;
							py = y;
							if (pathMode) {
								mPath.moveTo(px, py);
							}
						}

						// Steps of 8 pixels or less are not connected yet; px and py stay at the last
						// joined point until a later point lies beyond the threshold.
						final boolean drawLines = MathUtil.calcDis(x, y, px, py) > DRAW_LINES_THRESHOLD;

						// Without perspective view, path mode appends each joined segment.
						// Otherwise a segment is kept only if one end lies in the window; when
						// only the end lies inside, path mode first moves to the start so the
						// segment is not joined to earlier geometry.
						if (drawLines && ptp != null) {
							if (!GuiMaster.PERSPECTIVE_VIEW && pathMode) {
								mPath.lineTo(x, y);
							} else
								if (contains(ptp, ax, ay)) {
									if (pathMode) {
										mPath.lineTo(x, y);
									} else {
										GraphicsEx.drawLine(g, px, py, x, y);
									}
								} else if (contains(pt, ax, ay)) {
									if (pathMode) {
										mPath.moveTo(px, py);
										mPath.lineTo(x, y);
									} else {
										GraphicsEx.drawLine(g, px, py, x, y);
									}
								}
						}

						// A non-selectable pane marks the position when the current point is this
						// point, the next one, or the last joined one; a selectable pane marks it
						// only on the current point itself.
						if (!markPos && ctp != null && ((!mSelectable && (ctp == pt || ntp == pt || ptp == pt)) || (mSelectable && ctp == pt))) {
							markPos = true;
						}

						if (!GuiMaster.PERSPECTIVE_VIEW) {
							// First and last points carrying meta info get the red point, edit
							// mode marks every point with a square, and short unjoined steps
							// outside path mode become pen-sized dots.
							if (hasMetainfo && (idx == 0 || idx == limit - 1)) {
								g.drawImage(MapSymbols.POINT_RED, x - ps, y - ps, Graphics.LEFT | Graphics.TOP);
							} else if (mEditable) {
								g.setColor(255);
								g.fillRect(x - 2, y - 2, 6, 6);
								g.setColor(track_color);
							} else if (!drawLines && !pathMode) {
								g.fillArc(x - pen_size_half, y - pen_size_half, pen_size, pen_size, 0, 360);
							}
						}

						// ptp moves only when a segment is joined or a segment starts, so short
						// steps build up until the threshold is passed.
						if (drawLines || ptp == null) {
							ptp = pt;

							px = x;
							py = y;
						}
					}

					if (pathMode) {

						TrackPoint current_track_point = mTrack.getCurrentRecTrackPoint();
						// Extends the path to the live recording point when it is in view, and
						// records that point so trackHasChanged stays false until a newer one
						// arrives.
						if (current_track_point != null && contains(current_track_point, ax, ay)) {
							mXY[0] = current_track_point.mPixelPosX - ax;
							mXY[1] = current_track_point.mPixelPosY - ay;
							transform(mXY);
							mPath.lineTo(mXY[0], mXY[1]);
							mLastCurrentTrackPoint = current_track_point;
						}

						if (limit > 1) {
							g.setColor(track_color);
							mPath.setEffect(1, g);
							mPath.draw(g);
							mPath.setEffect(0, g);
						}
					}

				}

				GraphicsEx.setPenSize(g, penSize);

				if (currentNaviPoint != null && contains(currentNaviPoint, ax, ay)) {
					mXY[0] = currentNaviPoint.mPixelPosX - ax;
					mXY[1] = currentNaviPoint.mPixelPosY - ay;
					transform(mXY);
					x = mXY[0];
					y = mXY[1];

					g.drawImage(MapSymbols.POINT_BLUE, x - ps, y - ps, Graphics.LEFT | Graphics.TOP);
				}

				// A filled circle twice the pen size, centred on the direction point, drawn with
				// the scaling centre set to that point.
				if (mTrackDirectionPoint != null && contains(mTrackDirectionPoint, ax, ay)) {
					mXY[0] = mTrackDirectionPoint.mPixelPosX - ax;
					mXY[1] = mTrackDirectionPoint.mPixelPosY - ay;
					transform(mXY);
					x = mXY[0];
					y = mXY[1];

					final int d = pen_size * 2;
					GraphicsEx.setScalingCenter(g, x, y);
					g.setColor(MapSymbols.COLOR_BLUE | 0xff000000);
					g.fillArc(x - pen_size, y - pen_size, d, d, 0, 360);
					GraphicsEx.clearScalingCenter(g);
				}

				if (markPos) {

					// With a pointer position, a thinner line runs from it through the smart
					// points from mStartPathIdx to mEndPathIdx. It stops at the list end or at the
					// first null, meta-info or separator point.
					if (mHasPointerLocation && mPosXY[0] != -1) {
						if (!mEditable && mEndPathIdx > 0 && mEndPathIdx >= mStartPathIdx) {

							mXY[0] = mPosXY[0];
							mXY[1] = mPosXY[1];
							transform(mXY);

							px = mXY[0];
							py = mXY[1];

							g.setColor(MapSymbols.TRACE_COLOR_REFERENCE[0] | 0xff000000);

							pointsVec = mTrack.getSmartTrackPoints();
							final int size = pointsVec.size();

							Path preTrackPath = null;
							GraphicsEx.setPenSize(g, pen_size - 2);

							for (int idx = mStartPathIdx; idx <= mEndPathIdx && idx < size; idx++) {
								pt = (TrackPoint) pointsVec.elementAt(idx);
								if (pt == null || pt.mMetaInfo != null || pt.isNewSegmentSeparator()) break;
								mXY[0] = pt.mPixelPosX - ax;
								mXY[1] = pt.mPixelPosY - ay;
								transform(mXY);
								x = mXY[0];
								y = mXY[1];

								if (pathMode) {
									if (idx == mStartPathIdx) {
										preTrackPath = new Path();
										preTrackPath.initTo(px, py);
									}
									preTrackPath.lineTo(x, y);
								} else {
									GraphicsEx.drawLine(g, px, py, x, y);
								}

								px = x;
								py = y;
							}

							if (pathMode && preTrackPath != null) {
								preTrackPath.setEffect(2, g);
								preTrackPath.draw(g);
								preTrackPath.setEffect(0, g);
							}

							GraphicsEx.setPenSize(g, penSize);
						}

						// The ring is drawn at the pointer only when the max distance is reached,
						// the pane is selectable or editable, or no nav pointer exists; otherwise
						// the method restores anti-aliasing and colour and returns true early.
						if (mMaxDistReached || mSelectable || mEditable || MapSymbols.POINTER_NAV == null) {
							mXY[0] = mPosXY[0];
							mXY[1] = mPosXY[1];
							transform(mXY);
						} else {
							GraphicsEx.setAntiAlias(g, false);
							g.setColor(color);
							return true;
						}

					} else {
						// ctp is non-null here, because markPos is set only when a current point
						// exists.
						mXY[0] = ctp.mPixelPosX - ax;
						mXY[1] = ctp.mPixelPosY - ay;
						transform(mXY);
					}

					x = mXY[0];
					y = mXY[1];

					// Strict bounds, so a marker lying exactly on an edge is not drawn.
					final boolean visible = x > 0 && x < (mWidth) && y > 0 && y < mHeight;
					if (visible) {
						if (mExpandMode) {
							g.setColor(MapSymbols.COLOR_BLUE);
						} else {
							g.setColor(track_color);
						}
						MapSymbols.drawKringel(g, x, y);
					}
				}

				GraphicsEx.setAntiAlias(g, false);
				g.setColor(color);
			}
		}

		if (mEditable) {
			// Drawn even when there is no track, offset from the centre by the pen size to the
			// right and above.
			final Image penIcon = Icons.getIcon("pen.png");
			g.drawImage(penIcon, mXCenter + MapSymbols.TRACK_PEN_SIZE, mYCenter - (penIcon.getHeight() + MapSymbols.TRACK_PEN_SIZE), 0);
		}

		return false;
	}

	public void drawPosition(Graphics g) {
		mXY[0] = mPosXY[0];
		mXY[1] = mPosXY[1];
		final boolean isEx = g instanceof IGraphicsEx;
		transform(mXY);
		GraphicsEx.setAntiAlias(g, true);

		// The colour argument depends on mColorSwitch and, when it is set, on mInvDirection;
		// mPosXY[2] is passed through unchanged.
		if (mColorSwitch) {
			if (mInvDirection) {
				MapSymbols.POINTER_NAV.draw(g, mXY[0], mXY[1], mPosXY[2], true, 0x00F00000);
			} else {
				MapSymbols.POINTER_NAV.draw(g, mXY[0], mXY[1], mPosXY[2], true, MapSymbols.TRACE_COLOR_REFERENCE[0]);
			}
		} else {
			MapSymbols.POINTER_NAV.draw(g, mXY[0], mXY[1], mPosXY[2], true, 0);
		}

		GraphicsEx.setAntiAlias(g, false);
	}

	public void drawLastPosition(Graphics g, int ax, int ay) {
		// Forces a re-clip at the given anchor, then puts a blue dot on the recording point
		// without a bounds check.
		draw(g, true, ax, ay);
		if (mTrack != null && mColorSwitch) {
			TrackPoint tp = mTrack.getCurrentRecTrackPoint();
			if (tp != null) {
				final boolean isEx = g instanceof IGraphicsEx;
				mXY[0] = tp.mPixelPosX - ax;
				mXY[1] = tp.mPixelPosY - ay;
				transform(mXY);
				MapSymbols.drawBlueDot(g, mXY[0], mXY[1]);
			}
		}
	}

	protected static int calcDis(TrackPoint tp1, TrackPoint tp2) {
		return calcDis(tp1.mPixelPosX, tp1.mPixelPosY, tp2.mPixelPosX, tp2.mPixelPosY);
	}

	protected static int calcDis(int x1, int y1, int x2, int y2) {
		// Returns the squared distance, capped at 2,000,000,000 so that the cast to int cannot
		// overflow; for example, a 50,000-pixel step in x gives 2.5e9 and returns the cap.
		final long xq = x1 - x2;
		final long yq = y1 - y2;
		final long ret = xq * xq + yq * yq;
		return ret > 2000000000 ? 2000000000 : (int) ret;
	}

	protected int[] getOuterPoint(TrackPoint intp, TrackPoint outtp) {
		// Scales the outer point's offset from the anchor with scaleX and scaleY.
		return new int[]{scaleX(outtp.mPixelPosX - getXAnchor()), scaleY(outtp.mPixelPosY - getYAnchor())};
	}

	protected boolean contains(TrackPoint tp) {
		return contains(tp, getXAnchor(), getYAnchor());
	}

	protected boolean contains(TrackPoint tp, int ax, int ay) {
		boolean result = true;

		// A null point is never contained. For orientations other than 0 and 3, the window is
		// widened by mOffset in x and narrowed by mOffset in y, matching the rotated clip in
		// initAnchor.
		if ((Compass.mOrientation == 0) || (Compass.mOrientation == 3)) {
			if (tp == null || tp.mPixelPosX < ax || tp.mPixelPosX > (mWidth + ax) || tp.mPixelPosY < ay || tp.mPixelPosY > (mHeight + ay)) {
				result = false;
			}
		} else {
			if (tp == null || tp.mPixelPosX < ax - mOffset || tp.mPixelPosX > (mWidth + ax + mOffset) || tp.mPixelPosY < mOffset + ay || tp.mPixelPosY > (mHeight + ay - mOffset)) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public String getTxt() {
		return "";
	}

	@Override
	public int keyAction(int key, int key_code) { return 0; }

	public void finish() {}

	public Track getTrack() {
		return mTrack;
	}

	@Override
	public boolean useMapAnchor() {
		return true;
	}
}
