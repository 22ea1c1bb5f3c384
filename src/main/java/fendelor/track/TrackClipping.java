package fendelor.track;

import fendelor.map.MapDescriptor;
import fendelor.util.Log;
import fendelor.util.VectorNS;

/**
 * Description:
 * Code is based on the Cohen-Sutherland-Algorithm.
 * It collects the sequences of coherent points
 * that are within the visible screen region.
 */

public class TrackClipping {

	/**
	 * Region bits: LEFT 1, RIGHT 2, BOTTOM 4, TOP 8. At most one x bit and one y bit is ever set.
	 */
	private static final byte BOTTOM = (1 << 2);
	/**
	 * Clipping is allowed to cross the view border by this many pixels.
	 */
	private final static int CLIP_BORDER = 15;
	private static final byte LEFT = (1 << 0);
	/**
	 * Static, so the index of the last kept point carries over between calls and between
	 * instances.
	 */
	private static int mLastTrackPointNr = 0;
	private Track mLastTrack = null;
	private MapDescriptor mLastMapDescriptor = null;
	private static final TrackPoint mClipPoint = TrackPoint.createCommandItem("#CMDClip");
	/**
	 * The last clipped screen position
	 */
	private int mLastClipXmin = -999999;
	private int mLastClipYmin = -999999;
	private static final byte RIGHT = (1 << 1);
	private static final byte EMPTY = 0;
	private static final byte TOP = (1 << 3);
	public final static int CLIP_FLAG_NO_CLEAR = 1;

	/**
	 * we need some flags, e.g. CLIP_FLAG_NO_CLEAR
	 */
	private int mClipFlags;
	private int mLastClipPointCount = 0;

	/**
	 * Clips the track into the result vector. The previous clipping is reused
	 * as long as the view did not move more than CLIP_BORDER pixels.
	 *
	 * @param xmin left clip border
	 * @param xmax right clip border
	 * @param ymin top clip border
	 * @param ymax bottom clip border
	 */
	public void clipTrack(Track track, int xmin, int xmax, int ymin, int ymax, VectorNS result, int[] result_range) {
		int cnt = track == null ? 0 : track.getPointCount();

		if (track == null || cnt == 0) {
			return;
		}
		// now we have to check in detail based on some clipping rules
		MapDescriptor desc = track.getMapDescriptor();
		boolean unchanged = true;

		// The last result is reused only for the same track, map descriptor and point count, with
		// xmin and ymin each within CLIP_BORDER of the last clip.
		unchanged = mLastTrack == track &&
				mLastMapDescriptor == desc &&
				cnt == mLastClipPointCount &&
				Math.abs(xmin - mLastClipXmin) <= CLIP_BORDER &&
				Math.abs(ymin - mLastClipYmin) <= CLIP_BORDER;

		if (unchanged == false) {
			// The window grows by CLIP_BORDER on each side, so the cached result still covers a
			// view shifted by up to 15 pixels. For example, xmin 100 and xmax 340 clip to 85..355.
			clipTrackInternal(track, xmin - CLIP_BORDER, xmax + CLIP_BORDER, ymin - CLIP_BORDER, ymax + CLIP_BORDER, result, result_range);

			// register new last values
			mLastClipXmin = xmin;
			mLastClipYmin = ymin;
			mLastClipPointCount = cnt;
			mLastTrack = track;
			mLastMapDescriptor = desc;
		} else {
			// Only the last element is replaced. It relies on clipTrackInternal2 having appended
			// the current recorded point last.
			if (track.isDynamicallyChangedTrack()) {
				try {
					track.SEM.waitForLoadingLock(result);
					TrackPoint current_track_point = track.getCurrentRecTrackPoint();
					// replace the last point by the current recorded one
					if (track.isDynamicallyChangedTrack() && current_track_point != null) {
						if (result.size() > 0) {
							result.setElementAt(current_track_point, result.size() - 1);
						}
					}
				} catch (Exception e) {
					Log.logErrorNoUi("Adding the current point failed!", e);
				} finally {
					track.SEM.relaseLoadingLock(result);
				}
			}
		}
	}

	public void Reset() {
		// With mLastTrack null, the next clipTrack with a track always clips again.
		mLastClipXmin = -999999;
		mLastClipYmin = -999999;
		mLastClipPointCount = 0;
		mLastTrack = null;
		mLastMapDescriptor = null;
	}

	/**
	 * Description:
	 * Clears the result vector and clips the track's points into it
	 * while holding the loading lock.
	 *
	 * @param track      Track
	 * @param result     VectorNS
	 */
	public static void clipTrackInternal(Track track, int xmin, int xmax, int ymin, int ymax, VectorNS result, int[] result_range) {
		// Clearing and refilling happen under the track's loading lock. The finally block releases
		// it even if clipping throws.
		try {
			track.SEM.waitForLoadingLock(result);
			result.removeAllElements();
			clipTrackInternal2(track, track.getSmartTrackPoints(), xmin, xmax, ymin, ymax, result, result_range);
		} finally {
			track.SEM.relaseLoadingLock(result);
		}
	}

	/**
	 * Does not optimize if the vector is to short
	 * @param track      Track
	 * @param track_pts  The points to clip
	 * @param result     VectorNS The VectorNS that buffers the result.
	 */
	public static void clipTrackInternal2(Track track, VectorNS track_pts, int xmin, int xmax, int ymin, int ymax, VectorNS result, int[] result_range) {

		TrackPoint prev_pt;
		TrackPoint cur_pt;
		int cnt = track_pts.size();
		int start_idx = -1;
		int end_idx = -1;
		if (cnt != 0) {
			prev_pt = (TrackPoint) track_pts.elementAt(0);
			byte code_prev_pt = region_code(prev_pt, xmin, xmax, ymin, ymax);
			TrackPoint last_pt_added = null;
			if (cnt == 1 && code_prev_pt == EMPTY) {
				// just one point
				// only copy
				result.addElement(prev_pt);
			} else {
				// looks like we are walking very often here try to avoid calculation by all
				// means that lay in the critical path
				if (cnt < 10) {
					for (int i = 0; i < cnt; i++) {
						result.addElement(track_pts.elementAt(i));
					}
				} else {
					// Starts at 1 because point 0 is already prev_pt.
					mLastTrackPointNr = 0;
					for (int i = 1; i < cnt; i++) {
						// we add 1 => we deal with the next point

						cur_pt = (TrackPoint) track_pts.elementAt(i);

						// now check if it is possible to skip in the next loop
						byte code_cur_pt = region_code(cur_pt, xmin, xmax, ymin, ymax);
						// A segment is kept unless both ends lie beyond the same border. For
						// example, LEFT|BOTTOM (5) & LEFT (1) is 1, so it is skipped.
						if (
								code_prev_pt == EMPTY ||
										code_cur_pt == EMPTY ||
										(code_cur_pt & code_prev_pt) == EMPTY
								) {

							// the idea is to add 2 points here if neccessary
							// 1. This is a point going into the screen region
							// 2. This is a point going out of it
							if (last_pt_added != prev_pt) {
								// add the point before the coherence
								int delta = (i - 1) - mLastTrackPointNr;
								// A skipped index gap inserts mClipPoint. For example, last kept 4
								// and previous 7 gives delta 3, so a marker is inserted.
								if (delta > 1) {
									result.addElement(mClipPoint);
								}
								result.addElement(prev_pt);
								mLastTrackPointNr = i - 1;
							}

							if (start_idx < 0) {
								start_idx = i;
							}
							end_idx = i;
							int d = i - mLastTrackPointNr;
							if (d > 1) {
								// here we have a break in data points
								// add a clip point to avoid time consuming path creation
								result.addElement(mClipPoint);
							}
							result.addElement(cur_pt);
							mLastTrackPointNr = i;
							last_pt_added = cur_pt;
						}
						prev_pt = cur_pt;
						code_prev_pt = code_cur_pt;
					}
				}
			}
			// add the current point
			TrackPoint currentTrackPoint = track.getCurrentRecTrackPoint();
			boolean has_current_recorded_track_point = currentTrackPoint != null;

			if (has_current_recorded_track_point) {
				result.addElement(currentTrackPoint);
			}

			// The range holds the indices of the first and last kept segment ends. If none were
			// kept, including the under-10 path, it falls back to 0..cnt-1.
			if (result_range != null) {
				// calc. the range
				if (start_idx < 0) {
					start_idx = 0;
				}
				if (end_idx < 0) {
					end_idx = cnt - 1;
				}
				result_range[0] = start_idx;
				result_range[1] = end_idx;
			}

		}
	}

	//  Cohen-Sutherland-Algorithm
	private static byte region_code(TrackPoint p, int xmin, int xmax, int ymin, int ymax) {
		byte c = EMPTY;
		// For example, x < xmin and y > ymax gives LEFT|TOP = 9.
		if (p.mPixelPosX < xmin) {
			c = LEFT;
		} else if (p.mPixelPosX > xmax) {
			c = RIGHT;
		}
		if (p.mPixelPosY < ymin) {
			c |= BOTTOM;
		} else if (p.mPixelPosY > ymax) {
			c |= TOP;
		}

		return c;
	}
}
