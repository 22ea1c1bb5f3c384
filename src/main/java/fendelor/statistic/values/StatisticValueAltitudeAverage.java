package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.helper.RingBuffer;

/**
 * Average altitude over the valid altitude values.
 */
public class StatisticValueAltitudeAverage extends AStatisticValue {
    private static final String NAME = "blub";
    private static final String DESCRIPTION = "blub";
    /**
     * The window holds up to 18000 altitude readings, and only valid ones are inserted.
     */
    private static final int WINDOWSIZE = 18000;
    public static int KEY = UNDEFINED;
    private RingBuffer mWindow = null;
    private IStatisticProvider mStatisticProvider = null;
    private int mKeyAltitude = UNDEFINED;

    public StatisticValueAltitudeAverage(int _key) {
        super(_key, StatisticValueAltitudeAverage.NAME, StatisticValueAltitudeAverage.DESCRIPTION,
                "hot_menu.png");
        KEY = _key;
        mWindow = new RingBuffer(WINDOWSIZE);
        // The key is copied once here, so StatisticValueAltitude must already have been
        // constructed.
        mKeyAltitude = StatisticValueAltitude.KEY;
        mStatisticProvider = StatisticProvider.getInstance();
    }

    /**
     * We need to check the validity before we add the value to the ringbuffer
     */
    public void receiveLocationUpdate(ILocation _location) {
        // This reads the altitude value's current state, so that value has to process the same
        // location before this one, or the previous reading is used.
        if (mStatisticProvider.getStatistcValue(mKeyAltitude).isValid()) {
            // Insertion and the getters lock mWindow, so a mean is never computed while the sums
            // are half updated.
            synchronized (mWindow) {
                mWindow.insertElement(mStatisticProvider.getStatistcValue(mKeyAltitude)
                        .getIntValue());
            }
        }
    }

    public String getFromatedValue() {
        synchronized (mWindow) {
            return String.valueOf(mWindow.calcMean());
        }
    }

    /**
     * Returns the mean altitude as integer.
     */
    public int getIntValue() {
        synchronized (mWindow) {
            // calcMeanInt truncates, so a mean of 412.7 gives 412.
            return mWindow.calcMeanInt();
        }
    }

    /**
     * Since this value is calculating a mean out of the integers the input
     * values we return the float value here.
     */
    public float getFloatValue() {
        synchronized (mWindow) {
            return mWindow.calcMean();
        }
    }

    public void reset() {
        synchronized (mWindow) {
            mWindow.deleteElements();
        }
    }
}
