/*
 * Callback interface with a single no-argument method, notifyTiled.
 */
package fendelor.map;

public interface TileListener
{
	public void notifyTiled();
}
