package fendelor.statistic.values;

import fendelor.apps.common.Application;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.track.Track;
import fendelor.util.Log;

/**
 * Class representing a minimum altitude.
 */
public class StatisticValueAltitudeMin extends AStatisticValue {
    /** Variables */
    public static int KEY = UNDEFINED;
    private static final String NAME = "Min.Höhe (m)";
    private static final String DESCRIPTION = "Dieser Wert zeigt die niedrigste Höhe, die ein Benutzer bis jetzt erreicht hat!";
    private IStatisticProvider mStatisticProvider = null;
    /** Reference to altitude key value */
    private int mKeyAltitude = UNDEFINED;
    /** Current minimum Altitude (-3000000 until the first valid value) */
    private int mMinAltitude = UNDEFINED;
    /** Current altitude */
    private int mCurrentAltitude = UNDEFINED;

    /** Constructor */
    public StatisticValueAltitudeMin(int _key) {
        super(_key, StatisticValueAltitudeMin.NAME, StatisticValueAltitudeMin.DESCRIPTION,
                "statistic_hohe_min.png");
        KEY = _key;
        mKeyAltitude = StatisticValueAltitude.KEY;
        mStatisticProvider = StatisticProvider.getInstance();

        // This only logs. The altitude value is looked up by key on every update, so it must be
        // registered by then.
        if (KEY < mKeyAltitude) {
            Log
                    .logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
                            + StatisticValueAltitudeMin.NAME);
        }
    }

    /**
     * This function evaluates the current altitude value and keeps the lowest
     * valid altitude.
     * 
     * If the provider is not started and no value is set yet, the minimum
     * altitude of the opened track is taken.
     */
    public void receiveLocationUpdate(ILocation _location) {
        // Lost connections on tracks handling
        if (!mStatisticProvider.isStarted()) {
            // lets have a quick look on the current status
            if (mUpdateValueInt == UNDEFINED) {
                // Before the provider starts, and while the value still holds -3000000, the
                // track's lowest point is shown. A track without that point falls through to
                // normal processing.
                Track t = Application.getInstance().getTrack().getOpenedTrackApp();
                if (t != null && t.mMinAltTrackPoint != null) {
                    mUpdateValueInt = (int)t.mMinAltTrackPoint.getAltitude();
                    return;
                }
            }
        }
        // ----------------------

        mCurrentAltitude = mStatisticProvider.getStatistcValue(mKeyAltitude).getIntValue();

        if (mStatisticProvider.getStatistcValue(mKeyAltitude).isValid()) {
            // The sentinel test is required here: no real reading is below -3000000, so without it
            // the minimum would never be set. Equal readings also overwrite it.
            if (mMinAltitude >= mCurrentAltitude || mMinAltitude == UNDEFINED) {
                mMinAltitude = mCurrentAltitude;
            }
        }
        // Until a valid altitude has arrived, 0 is shown instead of the sentinel.
        if (mMinAltitude != UNDEFINED) {
            mUpdateValueInt = (mMinAltitude);
        } else {
            mUpdateValueInt = 0;
        }
    }

    /**
     * After a reset, the next valid altitude becomes the new minimum.
     */
    public void reset() {
        super.reset();
        mCurrentAltitude = UNDEFINED;
        mMinAltitude = UNDEFINED;
    }
}
