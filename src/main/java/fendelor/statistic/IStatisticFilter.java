package fendelor.statistic;

import fendelor.location.ILocation;

/**
 * Interface for all different statistic filter.
 */
public interface IStatisticFilter {

	/**
	 * Verifies if the location will be calculated or not
	 * 
	 * @param _location location to check
	 * @return true, if location is ok; false, if not
	 */
	boolean checkLocation(ILocation _location);
	
	/**
	 * Verifies if the value will be calculated or not
	 * 
	 * @param _value integer value to check
	 * @return true, if value is ok; false, if not
	 */
	boolean checkIntValue(int _value);
	
	/**
	 * Verifies if the value will be calculated or not
	 * 
	 * @param _value float value to check
	 * @return true, if float value is ok; false, if not
	 */
	boolean checkFloatValue(float _value);
}
