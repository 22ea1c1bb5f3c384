package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticFilter;
import fendelor.statistic.filter.StatisticFilterSpeed;
import fendelor.statistic.filter.StatisticFilterStandstill;

/**
 * <h1>StatisticValueSpeed</h1>
 * Bestimmung der aktuellen Geschwindigkeit [km/h].
 * 
 */
public class StatisticValueSpeed extends AStatisticValue
{
	private static final String NAME = "Geschw. (km/h)";
	private static final String DESCRIPTION = "Dieser Wert zeigt die aktuelle Geschwindigkeit eines Benutzers an!";
	
	public static final int SCALE = 10;
	
	/** converting between m/s to km/h */
	private static final float KM_PER_H = 3.6F;
	
	/** Unique statistic value identifer */
	public static int KEY = UNDEFINED;
	
	/** Filter objects */
	private IStatisticFilter mFilterSpeed = null;
	private IStatisticFilter mFilterStandstill = null;
	
	/** Consts */
	private static final float THRESHOLD_STILLSTAND = 1f;	// in km/h
	
	/** current values */
	private float mNewSpeed = UNDEFINED;
	private float mOldSpeed = UNDEFINED;
	
	public StatisticValueSpeed(int _key) 
	{
		super(_key, StatisticValueSpeed.NAME, StatisticValueSpeed.DESCRIPTION, 
				StatisticValueSpeed.SCALE, "statistic_speed.png");
		
		KEY 				= _key;
		mFilterStandstill 	= new StatisticFilterStandstill(THRESHOLD_STILLSTAND, 2);
		mFilterSpeed 		= new StatisticFilterSpeed();
	}

	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{
		// A null location leaves all state and the value unchanged.
		if(_location != null) 
		{
			// Converts m/s to km/h. Example: 2.5 m/s gives 9, stored as 90 with SCALE 10.
			mNewSpeed = (_location.getSpeed() * KM_PER_H);
			
			//Standstill Filter
			if(mFilterStandstill.checkFloatValue(mNewSpeed)) 
			{
				mIsValid = true;
				mNewSpeed = 0;
			}
			else 
			{
				//Speedfilter: Betrag ist nicht in Ordnung
				if(mFilterSpeed.checkFloatValue(mNewSpeed)) 
				{
					// A rejected reading shows the last accepted speed, or 0 if there is none.
					mIsValid = false;

					//Set in old Value if a old value exists
					if(mOldSpeed != UNDEFINED)
						mNewSpeed = mOldSpeed;
					else
						mNewSpeed = 0;
				}
				else
				{
					//New Speed is ok
					mIsValid = true;
					
					// Only accepted readings become the fallback. Standstill zeros do not, so a
					// rejection after a stop shows the speed before the stop.
					mOldSpeed = mNewSpeed;
				}
			}
			
			mUpdateValueInt = (int) (mNewSpeed * SCALE);
		}
	}
}
