package fendelor.statistic.values;

import fendelor.apps.common.Application;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.track.Track;
import fendelor.util.Log;

public class StatisticValueAltitudeLoss extends AStatisticValue {
    /** Variables */
    public static int KEY = UNDEFINED;
    private static final String NAME = "Höhenverlust (m)";
    private static final String DESCRIPTION = "Dieser Wert zeigt die Summe aller Höhenverluste eines Benutzers an!";
    private int mNewAltitudeValue = UNDEFINED;
    private AStatisticValue mAltitudeValue = null;
    private int mOldAltitudeValue = UNDEFINED;
    private int mAltitudeLoss = 0;
    private int mInfiniteCounter = 0;

    /** Constructor */
    public StatisticValueAltitudeLoss(int _key) {
        super(_key, StatisticValueAltitudeLoss.NAME, StatisticValueAltitudeLoss.DESCRIPTION,
                "statistic_hohe_loss.png");
        KEY = _key;
        // Keys reflect the order in the vector, and a smaller key means the altitude value is not
        // there yet. In that case mAltitudeValue stays null and is looked up again on each update.
        if (KEY < StatisticValueAltitude.KEY) {
            Log
                    .logErrorNoUi("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "
                            + StatisticValueAltitudeLoss.NAME);
        } else {
            // We can assume the altitude value is here now
            mAltitudeValue = StatisticProvider.getInstance().getStatistcValue(
                    StatisticValueAltitude.KEY);
        }
    }

    /**
     * This function evaluates the current altitude value and sums up the
     * altitude losses.
     * 
     * If the provider is not started and no value is set yet, the altitude loss
     * of the opened track is taken. Otherwise, if the altitude value is valid,
     * drops of more than 2 against the last reference altitude are added to the
     * loss.
     */
    public void receiveLocationUpdate(ILocation _location) {
     // Lost connections on tracks handling
        IStatisticProvider p = StatisticProvider.getInstance();
        // Before the provider starts, and while the value still holds -3000000, the opened track's
        // stored negative altitude is shown and no altitude is processed.
        if (!p.isStarted()) {
            // lets have a quick look on the current status
            if (mUpdateValueInt == UNDEFINED) {
                Track t = Application.getInstance().getTrack().getOpenedTrackApp();
                if (t != null) {
                    mUpdateValueInt = (int)t.mTrackAltitudeNeg;
                    return;
                }
            }
        }
        // ----------------------

        if (mAltitudeValue == null) {
            // Try to get the value here if we were too fast on startup
            mAltitudeValue = StatisticProvider.getInstance().getStatistcValue(
                    StatisticValueAltitude.KEY);
            if (mAltitudeValue == null) {
                Log.logErrorNoUi("ERROR: " + this.getClass().getName()
                        + ", no instance of StatisticValueAltitude!");
                // Nothing is accumulated until an altitude value can be found.
                return;
            }
        }

        if (mAltitudeValue.isValid()) {
            // The value is valid. We can DO the work.
            mNewAltitudeValue = mAltitudeValue.getIntValue();
            // The reference only moves when the altitude leaves a ±2 m band. With reference 100:
            // 98 is ignored, 97 adds 3 and becomes the reference, 99 is ignored, and 101 becomes
            // the reference without any loss.
            if ((mOldAltitudeValue != UNDEFINED) && ((mOldAltitudeValue - 2) > mNewAltitudeValue)) {
                mAltitudeLoss += (mOldAltitudeValue - mNewAltitudeValue);
                mOldAltitudeValue = mNewAltitudeValue;
            } else if ((mOldAltitudeValue == UNDEFINED) || ((mOldAltitudeValue + 2) < mNewAltitudeValue)) {
                mOldAltitudeValue = mNewAltitudeValue;
            }

            // The loss starts at 0 and only grows by positive amounts, so this branch only turns
            // the sentinel into 0.
            if (mAltitudeLoss != UNDEFINED) {
                mUpdateValueInt = (mAltitudeLoss);
            } else {
                mUpdateValueInt = 0;
            }
        }
    }

    /**
     * Clearing the reference makes the next valid altitude a fresh starting point that adds no
     * loss.
     */
    public void reset() {
        super.reset();
        mAltitudeLoss = 0;
        mInfiniteCounter = 0;
        mOldAltitudeValue = UNDEFINED;
        mNewAltitudeValue = UNDEFINED;
    }
}
