package onyx.services;

import fendelor.location.Coordinate;

public interface IRouteService {
	/**
	 * Starts navigation from start to end.
	 */
	public void startRoute(Object parent, String name, Coordinate start, Coordinate end) throws Exception;
}
