/*
 * Decides whether a float speed sample should be filtered out, returning true to reject it; the
 * location and int checks always return false. Each sample after the first is added to a ten-entry
 * RingBuffer, and the window's deviation and mean are recomputed with it included. A sample is
 * accepted if the deviation is below a movement-dependent limit, or if it lies within a
 * movement-dependent band around the mean. Otherwise it raises a counter, and when that reaches
 * THRESHOLD_FILTERCOUNTER the window is restarted from the sample.
 */
package fendelor.statistic.filter;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticFilter;
import fendelor.statistic.IStatisticFilter;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.helper.IMovementType;
import fendelor.statistic.helper.RingBuffer;

/**
 * calculates if a speed was valid for set filter criterias
 *
 */
public class StatisticFilterSpeed extends AStatisticFilter implements IStatisticFilter {

    /**
     * Deviation limits for each movement type; they are stored in mThreshold_Deviation, not in
     * mThreshold.
     */
    private static final float THRESHOLD_WALKING = 3.0f;
    private static final float THRESHOLD_BIKING = 8.0f;
    private static final float THRESHOLD_DRIVING = 10.0f;

    /**
     * Half-widths of the accepted band around the mean; they are stored in mThreshold.
     */
    private static final float CRITERION_WALKING = 10.0f;
    private static final float CRITERION_BIKING = 25.0f;
    private static final float CRITERION_DRIVING = 35.0f;

    private static final int WINDOWSIZE = 10;
    private static final int THRESHOLD_FILTERCOUNTER = 4;

    /**
     * Raised by each rejection and lowered, not below zero, by each acceptance.
     */
    private int mFilterCounter = 0;

    private int mMovementType = UNDEFINED;
    private int mWalking = UNDEFINED;
    private int mBiking = UNDEFINED;
    private int mDriving = UNDEFINED;

    private RingBuffer mWindow = null;

    private float mMean = UNDEFINED_FLOAT;
    private float mStd = UNDEFINED_FLOAT;
    private float mThreshold = UNDEFINED_FLOAT;
    private float mThreshold_Deviation = UNDEFINED_FLOAT;

    private IMovementType mMovementTypeInst = null;

    /**
     * constructor
     */
    public StatisticFilterSpeed() {
        super();

        this.mWindow = new RingBuffer(WINDOWSIZE);
        // Only the band width gets a starting value here; both limits are set once a known
        // movement type is read.
        this.mThreshold = CRITERION_WALKING;
        this.mWalking = 1;
        this.mBiking = 2;
        this.mDriving = 3;
    }

    @Override
    public boolean checkLocation(final ILocation _value) {
        return false;
    }

    @Override
    public boolean checkIntValue(final int _value) {
        return false;
    }

    @Override
    public boolean checkFloatValue(final float _value) {

        boolean ret;

        if (this.mWindow.isEmpty()) {
            //inserting first element
            this.mMean = _value;
            this.mWindow.insertElement(_value);
            ret = false;
        } else {
            //window not empty -> search for a outlier

            //get the movement type
            if (this.mMovementTypeInst == null) {
                this.mMovementTypeInst = ((StatisticProvider) StatisticProvider.getInstance()).getMovementTypeInstance();
                if (this.mMovementTypeInst == null) {
                    // Without a movement type the sample is rejected without entering the window,
                    // and the lookup is retried on the next call.
                    return true;
                }
            }

            // Unknown types leave both limits at their previous values.
            this.mMovementType = this.mMovementTypeInst.getMovementType();

            //set threshold for the user movement
            if (this.mMovementType == this.mWalking) {
                this.mThreshold = CRITERION_WALKING;
                this.mThreshold_Deviation = THRESHOLD_WALKING;
            } else if (this.mMovementType == this.mBiking) {
                this.mThreshold = CRITERION_BIKING;
                this.mThreshold_Deviation = THRESHOLD_BIKING;
            } else if (this.mMovementType == this.mDriving) {
                this.mThreshold = CRITERION_DRIVING;
                this.mThreshold_Deviation = THRESHOLD_DRIVING;
            }

            // The sample is inserted before the statistics, so it widens the deviation and pulls
            // the mean toward itself. It stays in the window even when rejected.
            this.mWindow.insertElement(_value);

            //calc deviation and mean
            this.mStd = this.mWindow.calcDeviation();
            // Example for walking: with mean 5 and band 10, a sample whose deviation check fails
            // passes only if it lies strictly between -5 and 15.
            this.mMean = this.mWindow.calcMean();

            //look if deviation is ok
            if (this.mStd < this.mThreshold_Deviation) {
                //deviation ok -> value is correct
                if (this.mFilterCounter > 0) {
                    this.mFilterCounter--;
                }
                ret = false;
            } else {
                //standard deviation to high, check absolute value
                if (this.mMean - this.mThreshold < _value && _value < this.mMean + this.mThreshold) {
                    //value in usual range
                    if (this.mFilterCounter > 0) {
                        this.mFilterCounter--;
                    }
                    ret = false;
                } else {
                    //value not in usual range -> outlier
                    this.mFilterCounter++;
                    //too many outliers -> reset ringbuffer
                    if (this.mFilterCounter == THRESHOLD_FILTERCOUNTER) {
                        // The old samples are dropped and this one reseeds the window, so the next
                        // call is checked against it instead of being accepted as a first element.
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
}
