package fendelor.statistic.values;

import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticFilter;
import fendelor.statistic.filter.StatisticFilterAltitude;

public class StatisticValueAltitude extends AStatisticValue {
    /** Variables */
    public static int KEY = UNDEFINED;
    private static final String NAME = "Höhe (m)";
    private static final String DESCRIPTION = "Dieser Wert zeigt die aktuelle Höhe eines Benutzers an!";
    private IStatisticFilter mAltitudeFilter = null;
    /**
     * -3000000 marks "no accepted altitude yet" in every altitude field.
     */
    private int mNewAltitude = UNDEFINED;
    private int mOldAltitude = UNDEFINED;
    private int mDeltaAltitude = UNDEFINED;

    Coordinate mOldCoordinate;

    /** Constructor */
    public StatisticValueAltitude(int _key) {
        super(_key, StatisticValueAltitude.NAME, StatisticValueAltitude.DESCRIPTION,
                "statistic_hohe.png");
        // The static KEY is overwritten here, and the dependent altitude values copy
        // StatisticValueAltitude.KEY, so this value must be constructed before them.
        KEY = _key;
        mAltitudeFilter = new StatisticFilterAltitude();
    }

    /**
     * This function evaluates the current location and checks with the help of
     * the filter if the update measurments are valid or not.
     * 
     * If mOldAltitude != -3000000 (there was a location before), the old and
     * the current altitude are compared, the mDeltaAltitude variable is updated
     * and the value is marked as valid.
     */
    @Override
    public void receiveLocationUpdate(ILocation _location) {
        // A null location is ignored and leaves all state unchanged.
        if (_location != null) {
            // Copy data
            mNewAltitude = (int) _location.getLocation().getAltitude();
            // A true result means the location is rejected. The last accepted altitude is kept and
            // the delta returns to -3000000.
            if (mAltitudeFilter.checkLocation(_location)) {
                // Message filtered -> set invalid to true
                mIsValid = false;
                mNewAltitude = mOldAltitude;
                mDeltaAltitude = UNDEFINED;
            } else {
                // The first accepted fix only sets the reference. The delta, and validity from
                // this branch, come from the second accepted fix onward.
                if (mOldAltitude != UNDEFINED) {
                    mDeltaAltitude = mNewAltitude - mOldAltitude;
                    mIsValid = true;
                }
                mOldAltitude = mNewAltitude;
                // A real altitude cast to exactly -3000000 is shown as 0.
                if (mNewAltitude != UNDEFINED) {
                    mUpdateValueInt = (mNewAltitude);
                } else {
                    mUpdateValueInt = 0;
                }
            }
        }
    }

    /**
     * Returns the delta altitude between this update and the last. This value
     * is -3000000 if it's the first statistic calculation. It will be -3000000
     * as well if the last location was filtered.
     */
    public int getDeltaAltitude() {
        return mDeltaAltitude;
    }
}
