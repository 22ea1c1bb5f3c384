package fendelor.location;

import fendelor.util.MathUtil;
import fendelor.util.StringHelper;

/**
 * Maps a rectangular image area, given by three points (top-left, top-right, bottom-right), to
 * world coordinates through UTM offsets from the top-left point.
 */
public class ReferenceSection {
	
	// ========================================================= //
	// static index constants TODO: use enum
	// ========================================================= //

	public static final int 
		TOP_LEFT = 0,
		TOP_RIGHT = 1,
		BOTTOM_RIGHT = 2;

	// ========================================================= //
	// members
	// ========================================================= //
	public ReferencePoint[] mRefPoints = new ReferencePoint[3];

	/* holds factor p, that indicates proportion between works and unified coordinates */
	private double mPFactor;

	/* holds factor x, that indicates proportion between works and unified coordinates */
	private double mCFactorX;

	/* holds factor y, that indicates proportion between works and unified coordinates */
	private double mCFactorY;

	/* sinus of alpha */
	private double mSinAlpha;

	/* cosinus of alpha */
	private double mCosAlpha;

	/* the edge length of this reference sections */
	private double mEdge;
	
	public int mUtmZone = 0;

	// ========================================================= //
	// constructors
	// ========================================================= //
	
	/**
	 * Initializes the ReferenceSections.
	 * @param x the x values of the reference points
	 * @param y the y values of the reference points
	 * @param coords the world coordinates of the reference points
	 * @throws Exception an error as string in case of a problem
	 */
	public ReferenceSection(int[] x, int[] y, Coordinate[] coords) throws Exception {
		mRefPoints = new ReferencePoint[3];
		for (int i = 0; i < 3; i++) {
			mRefPoints[i] = new ReferencePoint(x[i], y[i], coords[i]);
		}
		mUtmZone = mRefPoints[0].mWorldCoordinateUtm.zone_number;
		normalization();
		calcAlpha();
	}
	
	/**
	 * Initializes the reference section from a string containing all information as comma separated values
	 * as follows, for each of the three reference points:
	 * x, y (image coordinates), lat, lon (world coordinates)
	 * @param text the line to parse
	 * @throws Exception the error if something went wrong
	 */
	public ReferenceSection(String text) throws Exception {
		// Needs exactly 12 fields, x, y, lat, lon per point, in TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT
		// order.
		String[] elements = StringHelper.split(text, ',', 'c');
		if (elements.length != 12)
			throw new Exception("Invalid ReferenceSection \"" + text + "\"");
		for (int i = 0; i < 3; i++) {
			int idx_base = i * 4;
			int px = Integer.parseInt(elements[idx_base + 0].trim());
			int py = Integer.parseInt(elements[idx_base + 1].trim());
			double lat = Double.valueOf(elements[idx_base + 2].trim());
			double lon = Double.valueOf(elements[idx_base + 3].trim());
			mRefPoints[i] = new ReferencePoint(px, py, new Coordinate(lat, lon, 0));
		}
		// The zone comes from the top-left point only.
		mUtmZone = mRefPoints[0].mWorldCoordinateUtm.zone_number; 
		// Must run before calcAlpha, which divides by mPFactor, mCFactorX and mCFactorY.
		normalization();
		calcAlpha();
	}
	
	// ========================================================= //
	// public methods
	// ========================================================= //

	private void calcAlpha() {
		// Alpha is the rotation between the top-right→bottom-right edge in scaled image units and
		// the same edge in UTM.
		int    dx_px   = mRefPoints[2].mImageX - mRefPoints[1].mImageX;
		int    dy_px   = mRefPoints[2].mImageY - mRefPoints[1].mImageY;
		double dx_real = dx_px/(mPFactor*mCFactorX);
		double dy_real = dy_px/(mPFactor*mCFactorY);

		double dx_real2 = mRefPoints[2].mWorldCoordinateUtm.easting - mRefPoints[1].mWorldCoordinateUtm.easting;
		double dy_real2 = mRefPoints[2].mWorldCoordinateUtm.northing - mRefPoints[1].mWorldCoordinateUtm.northing;

		// Cross product over the squared image length; this is sin(alpha) only when both vectors
		// have equal length.
		mSinAlpha = (dx_real*dy_real2 - dx_real2*dy_real) / (dx_real*dx_real + dy_real*dy_real); //sin(α)  = (lon_vec*x - lat_vec*y) / (x*x + y*y) 
		// The non-negative root limits the rotation to between −90° and 90°.
		mCosAlpha = Math.sqrt(1-mSinAlpha*mSinAlpha); 																			//cos(α) = cos(asin(α)) = sqrt(1-sin(α)*sin(α)) 
	}

	public boolean containsPoint(int x, int y) {
		// Bounds are inclusive and assume TOP_LEFT holds the smallest and BOTTOM_RIGHT the largest
		// image x and y.
		return x >= mRefPoints[TOP_LEFT].mImageX &&
				x <= mRefPoints[BOTTOM_RIGHT].mImageX &&
				y >= mRefPoints[TOP_LEFT].mImageY &&
				y <= mRefPoints[BOTTOM_RIGHT].mImageY;
	}

	public Coordinate toCoordinate(int x, int y) {
		if (!containsPoint(x, y))
			return null;
		int dx_px = x - mRefPoints[0].mImageX;
		int dy_px = y - mRefPoints[0].mImageY;

		double dx_real0 = dx_px/(mPFactor*mCFactorX);
		double dy_real0 = dy_px/(mPFactor*mCFactorY);

		// Rotates the scaled pixel offset by alpha into easting and northing offsets.
		double dx_real =  mCosAlpha*dx_real0 - mSinAlpha*dy_real0;
		double dy_real =  mSinAlpha*dx_real0 + mCosAlpha*dy_real0; 

		// dy is subtracted from northing because image y increases downward.
		UTMPoint utm_point = new UTMPoint(
				(float)(mRefPoints[0].mWorldCoordinateUtm.northing - dy_real),
				(float)(mRefPoints[0].mWorldCoordinateUtm.easting + dx_real),
				mRefPoints[0].mWorldCoordinateUtm.zone_number,
				mRefPoints[0].mWorldCoordinateUtm.zone_letter
		);
		return UTMUtils.UTMtoLL(0, utm_point);
	}

	public int[] toXyPoint(Coordinate point) {
		return toXyPoint(point, null);
	}
	
	public int[] toXyPoint(Coordinate point, int[] p) {
		if (p == null)
			p = new int[2];
		double c = mEdge;
		double a = mRefPoints[0].mWorldCoordinate.distance(point);
		double b = mRefPoints[1].mWorldCoordinate.distance(point);
		// By the law of cosines, be is the cosine of the angle at point 0 between the top edge and
		// the target. For a=5, c=10, b=√65: be = 0.6, so 3 along and 4 across.
		double be = (a*a + c*c - b*b) / (2*a*c);
		p[0] = (int) (Math.abs(be * a) * mPFactor * mCFactorX) + mRefPoints[0].mImageX;
		p[1] = (int) (Math.abs(Math.sin(MathUtil.acos(be)) * a) * mPFactor * mCFactorY) + mRefPoints[0].mImageY;
		return p;
	}
	
	// ========================================================= //
	// private methods
	// ========================================================= //
	private void normalization() {
		// TODO simplify calculation
		double dC = mRefPoints[TOP_LEFT].mWorldCoordinate.distance(mRefPoints[BOTTOM_RIGHT].mWorldCoordinate);
		double dP = mRefPoints[TOP_LEFT].distanceImage(mRefPoints[BOTTOM_RIGHT]);
		double dPx = mRefPoints[TOP_LEFT].distanceImage(mRefPoints[TOP_RIGHT]);
		double dPy = mRefPoints[TOP_RIGHT].distanceImage(mRefPoints[BOTTOM_RIGHT]);
						
		double c = mRefPoints[TOP_LEFT].mWorldCoordinate.distance(mRefPoints[TOP_RIGHT].mWorldCoordinate);
		double b = mRefPoints[TOP_RIGHT].mWorldCoordinate.distance(mRefPoints[BOTTOM_RIGHT].mWorldCoordinate); 
		double a = dC;
		
		// Same law of cosines on the triangle of the three points, with the diagonal as a.
		double be = (a*a + c*c - b*b) / (2*a*c);
		
		mEdge = c;
		// Pixels per world-distance unit along the diagonal, e.g. 500 px over 250 → 2; the C
		// factors then correct each axis.
		mPFactor = dP / dC;
		mCFactorY = dPy / ( Math.abs(Math.sin(MathUtil.acos(be)) * a) * mPFactor);
		mCFactorX = dPx / (Math.abs(be * a) * mPFactor);
	}


	// ========================================================= //
	// Object overrides
	// ========================================================= //
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(mRefPoints[TOP_LEFT].toString());
		sb.append(", ");
		sb.append(mRefPoints[TOP_RIGHT].toString());
		sb.append(", ");
		sb.append(mRefPoints[BOTTOM_RIGHT].toString());
		return sb.toString();
	}
}
