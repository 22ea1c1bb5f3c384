/*
 * Decides whether an integer distance sample should be filtered out, returning true to reject it;
 * the location and float checks always return false. Each checked sample is added to a ten-entry
 * RingBuffer. The sample is accepted when the window's deviation is within a movement-dependent
 * criterion. Failing that, it is still accepted if the speed derived from the sample and the time
 * since the last accepted sample is no more than a movement-dependent threshold. The movement type
 * comes from the StatisticProvider singleton, and rejections raise a counter that restarts the
 * window from the current sample on reaching THRESHOLD_FILTERCOUNTER.
 */
package fendelor.statistic.filter;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticFilter;
import fendelor.statistic.IStatisticFilter;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.helper.IMovementType;
import fendelor.statistic.helper.RingBuffer;
import fendelor.util.Log;

/**
 * calculates if a distance was valid for set filter criterias
 *
 */
public class StatisticFilterDistance extends AStatisticFilter implements IStatisticFilter {

    /**
     * Speed limits, in the units calcSpeed produces, above which a high-deviation sample is
     * rejected.
     */
    private static final float THRESHOLD_WALKING = 30.0f;
    private static final float THRESHOLD_BIKING = 50.0f;
    private static final float THRESHOLD_DRIVING = 200.0f;

    /**
     * Largest deviation accepted outright for each movement type when samples arrive at most a
     * second apart; longer gaps multiply it.
     */
    private static final int CRITERION_WALKING = 4;
    private static final int CRITERION_BIKING = 8;
    private static final int CRITERION_DRIVING = 36;

    /**
     * Seconds per hour: calcSpeed multiplies by it and divides by the gap in milliseconds.
     */
    private static final float KM_PER_HOUR = 60.0f * 60.0f;

    private static final int WINDOWSIZE = 10;
    private static final int THRESHOLD_FILTERCOUNTER = 4;

    private long mNewTime = UNDEFINED_LONG;
    private long mOldTime = UNDEFINED_LONG;
    /**
     * Milliseconds since the last accepted sample; mOldTime moves only when a sample is accepted
     * or seeds the window.
     */
    private long mDeltaTime = UNDEFINED_LONG;

    private float mSpeed = UNDEFINED_FLOAT;
    private float mThreshold = UNDEFINED_FLOAT;

    private int mDeviationCriterion = UNDEFINED;
    private int mStandardDeviation = UNDEFINED;
    /**
     * Raised by each rejection and lowered, not below zero, by each acceptance, so good samples
     * between outliers delay the reset.
     */
    private int mFilterCounter = 0;

    private int mMovementType = UNDEFINED;
    private int mWalking = UNDEFINED;
    private int mBiking = UNDEFINED;
    private int mDriving = UNDEFINED;

    private IMovementType mMovementTypeInst = null;

    private RingBuffer mWindow = null;
    private IStatisticProvider mStatisticProvider = null;

    /**
     * constructor
     */
    public StatisticFilterDistance() {
        super();

        this.mWindow = new RingBuffer(WINDOWSIZE);
        // The walking criterion applies until a known movement type is read.
        this.mDeviationCriterion = CRITERION_WALKING;
        this.mWalking = 1;
        this.mBiking = 2;
        this.mDriving = 3;

        this.mStatisticProvider = StatisticProvider.getInstance();
    }

    @Override
    public boolean checkLocation(final ILocation _value) {
        return false;
    }

    @Override
    public boolean checkFloatValue(final float _value) {
        return false;
    }

    @Override
    public boolean checkIntValue(final int _value) {
        boolean ret = false;
        this.mNewTime = System.currentTimeMillis();

        // The first sample, and the first one after the window becomes empty, is accepted without
        // a check and starts the timing.
        if (this.mWindow.isEmpty()) {
            //fill the list with values
            this.mWindow.insertElement(_value);
            this.mOldTime = this.mNewTime;
            ret = false;
        } else { //the list is already filled
            //get the movement type
            if (this.mMovementTypeInst == null) {
                this.mMovementTypeInst = ((StatisticProvider) StatisticProvider.getInstance()).getMovementTypeInstance();
                if (this.mMovementTypeInst == null) {
                    Log.println("ERROR: " + this.getClass().getName() + " no instance of MovementType!");
                    // With no movement type the sample is rejected without entering the window,
                    // and the lookup is retried on the next call.
                    return true;
                }
            }

            this.mMovementType = this.mMovementTypeInst.getMovementType();

            //set threshold for the user movement
            if (this.mMovementType == this.mWalking) {
                this.mThreshold = THRESHOLD_WALKING;
                this.mDeviationCriterion = CRITERION_WALKING;
            } else if (this.mMovementType == this.mBiking) {
                this.mThreshold = THRESHOLD_BIKING;
                this.mDeviationCriterion = CRITERION_BIKING;
            } else if (this.mMovementType == this.mDriving) {
                this.mThreshold = THRESHOLD_DRIVING;
                this.mDeviationCriterion = CRITERION_DRIVING;
            } else {
                // Threshold and criterion keep their last values.
                Log.println("FILTER: UNDIFIENED " + this.getClass().getName() + ", MovementType was = " + this.mMovementType);
            }

            //calculate delta time
            this.mDeltaTime = this.mNewTime - this.mOldTime;

            //add distance and calculate deviation
            this.mWindow.insertElement(_value);
            // The sample joins the window before the deviation is computed, so an outlier raises
            // the very deviation it is judged by. It also stays in the window if rejected.
            this.calcSpeed(_value);
            this.mStandardDeviation = this.mWindow.calcDeviation();

            //widen the criterion after a longer gap between values
            int criterion = this.mDeviationCriterion;
            if (this.mDeltaTime > 1000) {
                // Whole seconds scale the criterion: walking with a 3500 ms gap gives 4 * 3 = 12.
                // Because mOldTime skips rejected samples, a run of rejections keeps widening this
                // criterion and lowering the computed speed.
                criterion = this.mDeviationCriterion * (int) (this.mDeltaTime / 1000);
            }

            //standard deviation to low -> valid
            if (this.mStandardDeviation <= criterion) {
                if (this.mFilterCounter > 0) {
                    this.mFilterCounter--;
                }
                ret = false;
                this.mOldTime = this.mNewTime;
            } else {
                //standard deviation to high
                if (this.mSpeed <= this.mThreshold) {
                    //speed to slow -> valid, standstill or gps is unprecise
                    if (this.mFilterCounter > 0) {
                        this.mFilterCounter--;
                    }
                    // A slow speed means the spread is taken as noise or standstill, so the sample
                    // is accepted despite the deviation.
                    ret = false;
                    this.mOldTime = this.mNewTime;
                } else {
                    //not valid
                    this.mFilterCounter++;
                    if (this.mFilterCounter == THRESHOLD_FILTERCOUNTER) {
                        // Discards the history and reseeds the window with this sample, keeping it
                        // non-empty so the next call is checked rather than accepted
                        // unconditionally.
                        this.mWindow.deleteElements();
                        this.mWindow.insertElement(_value);
                        this.mFilterCounter = 0;
                    }
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * calculates the actual speed from the given distance and the time difference to the last given distance
     * @param _distance the distance
     */
    private void calcSpeed(final int _distance) {
        // Gaps of 0 or 1 ms give speed 0, which avoids a division by zero and lets the sample pass
        // the speed test. Example: distance 10 over 2000 ms gives 3600 * 10 / 2000 = 18.
        if (this.mDeltaTime > 1) {
            float speedValue = (KM_PER_HOUR * _distance) / this.mDeltaTime;
            this.mSpeed = speedValue;
        } else {
            this.mSpeed = 0.0f;
        }
    }
}
