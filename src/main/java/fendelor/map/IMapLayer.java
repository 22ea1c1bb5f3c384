package fendelor.map;

import fendelor.apps.common.SetLocationReason;
import fendelor.gui.ICanvasLayer;
import fendelor.location.Coordinate;
import fendelor.location.ILocationListener;
import fendelor.track.Track;
import fendelor.track.TrackPoint;

/**
 * Map layer that displays maps, location and tracks.
 */
public interface IMapLayer extends ILocationListener, ICanvasLayer
{
	/**
	 * Opens map.
	 * @param open_map
	 * @param start_locaction Location to open the map at.
	 * @throws Exception 
	 */
	boolean open(MapDescriptorBase open_map, Coordinate start_locaction) throws Exception;
	/**
	 * 
	 * @param open_map
	 * @param open_zoom_map
	 * @param start_locaction
	 * @return 
	 * @throws Exception 
	 */
	boolean open(MapDescriptorBase open_map, MapDescriptorBase open_zoom_map, Coordinate start_locaction) throws Exception;
	/**
	 * Use this method for loading and displaying maps on this Mappanel
	 * @param nosearch (if true, disable scroll to coordinate)
	 * @param open_map
	 * @param start_locaction
	 * @param zoom
	 * @return 
	 * @throws Exception 
	 */
	boolean openMap(boolean nosearch, MapDescriptorBase open_map, Coordinate start_locaction, int zoom) throws Exception;
	/**
	 * zoom in step
	 * @param step size
	 */
	void openZoom(int step);

	/**
	 * Returns current map.
	 * @return Map descriptor of currently opened map.
	 */
	MapDescriptorBase getOpenedMap();
	/**
	 * Returns current zoom map.
	 * @return ZoomMap descriptor of currently opened map.
	 */
	MapDescriptor getOpenedMapZoom();
	/**
	 * Returns index of currently opened map.
	 * @return Index (beginning with zero) of currently opened map.
	 */
	int getCurrentMapIdx();
	/**
	 * Returns currently opened maps.
	 * @return Map descriptor + atlas.
	 */
	MapDescriptorBase[] getOpenedMaps();

	
	/**
	 * Returns currently displayed location.
	 * @return Current location.
	 */
	Coordinate getLocation();
	/**
	 * Set location
	 * @param location
	 * @return x, y pixel
	 */
	int[] setLocation(Coordinate location);
	/**
	 * Sets new location and reason for this setting.
	 * @param reason For display.
	 * @param location New location.
	 */
	void setLocationWithReason(fendelor.apps.common.SetLocationReason reason, Coordinate location);
	
	/**
	 * Returns current zoom.
	 * @return Current zoom (smaller value means zooming in).
	 */
	int getScale();
	/**
	 * Sets current zoom.
	 * @param scale Absolute scale (smaller value means zooming in).
	 */
	void setScale(int scale);
	/**
	 * Zooms in one step.
	 * <b>Important:</b> Since the zooming in and out does not scale so perfectly it is
	 * better to use <code>setScale()</code> method to zoom by specific value.
	 * @throws Exception 
	 */
	void zoomIn() throws Exception;
	/**
	 * Zooms out one step.
	 * <b>Important:</b> Since the zooming in and out does not scale so perfectly it is
	 * better to use <code>setScale()</code> method to zoom by specific value.
	 * @throws Exception 
	 */
	void zoomOut() throws Exception;

    /**
     * Returns current map's altitude at specified location.
     * @param location Coordinate.
     * @return Global altitude at specified location.
     */
	int getAltitude(Coordinate location);

    /**
     * get local altitude
     * @param location
     * @return
     */
	int getLocalAltitude(Coordinate location);

	/**
	 * Returns mode with specified index.
	 * @param idx Index of the mode (1 or 2).
	 * @return Mode with specified index
	 */
	int getMode(int idx);
	/**
	 * Sets mode values.
	 * @param mode1 Mode 1.
	 * @param mode2 Mode 2.
	 */
	void setMode(int mode1, int mode2);

	/**
	 * Sets rectangle enabled/disabled.
	 * @param open To open or not to open the rectangle.
	 */
	void enableRect(boolean open);
	/**
	 * Checks if <code>Rectangle</code> is open or not.
	 * @return <code>true</code> value means rectangle is open, <code>false</code> if not.
	 */
	boolean hasRect();
	/**
	 * Returns rectangle's coordinates.
	 * @return Array of coordinates defining the rectangle.
	 */
	Coordinate[] getRectLocation();
	/**
	 * Enables disables the reticle (masked flame).
	 * @param enable <code>true</code> enables the mask flame drawing and <code>false</code> does the opposite.
	 */
	void enableReticle(boolean enable);
	/**
	 * Checks if the reticle (masked flame) has been enabled/disabled.
	 * @return <code>true</code> means that masked flame is enabled and <code>false</code> means the opposite.
	 */
	boolean isReticleEnabled();
	
	/**
	 * Returns current track.
	 * @return Track.
	 */
	Track getTrack();
	/**
	 * Sets current track.
	 * @param track Track (may be <code>null</code>).
	 */
	void setTrack(Track track);
	/**
	 * Sets track "editable".
	 * @param info Can you edit track or not.
	 */
	void setTrackEditable(boolean info);
	/**
	 * Returns info whether current track is "editable".
	 * @return <code>true</code> if trackis editable and <code>false</code> if not.
	 */
	boolean isTrackEditable();
	/**
	 * Sets ariway between current location and specified<br>
	 * If specified point is <code>null</code> then current location is taken.
	 * @param startPoint Start point or <code>null</code> if current location is to be taken.
	 * @param enableAirwayDrawing 
	 */
	void setAirway(TrackPoint startPoint, boolean enableAirwayDrawing);
	
	/**
	 * Returns index of current point in active track.
	 * @return Active track's position index (beginning with 0).
	 */
	int getCurrentTrackPointIdx();
	/**
	 * Sets current active track to <code>null</code> and removes it from the cache.
	 */
	void close();
	/**
	 * Sets current active track to <code>null</code> or does not remove it from cache.
	 * @param deleteTrack If <code>true</code> then it is removed from the cache.
	 */
	void close(boolean deleteTrack);
	/**
	 * Displays currently active track panel pane and edits it if possible.
	 * @param track Track that is to be displayed (or <code>null</code>).
	 */
	void editTrack(Track track);
	/**
	 * Set layer for track recording.
	 */
	void setTrackRecording(Track track);

	/**
	 * Saves track afterwards.
	 * Track is removed from the cache or it is not removed depending on how it is specified by argument.
	 * @param delete Defines if track should be silently deleted from the track list.
	 */
	void saveTrack(boolean delete);
	/**
	 * Determines if save track as
	 * @return true for save track as
	 */
	boolean showWP();
	/**
	 * Method that is called when creating empty layer before <code>openMap()</code>
	 * is called.
	 * @return True if layer is open and false if is not open.
	 */
	boolean isOpen();
	/**
	 * Is this layer closed
	 * @return True if layer is closed and false if it is not closed.
	 */
	boolean isClosed();

	/**
	 * Check if the location is valid and set.
	 * 
	 * @return
	 */
	boolean hasValidLocation();
	
	/**
	 * Called when the layer is destroyed, so that it can clean up the resources.
	 */
	void finalizes();

	/**
	 * A press on the GUI layer above the map.
	 */
	void pointerPressedGuiLayer(int x, int y);
}
