package fendelor.location;

public class ReferencePoint {
	// ========================================================= //
	// constructors
	// ========================================================= //
	public ReferencePoint(int px, int py, Coordinate world_coord) {
		// Computes the UTM point by default, which distanceWorld needs.
		this(px, py, world_coord, true);
	}

	public ReferencePoint(int px, int py, Coordinate world_coord, boolean calc_utm) {
		mImageX = px;
		mImageY = py;
		mWorldCoordinate = world_coord;
		// With calc_utm false, mWorldCoordinateUtm stays null, and distanceWorld on such a point
		// throws NullPointerException.
		if (calc_utm)
			mWorldCoordinateUtm = UTMUtils.LLtoUTM(0,(float)world_coord.getLatitude(), (float)world_coord.getLongitude());
	}
	
	// ========================================================= //
	// distance function
	// ========================================================= //
	
	/**
	 * Computes the real distance between this point and the specified one.
	 * @param other the point to calculate the distance to
	 * @return the distance in meters
	 */
	public double distanceWorld(ReferencePoint other) {
		return mWorldCoordinateUtm.distance(other.mWorldCoordinateUtm);
	}
	
	/**
	 * Computes the distance between this point and the specified one in image coordinates.
	 * @param other the point to calculate the distance to
	 * @return the distance in pixels
	 */
	public double distanceImage(ReferencePoint other) {
		int dx = other.mImageX-mImageX;
		int dy = other.mImageY-mImageY;
		// Squares are int, so each pixel difference must stay below 46341 to avoid overflow.
		return Math.sqrt(dx*dx+dy*dy);
	}
	
	// ========================================================= //
	// members
	// ========================================================= //
	public int mImageX;
	public int mImageY;
	public Coordinate mWorldCoordinate;
	public UTMPoint mWorldCoordinateUtm;
	
	// ========================================================= //
	// Object overrides
	// ========================================================= //
	public String toString() {
		// Guards against a point built without a world coordinate.
		if (mWorldCoordinate == null) {
			return "mWorldCoordinate==null"; 
		}
		return mImageX + "," + mImageY + "," + mWorldCoordinate.toString(3);
	}
}
