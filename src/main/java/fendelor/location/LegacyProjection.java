/*
 * Converts a coordinate to map pixel coordinates by handing it to one of the base class's
 * reference sections. With a single section that section is used directly; otherwise the section
 * whose center is closest to the point is chosen.
 */
package fendelor.location;

public class LegacyProjection extends MapProjectionBase
{
	/**
	 * The parameters array is ignored; only the reference sections reach the base class.
	 */
	public LegacyProjection(String[] parameters, ReferenceSection[] refsections) {
		super(refsections);
	}

	@Override
	public Coordinate toCoordinate(int x, int y) {
		return null;
	}

	@Override
	public int[] toXyPoint(Coordinate c) {
		return toXyPoint(c, null);
	}

	@Override
	public int[] toXyPoint(Coordinate c, int[] result) {
		if (mRefsections == null)
			return null;

		// A caller may pass its own two-element array to reuse it.
		if (result == null)
			result = new int[2];

		if (mRefsections.length == 1) {
			return mRefsections[0].toXyPoint(c, result);
		}

		// use the reference section whose center is nearest to the point
		double min_distance = 100000;
		int min_i = -1;
		ReferenceSection refsection;	
		for (int i = 0; i < mRefsections.length; i++) {
			refsection = mRefsections[i];
			// The center is the midpoint of reference points 0 and 2, so each section needs at
			// least three points.
			double lat_center = (refsection.mRefPoints[0].mWorldCoordinate.getLatitude() + refsection.mRefPoints[2].mWorldCoordinate.getLatitude())/2;
			double lon_center = (refsection.mRefPoints[0].mWorldCoordinate.getLongitude() + refsection.mRefPoints[2].mWorldCoordinate.getLongitude())/2;
			double dlat = c.getLatitude()-lat_center;
			double dlon = c.getLongitude()-lon_center;
			// Distance is the sum of absolute degree differences: point (49, 12.5) against center
			// (48, 11) gives 1 + 1.5 = 2.5.
			double distance = Math.abs(dlat)+Math.abs(dlon);
			if (distance < min_distance) {
				min_distance = distance;
				min_i = i;
			}
		}

		// min_i stays -1 if no distance falls below 100000, for example when every distance is
		// NaN.
		if (min_i >= 0) 
			return mRefsections[min_i].toXyPoint(c, result);
		else 
			return null;
	}

	@Override
	protected double[] ll2xy(double Lat, double Lon) {
		return null;
	}

	@Override
	protected double[] xy2ll(double E, double N) {
		return null;
	}
}
