/*
 * Converts between image pixel positions and latitude/longitude with four two-variable polynomials
 * of nine terms each: two give latitude and longitude from pixel x and y, and two give pixel x and
 * y from latitude and longitude. The constructor reads all four coefficient sets from one string
 * array. Each conversion then only evaluates the matching pair of polynomials.
 */
package fendelor.location;

public class PolynomProjection extends MapProjectionBase {

	static class QuadraticPolynomInterpolation2D {
		private double[] mCoeff = null;
		public QuadraticPolynomInterpolation2D(double[] coefficients) {
			mCoeff = coefficients;
		}

		public double getValue(double x, double y) {
			// Term order is fixed as constant, x, y, x², y², xy, x²y, xy², x²y², so the
			// coefficient blocks must follow it. For example, coefficients {1,2,0,…,0} at x=3 give
			// 1+2·3=7.
			return mCoeff[0] + mCoeff[1] * x + mCoeff[2] * y + mCoeff[3] * x * x + mCoeff[4] * y * y + mCoeff[5] * x * y + mCoeff[6] * x * x * y
					+ mCoeff[7] * x * y * y + mCoeff[8] * x * x * y * y;
		}
	}
	
	private double[] getCoefficients(String[] parts, int offset) {
		double[] ret = new double[9];
		// The length check makes sure offset+8 is a valid index; a part that is not a number makes
		// parseDouble throw NumberFormatException.
		if (parts.length < offset + 9)
			throw new IllegalArgumentException("Not enough parts!");
		for (int i = offset; i < offset + 9; i++)
			ret[i-offset] = Double.parseDouble(parts[i]);
		return ret;
	}

	public PolynomProjection(String[] parameters, ReferenceSection[] reference_sections)
			throws Exception {
		super(reference_sections);
		
		// 37 = 1 + 4·9; parameters[0] is not read by this constructor.
		if (parameters == null || parameters.length != 37)
			throw new Exception("PolynomProjection requires 37 parameters, UTM and 4x9 polynomial coefficients!");
		
		// The blocks start at offsets 1, 10, 19 and 28, nine values apart.
		mXy2Lat = new QuadraticPolynomInterpolation2D(getCoefficients(parameters,1));
		mXy2Lon = new QuadraticPolynomInterpolation2D(getCoefficients(parameters,10));
		mLatLon2X = new QuadraticPolynomInterpolation2D(getCoefficients(parameters,19));
		mLatLon2Y = new QuadraticPolynomInterpolation2D(getCoefficients(parameters,28));
	}

	@Override
	public int[] toXyPoint(Coordinate point) {
		return new int[] {
			round(mLatLon2X.getValue(point.getLatitude(),point.getLongitude())),
			round(mLatLon2Y.getValue(point.getLatitude(),point.getLongitude()))
		};
	}
	
	@Override
	public int[] toXyPoint(Coordinate point, int[] xy) {
		// Latitude is passed as the polynomial's x and longitude as its y, matching the order in
		// the one-argument overload.
		xy[0] = round(mLatLon2X.getValue(point.getLatitude(),point.getLongitude()));
		xy[1] = round(mLatLon2Y.getValue(point.getLatitude(),point.getLongitude()));
		return xy;
	}
	
	private QuadraticPolynomInterpolation2D mXy2Lat = null;
	private QuadraticPolynomInterpolation2D mXy2Lon = null;
	private QuadraticPolynomInterpolation2D mLatLon2X = null;
	private QuadraticPolynomInterpolation2D mLatLon2Y = null;

	@Override
	public Coordinate toCoordinate(int x, int y) {
		return new Coordinate(mXy2Lat.getValue(x, y), mXy2Lon.getValue(x, y), 0);
	}

	/* (non-Javadoc)
	 * @see fendelor.location.MapProjectionBase#ll2xy(double, double)
	 */
	@Override
	protected double[] ll2xy(double lat, double lon) {
		// TODO implement
		return null;
	}

	/* (non-Javadoc)
	 * @see fendelor.location.MapProjectionBase#xy2ll(double, double)
	 */
	@Override
	protected double[] xy2ll(double E, double N) {
		// TODO implement
		return null;
	}
	

}
