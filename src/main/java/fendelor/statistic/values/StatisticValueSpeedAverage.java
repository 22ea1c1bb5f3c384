package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.helper.RingBuffer;
import fendelor.util.Log;

/**
 * An instance of this class calculates and stores the current average speed.
 * To store the speed values a ring buffer is used @see {@link fendelor.statistic.helper.RingBuffer}
 * */
public class StatisticValueSpeedAverage extends AStatisticValue {

    private static final String DESCRIPTION = "Dieser Wert zeigt die Durchschnittsgeschwindigkeit eines Benutzers an!";
    private static final String NAME = "Durch. Geschw. (km/h)";
    private static final int SCALE = 10;

    public static int KEY = UNDEFINED;

    private RingBuffer mWindow = null;
    private static final int WINDOWSIZE = 18000; //number of speed samples kept for the mean
    private int mKeySpeed = UNDEFINED;
    private IStatisticProvider mStatisticProvider = null;

    public StatisticValueSpeedAverage(int _key) {
        super(_key, NAME, DESCRIPTION, SCALE, "statistic_speed_avg.png");
        // KEY is static, so the most recently constructed instance decides the key seen by every
        // reader.
        KEY = _key;
        mWindow = new RingBuffer(WINDOWSIZE);
        mStatisticProvider = StatisticProvider.getInstance();
        mKeySpeed = StatisticValueSpeed.KEY;

        // The update reads the speed value's current reading, so this key must not be below the
        // speed key. If it is, only an error is logged and construction continues.
        if(KEY < mKeySpeed) {
            Log.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+NAME);
        }
        return;
    }


    public void receiveLocationUpdate(ILocation _location) {
        //only add values which are valid
        if(mStatisticProvider.getStatistcValue(mKeySpeed).isValid() && mStatisticProvider.getStatistcValue(mKeySpeed).getFloatValue() > 0.0f  ) { // filter out all invalid values and all values where speed equals 0, e.g. standing still
            mWindow.insertElement(mStatisticProvider.getStatistcValue(mKeySpeed).getFloatValue());
        }
        return;
    }


    public String getFromatedValue() {
        synchronized (mWindow) {
            // Truncates to one decimal: a mean of 12.37 gives 123, shown as "12.3". A mean of zero
            // or below shows "0.0".
            int val = (int)(mWindow.calcMean() * SCALE);
            String s = val > 0 ? String.valueOf(val / (float) SCALE) : "0.0";
            return s;
        }
    }

    public int getIntValue() {
        synchronized (mWindow) {
            return mWindow.calcMeanInt();
        }
    }

    public float getFloatValue() {
        synchronized (mWindow) {
            return mWindow.calcMean();
        }
    }

    public void reset() {
        // Clears all samples, so the mean starts again from the next positive speed.
        synchronized (mWindow) {
            mWindow.deleteElements();
        }
        return;
    }

}
