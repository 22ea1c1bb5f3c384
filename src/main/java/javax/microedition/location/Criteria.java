package javax.microedition.location;

/**
 * Requirements for a LocationProvider. Cost is allowed by default, so network fixes are used
 * unless the caller forbids them.
 */
public class Criteria {
	public static final int POWER_USAGE_HIGH = 3;

	private boolean mCostAllowed = true;
	private boolean mSpeedAndCourseRequired;
	private boolean mAltitudeRequired;
	private int mPowerConsumption;

	public void setCostAllowed(boolean costAllowed) {
		mCostAllowed = costAllowed;
	}

	public boolean isAllowedToCost() {
		return mCostAllowed;
	}

	public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
		mSpeedAndCourseRequired = speedAndCourseRequired;
	}

	public void setAltitudeRequired(boolean altitudeRequired) {
		mAltitudeRequired = altitudeRequired;
	}

	public void setPreferredPowerConsumption(int level) {
		mPowerConsumption = level;
	}
}
