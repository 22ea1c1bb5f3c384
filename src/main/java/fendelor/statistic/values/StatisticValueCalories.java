/*
 * Estimates burned calories on each location update from the body data in the shared general
 * settings, the elapsed time published by the time statistic, and an activity factor chosen by
 * movement type. The time statistic must be processed earlier, since its period is read during the
 * same update; the constructor only logs when the key order breaks this. Nothing is computed until
 * age, size and weight are all set, so the value keeps its last result until then.
 */
package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.filter.StatisticFilterStandstill;
import fendelor.statistic.gui.StatisticGeneralSettings;
import fendelor.statistic.helper.IMovementType;
import fendelor.util.Log;

/**
 * <h1>StatisticValueCalories</h1>
 * Berechnen der Kalorien aufgrund von Gewicht, Alter, Geschlecht, Größe &uuml;ber die Zeit.<br>
 * 
 */
public class StatisticValueCalories extends AStatisticValue 
{
	private static final String NAME = "Kalorien (kcal)";
	private static final String DESCRIPTION = "Dieser Wert zeigt die verbrannten Kalorien an!";
	
	/** konstante Werte generell */
	private static final int FACTOR_KJ_TO_KCAL 	= 419;
	private static final int FACTOR_MASS 		= 1000;
	private static final int FACTOR_SIZE 		= 625;
	private static final int FACTOR_AGE 		= 500;
	
	/** konstante Werte Männer */
	public static final boolean MAN 			= true;
	private static final int FACTOR_MAN 		= 500;
	
	/** konstante Werte Frauen */
	public static final boolean WOMAN 			= false;
	private static final int FACTOR_WOMAN 		= -16100;
	
	/** Fortbewegungstyp */
	private static final int FACTOR_WALKING 	= 30;
	private static final int FACTOR_BIKING		= 45;
	private static final int FACTOR_DRIVING		= 2;
	
	private static final int SCALE 				= 100;
	
	private static final int MINUTE_PER_DAY		= 24*60;
	
	/** Unique statistic value identifier */
	public static int KEY = UNDEFINED;
	
	/** current values */
	private int mCalorieConsumtpion 	= UNDEFINED;
	private int mConsumptionFactor 		= UNDEFINED;
	private int mDuration 				= UNDEFINED;
	private int mPropertyKilo 			= UNDEFINED;
	private int mPropertyAge 			= UNDEFINED;
	private int mPropertySize 			= UNDEFINED;
	private int mMovementType 			= UNDEFINED;
	private int mFactor 				= UNDEFINED;
	private boolean mPropertySex 		= MAN;
	
	/** helper constants */
	private int mMilliSecToMin 				= 60*1000;
	
	/** global variables  */
	private IStatisticProvider mStatisticProvider = null;
	private IMovementType mMovementTypeInst = null;
	private StatisticFilterStandstill mStop = null;
	
	 /** dependencies */
	private int mKeyTime = UNDEFINED;

	/**
	 * Constructor
	 * @param _key
	 */
	public StatisticValueCalories(int _key, boolean _sex, int _kilo, int _age, int _size) 
	{
		super(_key, NAME, DESCRIPTION, "statistic_cal.png");
		
		// KEY is static, so the key of the most recently constructed instance is the one that
		// other values and the order check see.
		KEY = _key;
		mKeyTime 			= StatisticValueTime.KEY;
		mStatisticProvider 	= StatisticProvider.getInstance();
		mStop				= new StatisticFilterStandstill();
		
		// this value must be calculated after the Time Value
		if(KEY < mKeyTime) 
		{
			 Log.logErrorNoUi("EEROR: "+"StatisticValue has a dependence to another value "
					 + "but has a false position in the vector! : " +NAME);
		}
	}

	/**
	 * Calculate the calories from the formula
	 */
	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{
		// While checkStop reports true, the whole update is skipped and the last published value
		// stays. The time period is truncated to whole minutes, so 119999 ms counts as 1 minute.
		if(!mStop.checkStop()) 
		{
			// get the duration in minutes
			mDuration = (int) (((StatisticValueTime)(mStatisticProvider.getStatistcValue(mKeyTime))).getTimePeriod() / mMilliSecToMin);
			
			// request the movement type
			if(mMovementTypeInst == null) 
			{
				mMovementTypeInst = mStatisticProvider.getMovementTypeInstance();
				
				// no reference to the Movement Type
				if(mMovementTypeInst == null) 
				{
					// Without a movement-type instance from the provider, nothing is calculated,
					// and the request is repeated on the next update.
					return;
				}
			}
			
			StatisticGeneralSettings s = StatisticGeneralSettings.getInstance();
			if(s.mPropertyAge != UNDEFINED && s.mPropertySize != UNDEFINED && s.mPropertyKilo != UNDEFINED) 
			{
				if(s.mPropertySex == MAN) 
				{
					// Daily base term per minute, truncated by int division: for a man of 80 kg,
					// size 180 and age 30, this is (80000 + 112500 - 15000 + 500) / 1440 = 123.
					// The woman branch differs only in the added constant.
					mConsumptionFactor = (  FACTOR_MASS * s.mPropertyKilo + 
											FACTOR_SIZE * s.mPropertySize - 
											FACTOR_AGE * s.mPropertyAge + 
											FACTOR_MAN ) / MINUTE_PER_DAY;
				}
				else 
				{
					mConsumptionFactor = ( 	FACTOR_MASS * s.mPropertyKilo +
											FACTOR_SIZE * s.mPropertySize - 
											FACTOR_AGE * s.mPropertyAge + 
											FACTOR_WOMAN ) / MINUTE_PER_DAY;
				}
				
				// Movement type 0 selects the walking factor, 1 selects biking, and any other
				// value selects driving.
				mMovementType = s.mMovementType;
				
				// activity factor depending on the movement type
				if(mMovementType == 0) 
				{
					mFactor = FACTOR_WALKING;
				}
				else if(mMovementType == 1) 
				{
					mFactor = FACTOR_BIKING;
				}
				else 
				{
					mFactor = FACTOR_DRIVING;
				}
				
				//Formula:
				mCalorieConsumtpion = (	mConsumptionFactor * mDuration) / SCALE + 
										s.mPropertyKilo * mFactor * mDuration / 60 * 100 / FACTOR_KJ_TO_KCAL;
				
				// The formula above runs in int arithmetic from left to right: with factor 123, 60
				// minutes and walking at 80 kg, it gives 7380 / 100 = 73 plus 80 * 30 * 60 / 60 *
				// 100 / 419 = 572, so 645.
				mUpdateValueInt = mCalorieConsumtpion;
			}

		}
	}
}
