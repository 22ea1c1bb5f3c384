package javax.microedition.location;

/**
 * Compass orientation in degrees. LocationProvider writes the sensor readings into the shared
 * instance from getOrientation(). mNeedMagnetic: the compass may use the orientation sensor (the
 * app asks for it only with "Kompass verwenden" on); mIsMagnetic tells whether it is registered.
 * isMagnetic only tells whether the azimuth is to magnetic north.
 */
public class Orientation {
	public static boolean mNeedMagnetic = true;
	public static boolean mIsMagnetic;
	private static Orientation sOrientation;

	public float mAzimuth;
	public float mPitch;
	public float mRoll;
	private boolean mMagnetic;

	public Orientation(float azimuth, boolean isMagnetic, float pitch, float roll) {
		mAzimuth = azimuth;
		mMagnetic = isMagnetic;
		mPitch = pitch;
		mRoll = roll;
	}

	public static Orientation getOrientation() {
		if (sOrientation == null) {
			sOrientation = new Orientation(0, mNeedMagnetic, 0, 0);
		}
		return sOrientation;
	}

	public float getCompassAzimuth() {
		return mAzimuth;
	}

	public boolean isOrientationMagnetic() {
		return mMagnetic;
	}
}
