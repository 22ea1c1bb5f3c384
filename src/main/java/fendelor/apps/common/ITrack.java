/*
 * Declares the track operations of an app: opening, closing, editing and drawing a track, setting
 * a destination, and starting, pausing and stopping a recording.
 */
package fendelor.apps.common;

import fendelor.location.Coordinate;
import fendelor.track.Track;

public interface ITrack {
	public void setLocationAsDestination(Coordinate w);
	
	public void drawTrackGuiApp();
	
	public void closeTrackApp();
	
	public Track getOpenedTrackApp();
	
	public int getOpenedTrackCurrentPositionApp();
	
	public void openTrackApp(Track t) throws Exception;
	
	public void editTrackApp();
	
	public void openTrackGuiApp();
	
	public void reopenTrackGuiApp();
	
	public void startRecordTrackApp();
	
	public void pauseRecordTrackApp();
	
	/**
	 * Unlike the no-argument form, this takes the track to record into and whether to create a new
	 * one, and may throw.
	 */
	public void startRecordTrackApp(Track t, boolean create_new) throws Exception;
	
	public void stopRecordTrackApp() throws Exception;

	public Track getRecordingTrackApp();
}
