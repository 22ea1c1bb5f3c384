package fendelor.statistic.filter;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticFilter;
import fendelor.statistic.IStatisticFilter;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.values.StatisticValueDistanceStart;
import fendelor.statistic.values.StatisticValueSpeed;

/**
 * for final filtering a calculated statistic value....
 * <p/>
 * standstill: if evaluation returns true, the criterion matches
 *
 */
public class StatisticFilterStandstill extends AStatisticFilter implements IStatisticFilter {

    /** criterion for standstill criteria. */
    public static final int DISTANCE = 1;
    /** criterion for standstill criteria. */
    public static final int SPEED = 2;

    private int mType = UNDEFINED;
    private int mIntCriterion = UNDEFINED;
    private float mFloatCirterion = UNDEFINED_FLOAT;

    private IStatisticProvider mStatisticProvider = StatisticProvider.getInstance();

    private int mOldDis;

    /**
     * constructor
     */
    public StatisticFilterStandstill() {
        super();

        this.mStatisticProvider = StatisticProvider.getInstance();
    }

    /**
     * constructor
     * @param _criterion the float criterion
     * @param _type the criterion type
     */
    public StatisticFilterStandstill(final float _criterion, final int _type) {
        super();

        this.mFloatCirterion = _criterion;
        this.mType = _type;
    }

    /**
     * constructor
     * @param _criterion the int criterion
     * @param _type the criterion type
     */
    public StatisticFilterStandstill(final int _criterion, final int _type) {
        super();

        this.mIntCriterion = _criterion;
        this.mType = _type;
    }

    @Override
    public boolean checkLocation(final ILocation _value) {
        return false;
    }

    @Override
    public boolean checkIntValue(final int _value) {
        // Returns false only for a DISTANCE filter with the value at or above the criterion, e.g.
        // criterion 5 and value 5.
        if (this.mType == DISTANCE && _value >= this.mIntCriterion) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean checkFloatValue(final float _value) {
        // Returns false only for a SPEED filter with the value at or above the criterion; any
        // other type returns true.
        if (this.mType == SPEED && _value >= this.mFloatCirterion) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * check if the user is currently standing still.
     * @return true if standing still
     */
    public boolean checkStop() {
        int calcedDistance = this.mStatisticProvider.getStatistcValue(StatisticValueDistanceStart.KEY).getIntValue();
        int dis = calcedDistance;
        int calcedSpeed = this.mStatisticProvider.getStatistcValue(StatisticValueSpeed.KEY).getIntValue();
        int speed = calcedSpeed;

        boolean ret = false;

        // Standing still means the distance is unchanged since the last moving call or the speed
        // reads 0; mOldDis starts at 0 and moves only while moving.
        if (dis == this.mOldDis || speed == 0) {
            ret = true;
        } else {
            ret = false;
            this.mOldDis = dis;
        }
        return ret;
    }
}
