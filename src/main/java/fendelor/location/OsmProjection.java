/*
 * Converts between latitude/longitude and global pixel positions of the tiled Web Mercator scheme
 * at a fixed zoom level, 256 pixels per tile. It overrides toXyPoint and toCoordinate directly, so
 * ll2xy and xy2ll just return null.
 */
package fendelor.location;

import fendelor.util.Log;
import fendelor.util.MathUtil;

public class OsmProjection extends MapProjectionBase {
	
	private int mZoomLevel;

	public OsmProjection(String[] props, ReferenceSection [] refSection) throws Exception {
		// Inherit reference points definition
		super(refSection);
		// The zoom is the second field of the parameter string, for example 12 for "OSM,12".
		mZoomLevel = Integer.valueOf(props[1]);
	}

	@Override
	protected double[] ll2xy(double lat, double lon) {
		return null;
	}

	@Override
	protected double[] xy2ll(double E, double N) {
		return null;
	}
	
	
	public int[] toXyPoint(Coordinate coord, int[] xy) {
		double lat = coord.getLatitude();
		double lon = coord.getLongitude();

	    double lat_rad = Math.PI*lat/180.0;
	    // 1 << zoom is 2^zoom tiles per axis, e.g. 8
	    // at zoom 3, and 1 at zoom 0.
	    double x_tile = (180 + lon) / 360 * (1 << mZoomLevel);
	    double y_tile = (1 - MathUtil.log(Math.tan(Math.PI/4 + lat_rad/2.0))/Math.PI)/2 * (1 << mZoomLevel);

	    if (xy == null) {
	    	xy = new int[2];
	    }
	    // Example: latitude 0 and longitude 0 at zoom 0 give tile values 0.5 and 0.5 and pixels
	    // 128 and 128. Adding 0.5 before the cast rounds to the nearest pixel.
	    xy[0] = (int)((x_tile - 0) * 256 + 0.5);
	    xy[1] = (int)((y_tile - 0) * 256 + 0.5);
		
		return xy;
	}
	
    public Coordinate toCoordinate(int x, int y) {
    	double x_tile = x / 256.0;
    	double y_tile = y / 256.0;
    	double lat = (2 * MathUtil.atan(MathUtil.exp(Math.PI * (1 - 2 * y_tile / (1 << mZoomLevel))))-Math.PI/2) * 180 / Math.PI;
    	double lon = x_tile / (1 << mZoomLevel) * 360 - 180;

    	Coordinate ret = null;
    	
		// Out-of-range results are logged, and null is returned instead of a Coordinate.
		if ((lat < -90) || (lat > 90)) {
			Log.logErrorNoUi("toCoordinate: " + x + "," + y + " Invalid Latitude: " + lat);
		}
    	else if ((lon < -180) || (lon > 180)) {
			Log.logErrorNoUi("toCoordinate: " + x + "," + y + " Invalid Longitude: " + lon);
		}
    	else {
    		ret = new Coordinate(lat, lon, 0.0f);
    	}
    	
		return ret;
    }

}
