/*
 * Lists extra canvas operations: choosing frame layout, querying pointer speed and whether it is
 * supported, and adding or removing layer objects, plus three flip constants.
 */
package onyx.microedition.lcdui;

public interface CanvasEx {
	public static final int FLIPP_NO = 0;
	public static final int FLIPP_QUARTER = 1;
	public static final int FLIPP_HALF = 2;

	public void setFrameLayout(boolean horizontal);

	public boolean supportsSpeed();

	public float pointerXSpeed();

	public float pointerYSpeed();

	public boolean addLayer(Object layer);

	public boolean hasBgLayer();

	public boolean removeLayer(Object layer);
}
