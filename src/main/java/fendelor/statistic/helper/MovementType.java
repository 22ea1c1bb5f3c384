/*
 * Classifies current movement as walking, biking, driving or error from a moving average of speed
 * readings. The constructor registers this object as a listener on the StatisticProvider singleton
 * and looks up the speed statistic. Each change notification then reads the speed, adds it to a
 * 30-slot ring buffer and classifies the buffer mean against three rising thresholds.
 * getMovementType returns the result of the latest notification.
 */
package fendelor.statistic.helper;

import fendelor.statistic.IStatisticListener;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.values.StatisticValueSpeed;
import fendelor.util.Log;

/** This helper calculates the current movement type out of a defined set. */
public class MovementType implements IStatisticListener
 , IMovementType {
    public static final float THRESHOLD_WALKING = 15.0f; // Maximum speed for
    // being considered to
    // walk.
    public static final float THRESHOLD_BIKING = 30.0f; // Maximum speed for
    // being considered to
    // bike.
    public static final float THRESHOLD_DRIVING = 130.0f; // Maximum speed for
    // being considered to drive.
    public static final int WALKING = 1;
    public static final int BIKING = 2;
    public static final int DRIVING = 3;
    public static final int ERROR = 4;

    /**
     * Only the last 30 positive readings count; once full, each insert overwrites the oldest.
     */
    private static final int WINDOWSIZE_MOVEMENT = 30;
    private RingBuffer mWindowMovement = null;
    private float mUpdate = 0.0F;
    private int mMovementType = -1;
    private IStatisticProvider mStatisticProvider = null;
    private StatisticValueSpeed mStatisticSpeed = null;

    public MovementType() {
        mStatisticProvider = StatisticProvider.getInstance();

        mStatisticProvider.addListener(this);
        mWindowMovement = new RingBuffer(MovementType.WINDOWSIZE_MOVEMENT);
        // Starts as WALKING, so callers see a valid type before any notification arrives.
        mMovementType = MovementType.WALKING;

        mStatisticSpeed = (StatisticValueSpeed) mStatisticProvider
                .getStatistcValue(StatisticValueSpeed.KEY);
        if (mStatisticSpeed == null) Log.println("ERROR: " + this.getClass().getName()
                + ", no StatisticValueSpeed available!");
    }

    /** @see IStatisticListener#notifyStatisticValueChange() */
    public void notifyStatisticValueChange() {
        mUpdate = mStatisticSpeed.getFloatValue();

        // Zero or negative readings are not stored, so stops do not pull the average down. The
        // mean is still recomputed over earlier readings, and an empty buffer gives 0, which
        // yields WALKING.
        if (mUpdate > 0.0) mWindowMovement.insertElement(mUpdate);
        mUpdate = mWindowMovement.calcMean();
        // Thresholds are exclusive upper bounds, checked lowest first. A mean of 15.0 gives
        // BIKING, 29.99 gives BIKING, and 130.0 or more gives ERROR.
        if (mUpdate < MovementType.THRESHOLD_WALKING) mMovementType = MovementType.WALKING;
        else if (mUpdate < MovementType.THRESHOLD_BIKING) mMovementType = MovementType.BIKING;
        else if (mUpdate < MovementType.THRESHOLD_DRIVING) mMovementType = MovementType.DRIVING;
        else mMovementType = MovementType.ERROR;
    }

    /** @see IMovementType#getMovementType() */
    public int getMovementType() {
        return mMovementType;
    }
}
