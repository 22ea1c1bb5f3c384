/*
 * Adds horizontal and vertical accuracy, in metres, to the latitude, longitude and altitude kept
 * by Coordinates. Location fills in NaN for values the fix does not have.
 */
package javax.microedition.location;

/**
 * Coordinates with accuracies in metres; NaN means unknown.
 */
public class QualifiedCoordinates extends Coordinates {
	private float mHorizontalAccuracy;
	private float mVerticalAccuracy;

	public QualifiedCoordinates(float latitude, float longitude, float altitude, float horizontalAccuracy, float verticalAccuracy) {
		super(latitude, longitude, altitude);
		// The values are stored as given, and NaN is allowed for an unknown accuracy.
		mHorizontalAccuracy = horizontalAccuracy;
		mVerticalAccuracy = verticalAccuracy;
	}

	public float getHorizontalAccuracy() {
		return mHorizontalAccuracy;
	}

	public float getVerticalAccuracy() {
		return mVerticalAccuracy;
	}
}
