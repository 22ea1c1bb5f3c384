package fendelor.statistic;

import fendelor.apps.common.ITrack;
import fendelor.location.ILocation;

/**
 * Statistic management interface
 */
public interface IStatisticManager {
	
	/**
	 * Receives a GPS location update
	 *
	 */
	void receivedGPSUpdate(ILocation _location);
	
	
	/**
	 * Get track
	 * 
	 * @return ITrack
	 */
	public ITrack getTrack();

}
