/*
 * Turns the altitude and distance changes of the current update into a slope angle in whole
 * degrees. Both changes are read from the altitude and start-distance statistics, so those must be
 * processed earlier. When either change is UNDEFINED, the previous angle is kept.
 */
package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.util.Log;
import fendelor.util.MathUtil;

/**
 * <h1>StatisticValueSlope</h1>
 * Bestimmung der aktuellen Steigung in Grad
 * 
 */
public class StatisticValueSlope extends AStatisticValue 
{
	private static final String NAME = "Slope";
	private static final String DESCRIPTION = "Current Altitude";
	
	/** Unique statistic value identifier */
	public static int KEY = UNDEFINED;
	
	/** current values */
	private int mSlope = 0;
	/** variables */
	private double mDeltaAltitude = UNDEFINED;
	private double mDeltaDistance = UNDEFINED;
	private double mK = UNDEFINED;
	
	/** Global variables */
	private IStatisticProvider mStatisticProvider = null;
	/** dependencies */
	private int mKeyAltitude = UNDEFINED;
	private int mKeyDistance = UNDEFINED;
	
	public StatisticValueSlope(int _key) 
	{
		super(_key, NAME, DESCRIPTION);
		
		KEY		= _key;
		 
		mStatisticProvider = StatisticProvider.getInstance();
		mKeyAltitude = StatisticValueAltitude.KEY;
		mKeyDistance = StatisticValueDistanceStart.KEY;
		
		// Only the altitude order is checked here, not the distance order.
		if(KEY < mKeyAltitude) 
		{
			 Log.logError("EEROR: "+"StatisticValue has a dependence to another value "
					 + "but has a false position in the vector! : " +NAME);
		}
	}

	@Override
	public void receiveLocationUpdate(ILocation _location)
	{
		mDeltaAltitude = ((StatisticValueAltitude)mStatisticProvider.getStatistcValue(mKeyAltitude)).getDeltaAltitude();
		mDeltaDistance = ((StatisticValueDistanceStart)mStatisticProvider.getStatistcValue(mKeyDistance)).getDeltaDistance();
		
		if(mDeltaAltitude != UNDEFINED && mDeltaDistance != UNDEFINED) 
		{
			// Zero rise or zero run yields 0 without dividing.
			if(mDeltaAltitude == 0 || mDeltaDistance == 0) 
			{
				//Kein Höhen- oder Streckenunterschied zum vorherigen Punkt
				mSlope = 0;
			}
			else 
			{
				// Rise over run, then the arctangent in degrees, truncated toward zero: 5 over 100
				// gives 0.05, about 2.86 degrees, stored as 2. A negative rise gives a negative
				// angle.
				mK = mDeltaAltitude/mDeltaDistance;
				mSlope = (int)(MathUtil.atan(mK)*180/Math.PI);
			}
		}
	}
	
	@Override
	public String getFromatedValue() 
	{
		return String.valueOf(mSlope);
	}
	
	@Override
	public int getIntValue() 
	{
		return mSlope;
	}
	
	/**
	 * Only the int value carries the angle; the float value is always 0.
	 */
	@Override
	public float getFloatValue() 
	{
		// cannot get these values
		return 0F;
	}
}
