/*
 * Statistic value that ignores location updates and reports null as its text and 0 as its int and
 * float values.
 */
package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;

public class StatisticValueSlopeAverage extends AStatisticValue
{
	private static final String NAME = "Absolute Slope";
	private static final String DESCRIPTION = "The absolute slope value shows the current slope in degree";
	
	/** Unique statistic value identifer */
	public static int KEY = UNDEFINED;
	
	/**
	 * Construktor
	 * @param _key
	 */
	public StatisticValueSlopeAverage(int _key) 
	{
		// The key is passed only to the base class; the static KEY is not set here.
		super(_key, NAME, DESCRIPTION);
	}

	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{	
	}
	
	@Override
	public String getFromatedValue() 
	{
		return null;
	}
	
	@Override
	public int getIntValue() 
	{
		return 0;
	}
	
	@Override
	public float getFloatValue() 
	{
		return 0;
	}

}
