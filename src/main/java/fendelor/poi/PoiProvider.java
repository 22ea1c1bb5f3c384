/*
 * Collects the points drawn on the map into one result track. These are the segment start and end
 * points and waypoints of the opened track, the waypoints of the recording track, and global POIs
 * around the map centre. getPois compares the current map and tracks with the snapshot taken at
 * the last rebuild. If anything changed, it queues a rebuild while returning the current, possibly
 * stale, result. run(Object) is the executor entry point: it dispatches on an action code in
 * params[0], followed by the point and a GUI callback where needed. One shared instance is kept by
 * getInstance and cleared by initStatic.
 */
package fendelor.poi;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.IMap;
import fendelor.apps.common.IPoi;
import fendelor.apps.common.ITrack;
import fendelor.gui.GuiMaster;
import fendelor.location.Coordinate;
import fendelor.map.MapDescriptor;
import fendelor.map.PoiDrawingPane;
import fendelor.track.Track;
import fendelor.track.TrackClipping;
import fendelor.track.TrackManagementDialog;
import fendelor.track.TrackPoint;
import fendelor.util.Executor;
import fendelor.util.Log;
import fendelor.util.Runnable2RunnableWithParams;
import fendelor.util.RunnableWithParams;
import fendelor.util.VectorNS;

/**
 * This class implements an API to obtain POIs. Storing, removing and loading
 * of POIs is done asynchronously through the Executor; repaints are passed
 * back to the GUI thread.
 */
public class PoiProvider implements IPoi, RunnableWithParams
{
	/**
	 * Action codes read from params[0] in run; ACTION_NO is only the value logged when reading the
	 * code fails.
	 */
	private static final int ACTION_NO = 0;

	private static final int ACTION_REMOVE_POI = 1;

	private static final int ACTION_STORE_POI = 2;

	private static final int ACTION_GET_POIS = 3;

	private static final int ACTION_REPAINT = 4;

	private PoiStorage mGlobalPoiStorage;

	/**
	 * Built once and reused for every reload and repaint request.
	 */
	private Runnable2RunnableWithParams mParamsGetPois = new Runnable2RunnableWithParams(
			this,
			new Object[] { new Integer(ACTION_GET_POIS) });

	private Runnable2RunnableWithParams mParamsRepaint = new Runnable2RunnableWithParams(
			this,
			new Object[] { new Integer(ACTION_REPAINT) });

	private TrackClipping mClipOpenedTrack = new TrackClipping();

	/**
	 * Map, tracks and waypoint counts as of the last rebuild; a null map means no rebuild has run
	 * yet or one is forced.
	 */
	private MapDescriptor mLastOpenedMap;

	private Track mLastOpenedTrack;

	private int mLastOpenedTrackWaypointCount;

	private Track mLastRecordingTrack;

	private int mLastRecordingTrackWaypointCount;

	private int[] mResultRange;

	/**
	 * The one result track given to all callers; a rebuild replaces its waypoint vector, not the
	 * track, so a reference held by a caller stays current.
	 */
	private Track mResultTrack = new Track(true, null);

	/**
	 * Radius handed to the global storage lookup around the map centre.
	 */
	private int mPoiSearchDistance = 10000;

	/**
	 * Map cached on first repaint; while it is null the application is asked again each time.
	 */
	private IMap mMap;


	public void run(Object param)
	{
		Object[] params = (Object[]) param;
		int action = ACTION_NO;
		try
		{
			action = ((Integer) params[0]).intValue();
			switch (action)
			{
			case ACTION_REMOVE_POI:
			{
				removePoiInternal((TrackPoint) params[1]);
				// The caller's callback is posted before the repaint, and the map is also
				// repainted directly on this executor thread.
				if (params[2] != null)
				{
					GuiMaster.callSerially((Runnable) (params[2]));
				}
				GuiMaster.callSerially(mParamsRepaint);
				if (mMap != null)
				{
					mMap.repaintApp();
				}
				else
				{
					mMap = Application.getInstance().getMap();
					if (mMap != null)
					{
						mMap.repaintApp();
					}
				}
				break;
			}
			case ACTION_STORE_POI:
				storePoiInternal((TrackPoint) params[1]);
				if (params[2] != null)
				{
					GuiMaster.callSerially((Runnable) (params[2]));
				}
				break;
			case ACTION_GET_POIS:
			{
				// Captured before the rebuild: after enforceReloadPois the map snapshot is null,
				// so a repaint is queued even if the point count is unchanged.
				boolean wasEmpty = mLastOpenedMap == null;
				int cnt = mResultTrack.getWayPoints().size();
				getPoisInternal();
				if (wasEmpty || cnt != mResultTrack.getWayPoints().size())
				{
					GuiMaster.callSerially(mParamsRepaint);
				}
				break;
			}
			case ACTION_REPAINT:
			{
				if (mMap != null)
				{
					mMap.repaintApp();
				}
				else
				{
					mMap = Application.getInstance().getMap();
					if (mMap != null)
					{
						mMap.repaintApp();
					}
				}
				break;
			}
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged, including a bad cast of params.
			Log.logErrorNoUi("ERROR: Action " + action + " " + e);
		}
	}


	/**
	 * Returns the last loaded POIs; the result can be delayed!
	 */
	public Track getLastPois()
	{
		return mResultTrack;
	}


	/**
	 * Forces the POIs to be reloaded.
	 */
	public void enforceReloadPois()
	{
		// With the snapshot map null, any open map differs from it, so getPois always queues a
		// reload.
		mLastOpenedMap = null;
		getPois();
	}


	public void removePoi(TrackPoint wp, Runnable guiCallback)
	{
		Executor.exec(new Runnable2RunnableWithParams(this, new Object[] {
				new Integer(ACTION_REMOVE_POI), wp, guiCallback }));
	}


	public Track getPois()
	{
		IApplication app = Application.getInstance();
		if (app != null && app.getMap() != null && app.getTrack() != null)
		{
			IMap map = app.getMap();
			ITrack track = Application.getInstance().getTrack();
			Coordinate centerPos = map.getLocation();
			Track currentlyOpenedTrack = track.getOpenedTrackApp();
			MapDescriptor currentlyOpenedMap = map.getOpenedMapZoom();
			Track currentlyRecordingTrack = track.getRecordingTrackApp();

			// The decision is made again on the executor in getPoisInternal, since state can
			// change before the request runs; a queued request that then finds nothing changed
			// does nothing.
			if ((mGlobalPoiStorage != null && mGlobalPoiStorage.requiresReload(centerPos))
					|| doesTrackOrMapRequireReload(currentlyOpenedTrack,
							mLastOpenedTrack, mLastOpenedTrackWaypointCount,
							currentlyOpenedMap)
					|| doesTrackOrMapRequireReload(currentlyRecordingTrack,
							mLastRecordingTrack,
							mLastRecordingTrackWaypointCount, currentlyOpenedMap))
			{
				Executor.exec(mParamsGetPois);
			}
		}
		return mResultTrack;
	}


	public void storePoi(TrackPoint wp, Runnable guiCallback)
	{
		Executor.exec(new Runnable2RunnableWithParams(this, new Object[] {
				new Integer(ACTION_STORE_POI), wp, guiCallback }));
		// The point is added to the current result at once, so callers see it before the
		// background store and rebuild finish.
		mResultTrack.getWayPoints().addElement(wp);
	}


	public void addPoiGui(Runnable whenFinished)
	{
		TrackManagementDialog.addTrackPoint(null, whenFinished);
	}


	public boolean requestShowWaypoint(TrackPoint wp)
	{
		return PoiDrawingPane.requestShowWaypoint(wp);
	}


	public PoiProvider()
	{
		try
		{
			mGlobalPoiStorage = new PoiStorage(Application.getInstance()
					.getDirectory("pois"));
		}
		catch (Exception e)
		{
			Log.logErrorNoUi("ERROR: Creating Global Poi Storage! " + e);
		}
	}

	private boolean removePoiInternal(TrackPoint wp) throws Exception
	{
		boolean ret = mGlobalPoiStorage.removePoi(wp);
		// Rebuilds the result right after the storage removal.
		getPoisInternal();
		return ret;
	}

	private int mWaypointCount = 0;


	private void storePoiInternal(TrackPoint wp) throws Exception
	{
		if (!wp.hasMetaInfo())
		{
			// Unnamed points get "Wegpunkt 1", "Wegpunkt 2", and so on, from a counter held in
			// memory by this instance.
			mWaypointCount++;
			wp
					.setMetaInfoString("Wegpunkt " + mWaypointCount);
		}
		Track currentlyOpenedTrack = Application.getInstance().getTrack()
				.getRecordingTrackApp();
		// The point goes into the recording track when one exists, otherwise into the global
		// storage.
		if (currentlyOpenedTrack != null)
		{
			currentlyOpenedTrack.addTrackPoint(wp);
		}
		else
		{
			// store in Global Poi Storage
			mGlobalPoiStorage.storePoi(wp);
		}
		getPoisInternal();
	}


	/**
	 * A missing or switched map always reloads. If either track is null, a reload happens only
	 * when the other is not. With both present, a different track or a changed waypoint count
	 * reloads, so an edit of the same track that keeps the count triggers nothing.
	 */
	public boolean doesTrackOrMapRequireReload(
			Track currentTrack,
			Track lastTrack,
			int last_track_waypoint_count,
			MapDescriptor map)
	{
		boolean ret;
		// no map or a switched map always requires a reload
		if (map == null || map != mLastOpenedMap)
		{
			ret = true;
		}
		else
		{
			if (lastTrack == null || currentTrack == null)
			{
				ret = (lastTrack != currentTrack);
			}
			else
			{
				// With the same track object stored with 12 waypoints and now holding 13, this
				// returns true.
				ret = (lastTrack != currentTrack || last_track_waypoint_count != currentTrack
						.getWayPoints().size());
			}
		}
		return ret;
	}





	private Track getPoisInternal()
	{
		try
		{
			IApplication app = Application.getInstance();
			if (app == null)
				return mResultTrack;
			IMap map = app.getMap();
			if (map == null)
				return mResultTrack;

			Coordinate centerPos = map.getLocation();
			Track currentlyOpenedTrack = Application.getInstance().getTrack()
					.getOpenedTrackApp();
			MapDescriptor currentlyOpenedMap = map.getOpenedMapZoom();
			Track currentlyRecordingTrack = Application.getInstance().getTrack()
					.getRecordingTrackApp();

			// Same test as in getPois; the snapshot is updated before building, so the next check
			// compares against this state.
			if (mGlobalPoiStorage.requiresReload(centerPos)
					|| doesTrackOrMapRequireReload(currentlyOpenedTrack,
							mLastOpenedTrack, mLastOpenedTrackWaypointCount,
							currentlyOpenedMap)
					|| doesTrackOrMapRequireReload(currentlyRecordingTrack,
							mLastRecordingTrack,
							mLastRecordingTrackWaypointCount,
							currentlyOpenedMap))
			{
				mLastOpenedTrack = currentlyOpenedTrack;
				mLastOpenedTrackWaypointCount = (mLastOpenedTrack == null) ? 0
						: mLastOpenedTrack.getWayPoints().size();
				mLastOpenedMap = currentlyOpenedMap;

				mLastRecordingTrack = currentlyRecordingTrack;
				mLastRecordingTrackWaypointCount = (mLastRecordingTrack == null) ? 0
						: mLastRecordingTrack.getWayPoints().size();

				// Result order: start and end points, opened-track waypoints, recording-track
				// waypoints, then whatever the global storage adds.
				VectorNS dstWaypoints = new VectorNS();
				mResultTrack.setMapDescriptor(currentlyOpenedMap);

				if (currentlyOpenedTrack != null)
				{

					requestInsertStartEnd(
							currentlyOpenedTrack,
							dstWaypoints);
					{
						VectorNS waypoints = currentlyOpenedTrack
								.getWayPoints();
						Object[] ps = waypoints.getAllElements();
						int i, limit = waypoints.size();
						for (i = 0; i < limit; i++)
						{
							dstWaypoints.addElement(ps[i]);
						}
					}

				}

				if (currentlyRecordingTrack != null)
				{
					VectorNS waypoints = currentlyRecordingTrack
							.getWayPoints();
					Object[] ps = waypoints.getAllElements();
					int i, limit = waypoints.size();
					for (i = 0; i < limit; i++)
					{
						dstWaypoints.addElement(ps[i]);
					}
				}

				// The vector is handed to the global storage with the map centre and
				// mPoiSearchDistance.
				mGlobalPoiStorage.getPois(centerPos, mPoiSearchDistance,
						dstWaypoints);
				{
					int i, limit = dstWaypoints.size();
					Object[] o = dstWaypoints.getAllElements();
					for (i = 0; i < limit; i++)
					{
						// Each point goes through fillPixelPos before the vector becomes the
						// result's waypoints.
						mResultTrack.fillPixelPos((TrackPoint) (o[i]));
					}
				}
				mResultTrack.setWayPoints(dstWaypoints);
			}
		}
		catch (Exception e)
		{
			Log.logErrorNoUi("ERROR: getPois(...) " + e);
			e.printStackTrace();
		}
		return mResultTrack;
	}





	private static void requestInsertStartEnd(Track srcTrack,
			VectorNS dstWaypoints)
	{
		{
			// Only the first segment point may be replaced. When it has no document URL and the
			// track property "doc" is non-empty, a new TrackPoint is built from it with
			// "doc=<url>;" before its meta text, plus the track name. For example, "doc" =
			// "a.html" and text "Start" give "doc=a.html;Start". All other points are copied as
			// they are.
			Object[] ps = srcTrack.mSegmentStartEndPoints
					.getAllElements();
			int size = srcTrack.mSegmentStartEndPoints.size();
			if (size > 0)
			{
				TrackPoint start = (TrackPoint) (ps[0]);
				if (!start.hasMetaInfoDocumentUrl())
				{
					String docUrl = srcTrack.getProperties()
							.getString(
									"doc");
					if (docUrl != null && docUrl.length() > 0)
					{
						docUrl = "doc=" + docUrl + ";";
						ps[0] = new TrackPoint(
								start,
								docUrl + start.getMetaInfoText(),
								srcTrack.getName());
					}
				}
				int i;
				for (i = 0; i < size; i++)
				{
					dstWaypoints.addElement(ps[i]);
				}
			}
		}
	}


	public static void initStatic()
	{
		// The next getInstance then builds a fresh provider with new storage and a new waypoint
		// counter.
		mInstance = null;
	}

	private static PoiProvider mInstance;


	public static PoiProvider getInstance()
	{
		// Created on the first call.
		if (mInstance == null)
		{
			mInstance = new PoiProvider();
		}
		return mInstance;
	}

}
