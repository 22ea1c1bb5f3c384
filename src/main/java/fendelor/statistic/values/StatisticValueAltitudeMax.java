/*
 * Tracks the highest valid altitude reported by the altitude statistic, read through the provider
 * by key, and publishes it as this value's integer. Before the provider is started, and while
 * nothing has been published yet, the value is seeded from the opened track's highest point
 * instead. Because the constructor copies StatisticValueAltitude.KEY, the altitude statistic must
 * be constructed first. reset clears the maximum so that tracking starts again from the next valid
 * reading.
 */
package fendelor.statistic.values;

import fendelor.apps.common.Application;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.track.Track;
import fendelor.util.Log;

public class StatisticValueAltitudeMax extends AStatisticValue {
    /** Variables */
    public static int KEY = UNDEFINED;
    private static final String NAME = "Max.Höhe (m)";
    private static final String DESCRIPTION = "Dieser Wert zeigt die höchste Höhe, die ein Benutzer bis jetzt erreicht hat!";
    private IStatisticProvider mStatisticProvider = null;
    /**
     * Captured once, so a later change to StatisticValueAltitude.KEY is not seen here.
     */
    private int mKeyAltitude = UNDEFINED;
    private int mMaxAltitude = UNDEFINED;
    private int mCurrentAltitude = UNDEFINED;

    /** Constructor */
    public StatisticValueAltitudeMax(int _key) {
        super(_key, StatisticValueAltitudeMax.NAME, StatisticValueAltitudeMax.DESCRIPTION,
                "statistic_hohe_max.png");
        KEY = _key;
        mKeyAltitude = StatisticValueAltitude.KEY;
        mStatisticProvider = StatisticProvider.getInstance();

        // Wrong ordering is only logged; construction still completes.
        if (KEY < mKeyAltitude) {
            Log
                    .logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
                            + StatisticValueAltitudeMax.NAME);
        }
    }

    /**
     * This function evaluates the current altitude value and keeps the
     * highest valid altitude.
     * 
     * If the provider is not started and no value is set yet, the maximum
     * altitude of the opened track is taken.
     */
    public void receiveLocationUpdate(ILocation _location) {
        // Lost connections on tracks handling
        if (!mStatisticProvider.isStarted()) {
            // lets have a quick look on the current status
            if (mUpdateValueInt == UNDEFINED) {
                // Seeding happens only while stopped and unpublished. After one seed, later
                // stopped updates fall through to the live path below.
                Track t = Application.getInstance().getTrack().getOpenedTrackApp();
                if (t != null && t.mMaxAltTrackPoint != null) {
                    mUpdateValueInt = (int)t.mMaxAltTrackPoint.getAltitude();
                    // Returning early keeps a stale live altitude from overwriting the track's
                    // recorded maximum.
                    return;
                }
            }
        }
        // ----------------------

        mCurrentAltitude = mStatisticProvider.getStatistcValue(mKeyAltitude).getIntValue();
        // The current altitude is read every time, but only a valid reading may raise the maximum.
        if (mStatisticProvider.getStatistcValue(mKeyAltitude).isValid()) {
            // If the maximum is 120, a reading of 118 leaves it at 120 and a reading of 125 raises
            // it to 125. The UNDEFINED test makes the first valid reading always win.
            if (mMaxAltitude <= mCurrentAltitude || mMaxAltitude == UNDEFINED) {
                mMaxAltitude = mCurrentAltitude;
            }
        }
        // Until a valid altitude arrives, 0 is published instead of the sentinel.
        if (mMaxAltitude != UNDEFINED) {
            mUpdateValueInt = (mMaxAltitude);
        } else {
            mUpdateValueInt = 0;
        }
    }

    public void reset() {
        // Runs the base reset before clearing the fields here; mKeyAltitude is kept.
        super.reset();
        mMaxAltitude = UNDEFINED;
        mCurrentAltitude = UNDEFINED;
    }
}
