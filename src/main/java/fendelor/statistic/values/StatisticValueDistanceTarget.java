/*
 * Shows the remaining length from the current position to the end of the opened track. The value
 * is recomputed only when the nearest track point changes, so repeated fixes near the same point
 * skip the length calculation. A change of opened track or a reset forgets the stored point and
 * forces a recomputation.
 */
package fendelor.statistic.values;

import fendelor.apps.common.Application;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.track.Track;

/**
 * <h1>StatisticValueDistanceTarget</h1>
 * Berechnen der verbleibenden Distanz bis zum Tour-Ziel.
 * 
 */
public class StatisticValueDistanceTarget extends AStatisticValue 
{
	private static final String NAME = "Zieldistanz (km)";
	private static final String DESCRIPTION = "Dieser Wert zeigt die Entfernung in Meter von der aktuellen Position bis zum Tour-Ziel!";
	
	public static final int SCALE = 1000;
	
	/** Unique statistic value identifier */
	public static int KEY = UNDEFINED;
	
	/** current values */
	private Track mCurrentTrack 	= null;
	private int mNewNearestPoint 	= UNDEFINED;
	private int mOldNearestPoint 	= UNDEFINED;
	
	public StatisticValueDistanceTarget(int _key) 
	{
		super(_key, NAME, DESCRIPTION, StatisticValueDistanceTarget.SCALE, "statistic_distance_end.png");
		
		KEY = _key;
	}

	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{
		/** determine current open track */
		Track previousTrack = mCurrentTrack;
		mCurrentTrack = Application.getInstance().getTrack().getOpenedTrackApp();
		
		// A different (or no) open track invalidates the stored nearest point.
		if(mCurrentTrack != previousTrack) 
		{
			mOldNearestPoint = UNDEFINED;
		}
		
		if(mCurrentTrack == null) 
		{
			mIsValid 		= false;
			mUpdateValueInt = 0;
		}
		else 
		{
			if(_location != null) 
			{
				mNewNearestPoint = mCurrentTrack.getNearestPoint(_location.getLocation());
				
				// -1 means no nearest point was found, so the value is made invalid and shown as
				// 0.
				if(mNewNearestPoint == -1) 
				{
					mIsValid 			= false;
					mUpdateValueInt 	= 0;
				}
				else 
				{
					if(mNewNearestPoint != mOldNearestPoint) 
					{
						// Remaining length is the total minus the length already covered, for
						// example 5000 - 1200 = 3800.
						int tracklength = ((int)mCurrentTrack.getTrackLength()) -
											mCurrentTrack.getTrackLength(_location.getLocation());
						
						// An UNDEFINED value yields 0 here. Because the nearest point is stored
						// anyway, the value stays 0 until that point changes.
						if(mUpdateValueInt != UNDEFINED) 
						{
							mUpdateValueInt = tracklength;
						}
						else 
						{
							mUpdateValueInt = 0;
						}
						
						mOldNearestPoint = mNewNearestPoint;
					}
					
					mIsValid 	= true;
				}
			}
		}
	}	
	
	@Override
	public void reset() 
	{
		super.reset();
		mOldNearestPoint = UNDEFINED;
	}
}
