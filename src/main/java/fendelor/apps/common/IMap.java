/*
 * Declares access to the map view: the current location as coordinate and pixel, location changes
 * with a reason, the opened map, the reticle and repaint.
 */
package fendelor.apps.common;

import fendelor.location.Coordinate;
import fendelor.map.MapDescriptor;

public interface IMap {
	public Coordinate getLocation();
	public int[] getLocationPixel();
	public void setLocationWithReason(SetLocationReason reason, Coordinate point);
	public MapDescriptor getOpenedMapZoom();
	public void repaintApp();
	public boolean isReticleEnabled();
	public void enableReticle(boolean f);
	public void pointerPressedGuiLayer(int x, int y);
	public void setAirway(int x, int y, boolean a);
}
