/*
 * Lets a layer report its z position and whether it is visible.
 */
package onyx.microedition.lcdui;

public interface ILayerPos {
	public int getLayerZPosition();

	public boolean isVisible();
}
