/*
 * Maps geographic coordinates to pixel positions on a regular grid of square cells, measured from
 * reference point 0 of the inherited reference section, and back again. Only parameters[2], the
 * cell size in degrees, is read. ll2xy and xy2ll return null, so all conversion runs through
 * toXyPoint and toCoordinate.
 */
package fendelor.location;

public class GeoProjection extends MapProjectionBase {
    /**Zellgrösse in Grad, aus parameters[2].
     */
    public double mCelSize;

    public GeoProjection(String[] parameters, ReferenceSection[] reference_sections) throws Exception {
        super(reference_sections);

        // Exactly three parameters are required, and a non-numeric third one makes parseDouble
        // throw NumberFormatException.
        if (parameters == null || parameters.length != 3) {
            throw new Exception("GeoProjection requires 3 parameters!");
        }

        mCelSize = Double.parseDouble(parameters[2]);
    }

    protected double[] ll2xy(double lat, double lon) {
        return null;
    }

    protected double[] xy2ll(double E, double N) {
        return null;
    }

    public int[] toXyPoint(Coordinate point) {
        return toXyPoint(point, null, 1);
    }

    public int[] toXyPoint(Coordinate point, int[] xy) {
        return toXyPoint(point, xy, 1);
    }

    public int[] toXyPoint(Coordinate point, int[] xy, int div) {
        ReferencePoint tl = mRefsection.mRefPoints[0];
        ReferencePoint point1 = mRefsection.mRefPoints[2];
        // Absolute offsets from the reference longitude and latitude are divided by the cell size
        // over div. Example: cell 0.001, div 2 and a longitude 0.0125 degrees away give x = 25.
        double x = Math.abs(point.getLongitude() - tl.mWorldCoordinate.getLongitude()) / (mCelSize / div);
        double y = Math.abs(point.getLatitude() - tl.mWorldCoordinate.getLatitude()) / (mCelSize / div);

        if (xy == null) {
            // A passed array is filled and returned, avoiding a new allocation.
            xy = new int[]{round(x), round(y)};
        } else {
            xy[0] = round(x);
            xy[1] = round(y);
        }

        return xy;
    }

    public Coordinate toCoordinate(int x, int y) {
        ReferencePoint tl = mRefsection.mRefPoints[0];
        ReferencePoint point = mRefsection.mRefPoints[2];

        // The inverse, without div: latitude falls as y grows and longitude rises as x grows.
        // Example: x 10, y 20 and cell 0.001 give a point 0.02 degrees south and 0.01 degrees east
        // of the reference. Altitude is 0.
        return new Coordinate(tl.mWorldCoordinate.getLatitude() - y * mCelSize,
                tl.mWorldCoordinate.getLongitude() + x * mCelSize, 0);
    }
}
