package fendelor.track;

/**
 * filter for loading tracks
 *
 */
public interface ITrackLoadFilter {

	/**
	 * called before loading the track
	 */
	public void beginTrackLoadFilter();

	/**
	 * called after loading the track
	 */
	public void endTrackLoadFilter();

	/**
	 * check if this track point should be loaded into the track
	 */
	public boolean useTrackPoint(TrackPoint point);
}
