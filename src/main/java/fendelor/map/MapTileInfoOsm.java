/*
 * Names tiles in a zoom/column/row folder layout and builds download URLs by filling the
 * coordinates into the configured template.
 */
package fendelor.map;

import fendelor.util.StringFormater;

public class MapTileInfoOsm extends MapTileInfoBase {
	private int mZoomLevel;
	private StringFormater formatter;
	
	public MapTileInfoOsm(MapDescriptor parent, String tileUrl, int zoomLevel) {
		mZoomLevel = zoomLevel;
		formatter = new StringFormater(tileUrl);
	}
	
	/**
	 * Adds no separator before the zoom, so path must end with one: path "/maps/", zoom 15, col 3,
	 * row 7 give "/maps/15/3/7.npg".
	 */
	private void appendImageName(StringBuffer builder, String path, int col, int row, boolean addExt) {
		// path / z / x / y + ext
        builder.append(path);
        builder.append(mZoomLevel);
        builder.append("/").append(col);
        builder.append("/").append(row);
        
        // add file ext
        if(addExt)
            builder.append(".npg");
    }
	
	public String getImageName(String path, int col, int row, boolean addExt) {
		StringBuffer builder = new StringBuffer();
		appendImageName(builder, path, col, row, addExt);
		
		return builder.toString();
	}
	
	public String getImageUrl(int col, int row) {
		// Hands column, row and zoom to the template given at construction.
		return formatter.formatXyz(col, row, mZoomLevel);
	}

}
