package fendelor.location;

/**
 * A single position fix as passed to ILocationListener.locationUpdated. Check hasLocation() before
 * calling getLocation(), as LocationProvider.adjustAltitude does. adjustAltitude writes the
 * altitude back into the Coordinate returned here, so an implementation that returns a new copy on
 * each call would lose that adjustment.
 */
public interface ILocation 
{
	/**
	 * Returns the complete location with all available features.
	 * 
	 * @return complete location with all available features
	 * @see Coordinate
	 */
	Coordinate getLocation();
	
	/**
	 * Possible value for getLocationMethod() if the location is a network based location.
	 * This value is used when no other method has been specified.
	 * 
	 * Network-based positioning technologies map the position of the mobile device using existing, deployed cell towers,
	 * determining the device's position by comparing the relative signal strength from neighboring cell towers and PSA 
	 * antennas and comparing it with a database of known cell tower locations.
	 * Advanced triangulation algorithms, together with any accurately collected data on cellular radio interference 
	 * in the area, are used to compute a two-dimensional fix.
	 * Network-based positioning consumes very little power and is present in most cellular phones.
	 */
	public static final int MTY_NETWORKBASED = 0x20000;
	/**
	 * Tells how the fix was obtained. MTY_NETWORKBASED is the value used when no other method has
	 * been specified.
	 */
	int getLocationMethod();
	
	/**
	 * If a compass is available, the course is supplied by the compass, otherwise
	 * the course is taken from the actual GPS track course.
	 * 
	 * @return the course from the compass or - if no compass available - from the Gps track course [0..359]
	 */
	float getCourse();
	
	/**
	 * The speed in m/s during the recording period.
	 * 
	 * @return trackSpeed
	 */
	float getSpeed();
	
	/**
	 * Location specific quality value corresponding to some standard.
	 * 
	 * @return quality >= 0 &&  <= 10 or 1000
	 */
	int getQualityLevel(); 
	
	/**
	 * Vertical precision.
	 * 
	 * @return precision in [m] || Float.NaN(=1000)
	 * @see ILocationListener#QUALITY_UNDEF
	 */
	float getPrecision(); 
	
	/**
	 * Number of satellites.
	 * 
	 * @return number
	 */
	int getSatelliteCount();

	/**
	 * Is a position available.
	 * 
	 * @return true if a position is available or false otherwise
	 */
	boolean hasLocation();
	
	/**
	 * Checks wether all data is available.
	 * 
	 * @return true if complete, false otherwise.
	 */
	boolean isComplete();
}
