package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.StatisticProvider;
import fendelor.util.Log;

/**
 * <h1>StatisticValuePaceMax</h1>
 * Bestimmung des maximalen Tempos.
 */
public class StatisticValuePaceMax extends AStatisticValue 
{
	private static final String NAME = "Max. Pace (min/km)";
	private static final String DESCRIPTION = "This statistic value shows the max. pace in min per km!";
	
	public static final int SCALE = 100;
	
	/** Unique statistic value identifier */
	public static int KEY = UNDEFINED;
	
	/** current values  */
	private float mNewValue = UNDEFINED;
	private float mOldValue = UNDEFINED;
	
	/** Global variables */
	private AStatisticValue mPaceValue = null;
	
	public StatisticValuePaceMax(int _key) 
	{
		super(_key, StatisticValuePaceMax.NAME, StatisticValuePaceMax.DESCRIPTION, 
				StatisticValuePaceMax.SCALE, "statistic_speed_max.png");
		
		KEY = _key;
		
		// A wrong key order is only logged; the pace instance is still requested.
		if(KEY < StatisticValuePace.KEY) 
		{
			Log.logErrorNoUi("EEROR: "+"StatisticValue has a dependence to another value "
					+ "but has a false position in the vector! : " +NAME);
		}
		
		//gets the Pace value
		mPaceValue = StatisticProvider.getInstance().getStatistcValue(StatisticValuePace.KEY);
	}
	
	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{
		if(mPaceValue == null) 
		{
			//try to get the Pace value instance again
			mPaceValue = StatisticProvider.getInstance().getStatistcValue(StatisticValuePace.KEY);
			
			if(mPaceValue == null) 
			{
				Log.logErrorNoUi("ERROR: "+getClass().getName()+", no StatisticValuePace instance!");
				return;
			}
		}
		
		// The pace is read whether or not it is valid.
		mNewValue = mPaceValue.getFloatValue();
		
		// -3000000 marks no sample yet. Only a positive, finite pace is taken. After the first one,
		// only a smaller value (faster pace) replaces the kept one, so the value never increases.
		boolean valid = mNewValue > 0 && !Float.isInfinite(mNewValue);
		if(valid && ((mNewValue < mOldValue) || mOldValue == UNDEFINED)) 
		{
			mOldValue = mNewValue;
		}
		else 
		{
			mNewValue = mOldValue;
		}
		
		// The value is stored scaled by 100.
		mUpdateValueInt = (int)(mNewValue * SCALE);
	}
}
