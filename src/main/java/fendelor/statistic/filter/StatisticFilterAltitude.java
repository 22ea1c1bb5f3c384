/*
 * Decides whether an altitude sample should be filtered out: true rejects it and false accepts it,
 * and checkFloatValue always rejects. checkLocation first rejects a sample if its altitude change
 * divided by its horizontal distance from the last accepted coordinate is 1 or more. Otherwise it
 * passes the integer altitude to checkIntValue. That method compares the altitude with the mean of
 * a ten-entry RingBuffer, using a band whose half-width depends on the movement type read from the
 * StatisticProvider. Rejections raise a counter, and when it equals THRESHOLD_FILTERCOUNTER the
 * window is cleared so it can settle on a new level.
 */
package fendelor.statistic.filter;

import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticFilter;
import fendelor.statistic.IStatisticFilter;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.helper.IMovementType;
import fendelor.statistic.helper.RingBuffer;
import fendelor.util.Log;

/**
 * calculates if an altitude was valid for set filter criterias
 *
 */
public class StatisticFilterAltitude extends AStatisticFilter implements IStatisticFilter {

    /**
     * Half-widths, in whole altitude units, of the band around the window mean inside which a
     * value is accepted. With 12 and a mean of 100, only 89 to 111 pass.
     */
    private static final int THRESHOLD_WALKING = 12;
    private static final int THRESHOLD_BIKING = 14;
    private static final int THRESHOLD_DRIVING = 20;

    private static final int WINDOWSIZE = 10;
    /**
     * Value of mFilterCounter at which checkIntValue clears the window.
     */
    private static final int THRESHOLD_FILTERCOUNTER = 4;

    private int mMean = UNDEFINED;
    private int mTimeDif = UNDEFINED;
    private int mFilterCounter = 0;
    private int mThreshold = UNDEFINED;
    private int mMovementType = UNDEFINED;
    private int mWalking = UNDEFINED;
    private int mBiking = UNDEFINED;
    private int mDriving = UNDEFINED;

    /**
     * Set once the first value other than -1 is stored. Until then each value only seeds mMean and
     * is rejected.
     */
    private boolean mWindowFilled = false;

    private long mNewTime = UNDEFINED_LONG;
    private long mOldTime = UNDEFINED_LONG;

    private Coordinate mOldCoordinate;

    private IMovementType mMovementTypeInst = null;

    private RingBuffer mWindow = null;

    /**
     * constructor
     */
    public StatisticFilterAltitude() {
        super();
        this.mWindow = new RingBuffer(WINDOWSIZE);
        // Codes compared with getMovementType() to pick a threshold.
        this.mWalking = 1;
        this.mBiking = 2;
        this.mDriving = 3;
    }

    @Override
    public boolean checkLocation(final ILocation _value) {

        boolean ret = false;
        double slope = 0.0;

        Coordinate tempCoord = _value.getLocation();

        //the altitude in integer
        int altitude = (int) tempCoord.getAltitude();

        //first run, we do not have one coordinat yet
        if (this.mOldCoordinate == null) {
            // Comparing the first coordinate with itself gives zero distance, so slope stays 0 and
            // the value goes on to checkIntValue.
            this.mOldCoordinate = tempCoord;
        }

        //calculate distance and difference in the altitudes
        double distance = tempCoord.distanceWithoutAltitude(this.mOldCoordinate);
        double altitudeDiff = Math.abs(altitude - this.mOldCoordinate.getAltitude());

        // Guards against dividing by zero when the position did not change. An altitude jump at
        // the same spot then counts as slope 0.
        if (distance > 0.0) {
            slope = altitudeDiff / distance;
        }

        //if there was a slope bigger than 1, we think, that the user used a gravity machine
        if (slope < 1) {
            // Only a plausible sample becomes the new reference, so after a spike the next sample
            // is still measured against the last good coordinate. For example, 5 units up over a
            // distance of 4 gives slope 1.25, which is rejected in the else branch.
            this.mOldCoordinate = tempCoord;
            ret = this.checkIntValue(altitude);
        } else {
            this.mFilterCounter++;
            ret = true;
        }

        return ret;
    }

    @Override
    public boolean checkFloatValue(final float _value) {
        return true;
    }

    @Override
    public boolean checkIntValue(final int _value) {
        boolean ret;

        //we have one more value
        this.mNewTime = System.currentTimeMillis();

        //calculate mean, ...
        int mean = this.mWindow.calcMeanInt();

        //no mean available yet, so filter this value
        if (this.mMean == UNDEFINED || !this.mWindowFilled) {
            this.mMean = _value;
            this.mOldTime = this.mNewTime;
            // -1 is not stored, so the seeding branch repeats until a different value arrives.
            if (_value != -1) {
                this.mWindow.insertElement(_value);
                this.mWindowFilled = true;
            }
            ret = true;
        } else { //a mean is available
            this.mMean = mean;

            //get MovementType
            if (this.mMovementTypeInst == null) {
                this.mMovementTypeInst = ((StatisticProvider) StatisticProvider.getInstance()).getMovementTypeInstance();
                if (this.mMovementTypeInst == null) {
                    Log.println("ERROR: " + this.getClass().getName() + " no instance of MovementType!");
                    // Without a movement type the value is rejected, and because the field stays
                    // null the lookup is retried on the next call.
                    return true;
                }
            }

            this.mMovementType = this.mMovementTypeInst.getMovementType();

            //set threshold dependent on movementtype
            if (this.mMovementType == this.mWalking) {
                this.mThreshold = THRESHOLD_WALKING;
            } else if (this.mMovementType == this.mBiking) {
                this.mThreshold = THRESHOLD_BIKING;
            } else if (this.mMovementType == this.mDriving) {
                this.mThreshold = THRESHOLD_DRIVING;
            } else {
                // Unknown movement types fall back to the walking band.
                this.mThreshold = THRESHOLD_WALKING;
            }

            //value not valid
            if (!(this.mMean - this.mThreshold < _value && _value < this.mMean + this.mThreshold)) {
                this.mFilterCounter++;
                //crap value: delete ringbuffer if filtercounter exceeded
                if (this.mFilterCounter == THRESHOLD_FILTERCOUNTER) {
                    this.mWindow.deleteElements();
                    this.mFilterCounter = 0;
                }
                // Rejected values still enter the window, so a lasting change of level gradually
                // shifts the mean. After a clear, the rejected value becomes the first entry.
                this.mWindow.insertElement(_value);
                ret = true;
            } else {
                //value valid
                this.mWindow.insertElement(_value);
                // One accepted value ends the run of rejections.
                this.mFilterCounter = 0;
                ret = false;
            }
        }

        return ret;
    }
}
