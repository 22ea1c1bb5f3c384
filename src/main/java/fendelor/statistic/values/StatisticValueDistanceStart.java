/*
 * Tracks the distance travelled from successive location fixes. The first fix sets the reference
 * point and a zero value, and each later fix is measured against the last accepted point. Accepted
 * steps either add to a running sum or, while a track is open, are replaced by the track length up
 * to the current position. The per-step distance is also exposed for the slope statistic.
 */
package fendelor.statistic.values;

import fendelor.apps.common.Application;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticFilter;
import fendelor.statistic.filter.StatisticFilterDistance;
import fendelor.statistic.filter.StatisticFilterStandstill;
import fendelor.track.Track;
import fendelor.util.Log;

/**
 * <h1>StatisticValueDistanceStart</h1>
 * Bestimmt die zurückgelegte Distanz seit Start der Tour bzw. seit Programmstart.
 * 
 */
public class StatisticValueDistanceStart extends AStatisticValue 
{
	private static final String NAME = "Entfernung (km)";
	private static final String DESCRIPTION = "Dieser Wert zeigt die zurückgelegte Entfernung eines Benutzers an!";
	
	public static final int SCALE = 1000;
	
	/** Unique statistic value identifier */
	public static int KEY = UNDEFINED;
	
	/** Consts */
	protected static final int THRESHOLD_STILLSTAND = 10; //in meter
	
	/** current values **/
	private Coordinate mOldLocation = null;
	private Coordinate mNewLocation = null;
	private int mDeltaDistance = UNDEFINED;
	
	/** global variables */
	private Track mCurrentTrack = null;
	private IStatisticFilter mFilterDistance = null;
	private IStatisticFilter mFilterStandstill = null;
	
	/**
	 * Constructor must only reached by the StatisticProvider
	 * 
	 * @param _key
	 */
	public StatisticValueDistanceStart(int _key) 
	{
		super(_key, StatisticValueDistanceStart.NAME, StatisticValueDistanceStart.DESCRIPTION, 
				StatisticValueDistanceStart.SCALE, "statistic_distance_start.png");
		KEY 					= _key;
		mFilterStandstill 		= new StatisticFilterStandstill(THRESHOLD_STILLSTAND, 1);
		mFilterDistance 		= new StatisticFilterDistance();
		
		// this value must be calculated after the AltitudeValue
		if(KEY < StatisticValueAltitude.KEY) 
		{
			 Log.logErrorNoUi("EEROR: "+"StatisticValue has a dependence to another value "
					 + "but has a false position in the vector! : " +NAME);
		}
	}

	/**
	 * Determine total distance
	 */
	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{
		if(_location != null) 
		{
			mNewLocation = _location.getLocation();
			
			if(mOldLocation == null)
			{
				mOldLocation = mNewLocation;
				//set start value
				mUpdateValueInt = 0;
			}
			else 
			{
				// Distance to the last accepted point, with the int cast dropping any fraction.
				mDeltaDistance = (int)mOldLocation.distance(mNewLocation);

				// On standstill the value counts as valid, but neither the sum nor the reference
				// point changes, so slow drift is measured from the same point until it passes the
				// threshold.
				if(mFilterStandstill.checkIntValue(mDeltaDistance)) 
				{
					//Standstill erkannt - Stoppfilter
					mIsValid 	= true;
				}
				else 
				{
					// A step rejected by the distance filter marks the value invalid and sets the
					// delta to UNDEFINED, which makes the slope statistic skip its calculation.
					if(mFilterDistance.checkIntValue(mDeltaDistance)) 
					{
						// Distanzfilter 
						mDeltaDistance 	= UNDEFINED;
						mIsValid 		= false;
					}
					else 
					{
						mCurrentTrack = Application.getInstance().getTrack().getOpenedTrackApp();
						
						if(mCurrentTrack != null) 
						{
							//Tour geöffnet
							int tracklength = mCurrentTrack.getTrackLength(_location.getLocation());
							// If the current value is UNDEFINED, this fix only restarts it at 0;
							// the track length is used from the next accepted fix.
							if(mUpdateValueInt != UNDEFINED) 
							{	
								mUpdateValueInt = tracklength;
							}
							else 
							{
								//Tour gerade erst geöffnet (letzter Wert ungültig)
								mUpdateValueInt = 0;
							}
						}
						else 
						{
							// Adds the step, for example 1200 + 35 = 1235; an UNDEFINED value
							// restarts at 0 instead.
							if(mUpdateValueInt != UNDEFINED) 
							{
								mUpdateValueInt += mDeltaDistance;	
							}
							else 
							{
								mUpdateValueInt = 0;
							}
						}
						
						// Only accepted steps move the reference point.
						mOldLocation 	= mNewLocation;
						mIsValid		= true;
					}
				}
			}
		}
	}
	
	/**
	 * Last computed step length; it is UNDEFINED before the second fix and after a rejected step.
	 * The slope statistic reads it.
	 */
	public int getDeltaDistance() 
	{
		return mDeltaDistance;
	}
}
