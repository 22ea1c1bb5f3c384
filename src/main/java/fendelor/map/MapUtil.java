package fendelor.map;

import fendelor.location.Coordinate;

/**
 * Map helper functions.
 */
public class MapUtil
{
	/**
	 * Area in km² of the lat/lon box spanned by the two corners.
	 */
	public static double getArea(Coordinate c1, Coordinate c2)
	{
		double w = c1.distanceWithoutAltitude(new Coordinate(c1.getLatitude(), c2.getLongitude(), 0));
		double h = c1.distanceWithoutAltitude(new Coordinate(c2.getLatitude(), c1.getLongitude(), 0));
		return w * h / 1000000.0;
	}

	/**
	 * MapUtil keeps no state.
	 */
	public static void initStatic()
	{
	}
}
