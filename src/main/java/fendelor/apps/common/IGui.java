/*
 * Declares the calls made on the screen: satellite view, info pane text by slot, scale, menu
 * state, map layer and repaint.
 */
package fendelor.apps.common;

import fendelor.location.Coordinate;
import fendelor.map.IMapLayer;

public interface IGui {
	public void setSatelliteEnabled(boolean en);
	public boolean isSatelliteEnabled();
	public void setInfoPaneText(String txt, int slotNr);
	public void setInfoPaneText(String txt, int slotNr, boolean single);
	public String[] getInfoPaneText(int slotNr);
	public void setInfoPaneLocation(Coordinate point);
	public void setScale(float scale);
	public void setOptionsMenu(boolean en);
	public void setMenuZoomIdx(int idx);
	/**
	 * Declared to throw, so callers of setMap must handle a failed layer change.
	 */
	public void setMap(IMapLayer map, boolean intern) throws Exception;
	public void disableMenu();
	public void repaint();
}
