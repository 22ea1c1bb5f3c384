/*
 * Picks the tile naming scheme for a map from a comma-separated parameter string; getImageName and
 * getImageUrl are the two operations every scheme offers.
 */
package fendelor.map;

import fendelor.util.StringHelper;

public abstract class MapTileInfoBase {
	public static MapTileInfoBase create(MapDescriptor parent, String pstr) throws Exception {
		String[] params = StringHelper.split(pstr, ',', 99);
		
		// "OSM" with at least three fields yields the OSM scheme, field 1 as URL template and
		// field 2 as zoom, e.g. "OSM,<url>,15". Any other first field yields Apemap. A non-numeric
		// zoom makes Integer.valueOf throw.
		return checkType("OSM", params, 3) ? 
					(MapTileInfoBase)new MapTileInfoOsm(parent, params[1], Integer.valueOf(params[2]).intValue()) :
					(MapTileInfoBase)new MapTileInfoApemap(parent);
	}
	
	/**
	 * True only when the first field equals type, and then throws if fewer than count fields were
	 * given.
	 */
	private static boolean checkType(String type, String[] params, int count) throws Exception {
        boolean result = false;

        if(params.length >= 1 && type.equals(params[0])) {
            if(params.length < count)
                throw new Exception("checkType: " + type + " Not enought parameters passed! expected: " + count + " actual: " + params.length);

            result = true;
        }

        return result;
    }
	
	public abstract String getImageName(String mapPath, int col, int row, boolean useExt);
	public abstract String getImageUrl(int col, int row);
}
