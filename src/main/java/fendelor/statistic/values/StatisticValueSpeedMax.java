/*
 * Tracks the highest speed seen so far. On each location update it reads the speed statistic
 * through the shared provider. If that reading is valid and at least the stored maximum, it keeps
 * the reading and its value scaled by ten as an integer. Reset clears the maximum, so the next
 * valid reading becomes the new one.
 */
package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.util.Log;

/**
 * An instance of this class calculates and stores the current maximum speed.
 * */
public class StatisticValueSpeedMax extends AStatisticValue {

    private static final String DESCRIPTION = "Dieser Wert zeigt die max. Geschwindigkeit eines Benutzers an!";
    private static final String NAME = "Max.Geschw. (km/h)";
    public static final int SCALE = 10;

    public static int KEY = UNDEFINED;

    private int mKeySpeed = UNDEFINED;
    private IStatisticProvider mStatisticProvider = null;
    private float mMaxSpeed = UNDEFINED_FLOAT;
    private float mCurrentSpeed = UNDEFINED_FLOAT;

    public StatisticValueSpeedMax(int _key) {
        super(_key, NAME, DESCRIPTION, SCALE, "statistic_speed_max.png");
        KEY = _key;
        mStatisticProvider = StatisticProvider.getInstance();
        mKeySpeed = StatisticValueSpeed.KEY;

        // The speed value must sit earlier in the provider's vector than this one. A lower key is
        // only logged and construction carries on.
        if(KEY < mKeySpeed) {
            Log.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+NAME);
        }
        return;
    }


    public void receiveLocationUpdate(ILocation _location) {
        if(mStatisticProvider.getStatistcValue(mKeySpeed).isValid()) {
            mCurrentSpeed = mStatisticProvider.getStatistcValue(mKeySpeed).getFloatValue();
            // The UNDEFINED_FLOAT test makes the first valid reading the maximum whatever its
            // value. For example, a maximum of 12.3 and a current speed of 15.04 store 15.04, and
            // mUpdateValueInt becomes (int)150.4 = 150.
            if(mMaxSpeed <= mCurrentSpeed || mMaxSpeed == UNDEFINED_FLOAT) {
                mMaxSpeed = mCurrentSpeed;
                mUpdateValueInt = (int)(mMaxSpeed * SCALE);
            }
        }
        return;
    }
    
  
    
    public void reset() {
      super.reset();
      mMaxSpeed = UNDEFINED_FLOAT;
      mCurrentSpeed = UNDEFINED_FLOAT;
      
      return;
  }

}
