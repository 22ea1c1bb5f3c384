/*
 * Derives the current pace from the speed statistic, which must be processed earlier in the same
 * update. The value holds seconds per kilometre times 100 and is shown as minutes and seconds.
 */
package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.StatisticProvider;
import fendelor.util.Log;

/**
 * <h1>StatisticValuePace</h1>
 * Berechnen des aktuellen Tempos [min/km].
 */
public class StatisticValuePace extends AStatisticValue 
{
	private static final String NAME = "Tempo (min/km)";
	private static final String DESCRIPTION = "Dieser Wert zeigt das aktuelle Tempo eines Benutzers an!";
	
	public static final int SCALE = 100;
	
	/** Unique statistic value identifer */
	public static int KEY = UNDEFINED;
	
	/** Global variables */
	private AStatisticValue mSpeedValue = null;
	private float mCurrentGain = UNDEFINED;
	
	public StatisticValuePace(int _key) 
	{
		super(_key, StatisticValuePace.NAME, StatisticValuePace.DESCRIPTION, 
				StatisticValuePace.SCALE, "statistic_speed.png");
		KEY = _key;
		
		// When the order is wrong, the speed instance is not requested here; the update fetches it
		// lazily instead.
		if(KEY < StatisticValueSpeed.KEY) 
		{
			 Log.logError("EEROR: "+"StatisticValue has a dependence to another value "
					 + "but has a false position in the vector! : " +NAME);
		}
		else 
		{
			//Request the speed instance
			mSpeedValue = StatisticProvider.getInstance().getStatistcValue(StatisticValueSpeed.KEY);
		}
	}
	
	@Override
	public String getFromatedValue() 
	{
		String s = "--:--";
		// For example, 30750 / 100 = 307 seconds, shown as 5:07; zero or negative values show
		// --:--.
		int val = mUpdateValueInt / SCALE;
		
		if(val>0) 
		{
			int seconds = (val % 60); 
			String sec = String.valueOf(seconds);
			
			if(seconds<10) 
			{
				sec = "0"+sec;
			}
			
			s = String.valueOf(val / 60) + ":" + sec;
		}

		return s;
	}
	
	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{
		if(mSpeedValue == null) 
		{
			//Request the speed instance
			mSpeedValue = StatisticProvider.getInstance().getStatistcValue(StatisticValueSpeed.KEY);
			
			if(mSpeedValue == null) 
			{
				Log.println("ERROR: "+getClass().getName()+", no StatisticValueSpeed instance!");
				return;
			}
		}
		
		// An invalid or negative speed leaves the previous gain unchanged, so the last pace is
		// published again. 3600 divided by the speed in km/h gives seconds per km, so 12 km/h
		// gives 300.
		if(mSpeedValue.isValid() && mSpeedValue.getFloatValue() > 0)
		{	//set the gain from the Speed value in min/km
			mCurrentGain = ((1f/mSpeedValue.getFloatValue()) * 3600);
		}
		else if(mSpeedValue.isValid() && mSpeedValue.getFloatValue() == 0) 
		{	//set the gain from the Speed value in min/km
			// Zero speed maps to 0, which the formatter shows as --:--.
			mCurrentGain = 0;
		}

		mUpdateValueInt = (int) (mCurrentGain * SCALE);
	}
}
