/*
 * Map adds nothing to MapBase beyond exposing its constructor.
 */
package fendelor.map;

import fendelor.gui.Component;

public class Map extends MapBase {
	public Map(MapDescriptor mapDescriptor,Component defaultScreen) throws Exception {
		super(mapDescriptor,defaultScreen);
	}
}
