/*
 * Concrete 2D map layer that only passes the GUI to MapLayer2DBase.
 */
package fendelor.map;

import fendelor.apps.common.IGui;

public class MapLayer2D extends MapLayer2DBase {

    public MapLayer2D(IGui gui) throws Exception
    {
        super(gui);
    }
}
