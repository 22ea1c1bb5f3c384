package fendelor.location;

import fendelor.util.StringHelper;

/**
 * Maps image pixels to coordinates by projecting with ll2xy/xy2ll. It then interpolates linearly
 * between reference points 0 (top left) and 2 (bottom right) of the first section.
 */
public abstract class MapProjectionBase {

	public ReferenceSection[] mRefsections;
	public ReferenceSection mRefsection;
	
	// Reference points des Kartenanfang (linke obere Ecke)
	// und des Kartenendes (rechte Untere Ecke)
	private double mRefTopLeftX;
	private double mRefTopLeftY;
	private double mRefBottomRightX;
	private double mRefBottomRightY;
	
	public MapProjectionBase(ReferenceSection [] refSection) {
		mRefsections = refSection;
		// Only the first section is used. With a null or empty array mRefsection stays null and
		// init() cannot run.
		if ((mRefsections != null) && (mRefsections.length > 0)) {
			mRefsection = mRefsections[0];
		}
	}
	
	/**
	 * For inheritance
	 */
	protected MapProjectionBase() {
	}
	
	/**
	 * Must run before toXyPoint/toCoordinate. Until then the cached corners are 0, the spans
	 * divide by zero and the results are Infinity or NaN. Needs at least three reference points.
	 */
	protected void init() {
		ReferencePoint refPointTopLeft = mRefsection.mRefPoints[0];
		ReferencePoint refPointBottomRight = mRefsection.mRefPoints[2];
		double[] vector = ll2xy(refPointTopLeft.mWorldCoordinate.getLatitude(), refPointTopLeft.mWorldCoordinate.getLongitude());
		mRefTopLeftX = vector[0];
		mRefTopLeftY = vector[1];
		vector = ll2xy(refPointBottomRight.mWorldCoordinate.getLatitude(), refPointBottomRight.mWorldCoordinate.getLongitude());
		mRefBottomRightX = vector[0];
		mRefBottomRightY = vector[1];
	}
	
	
	protected abstract double[] ll2xy(double lat, double lon);
	protected abstract double[] xy2ll(double E, double N);

	/**
	 * Rounds half up for positive values. Negatives truncate toward zero first, so 2.5 gives 3 but
	 * -2.5 and -2.7 both give -2.
	 */
	protected static int round(double val) {
		int ret = (int)val;
		if ((val - ret) >= 0.5) ret++;
		return ret;
	}

	/**
	 * Convert a lon/lat point to x/y pixels
	 * @param point
	 * @return
	 */
	public int[] toXyPoint(Coordinate point) {
		return toXyPoint(point, null);
	}
	
	
	/**
	 * Converts a lon/lat point to x/y pixels. Reuses an existing array if provided. This
	 * method is sometimes more memory efficient because no new array is created.
	 * @param point
	 * @param xy -- Keeps the previous array if possible.
	 * @return
	 */
	public int[] toXyPoint(Coordinate point, int[] xy) {
		double[] vector = ll2xy(point.getLatitude(), point.getLongitude());
		double E_x = vector[0];
		double N_y = vector[1];

		// strategy to place the coordinates on an original, untransformed map
		ReferencePoint refPointTopLeft = mRefsection.mRefPoints[0];
		ReferencePoint refPointBottomRight = mRefsection.mRefPoints[2];
		// Example: corner pixels 0 and 1000, with E_x halfway between the projected corners, gives
		// x = 500.
		double x = (refPointTopLeft.mImageX + (E_x - this.mRefTopLeftX) / (this.mRefBottomRightX - this.mRefTopLeftX) * (refPointBottomRight.mImageX - refPointTopLeft.mImageX));
		double y = (refPointTopLeft.mImageY + (N_y - this.mRefTopLeftY) / (this.mRefBottomRightY - this.mRefTopLeftY) * (refPointBottomRight.mImageY - refPointTopLeft.mImageY));

		if (xy == null) {
			xy = new int[2];
			xy[0] = round(x);
			xy[1] = round(y);
		}
		else {
			xy[0] = round(x);
			xy[1] = round(y);
		}
		return xy;
	}
	
	/**
	 * The zoom argument is ignored here.
	 */
	public int[] toXyPoint(Coordinate point, int[] xy, int zoom) {
		return toXyPoint(point, xy);
	}
	
	/**
	 * Convert a x/y pixel to a lon/lat point
	 * @param x
	 * @param y
	 * @return
	 */
	public Coordinate toCoordinate(int x, int y) {
		ReferencePoint refPointTopLeft = mRefsection.mRefPoints[0];
		ReferencePoint refPointBottomRight = mRefsection.mRefPoints[2];
		// The image span is cast to double so integer pixel differences are not divided as
		// integers.
		double E_x = this.mRefTopLeftX + ((x - refPointTopLeft.mImageX) / (double) (refPointBottomRight.mImageX - refPointTopLeft.mImageX) * (this.mRefBottomRightX - this.mRefTopLeftX));
		double N_y = this.mRefTopLeftY + ((y - refPointTopLeft.mImageY) / (double) (refPointBottomRight.mImageY - refPointTopLeft.mImageY) * (this.mRefBottomRightY - this.mRefTopLeftY));
		
		// Y decodieren --> Latitude
		double[] vector = xy2ll(E_x, N_y);
		return new Coordinate(vector[0], vector[1], 0.0f);
	}
	
	public static MapProjectionBase create(String parameterString, ReferenceSection[] refPoints) throws Exception {
		// No parameters means UTM with null properties.
		if ((parameterString == null) || (parameterString.length() == 0)) {
			return new TransversalMercatorProjection(null, refPoints);
		}
		else {
			MapProjectionBase ret;
			String [] props = StringHelper.split(parameterString, ',', 'c');
			// The first property selects the projection, case-insensitively. Unknown names throw.
			if (props.length < 1) throw new Exception("Invalid Parameterstring detected: " + parameterString);
			if (props[0].equalsIgnoreCase("UTM")) {
				ret = new TransversalMercatorProjection(props, refPoints);
			}
			else if (props[0].equalsIgnoreCase("CH1903")) {
				ret = new Ch1903Projection(props, refPoints);
			}
			else if (props[0].equalsIgnoreCase("LEGACY")) {
				ret = new LegacyProjection(props, refPoints);
			}
			else if (props[0].equalsIgnoreCase("POLY")) {
				ret = new PolynomProjection(props, refPoints);
			}
			else if (props[0].equalsIgnoreCase("GEO")) {
				ret = new GeoProjection(props, refPoints);
			}
			else if (props[0].equalsIgnoreCase("OSM")) {
				ret = new OsmProjection(props, refPoints);
			}
			else {
				throw new Exception("Projection not found: " + parameterString);
			}
			
			return ret;
		}
	}

}
