/*
 * Declares how location listeners and GpsTimer objects subscribe to and unsubscribe from the
 * location provider.
 */
package fendelor.apps.common;

import fendelor.location.GpsTimer;
import fendelor.location.ILocationListener;

public interface IProvider {
	public void addLocationListener(ILocationListener listener);
	public void removeLocationListener(ILocationListener listener);
	public void addGpsTimer(GpsTimer timer);
	public void removeGpsTimer(GpsTimer timer);
}
