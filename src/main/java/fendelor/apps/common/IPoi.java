/*
 * Declares access to points of interest as Track objects: reading, reloading, storing and removing
 * waypoints, with Runnable callbacks for the GUI.
 */
package fendelor.apps.common;

import fendelor.track.Track;
import fendelor.track.TrackPoint;

public interface IPoi {
	public Track getLastPois();
	public void enforceReloadPois();
	public void removePoi(TrackPoint wp, Runnable guiCallback);
	public Track getPois();
	public void storePoi(TrackPoint wp, Runnable guiCallback);
	public void addPoiGui(Runnable whenFinished);
	public boolean requestShowWaypoint(TrackPoint wp);
}
