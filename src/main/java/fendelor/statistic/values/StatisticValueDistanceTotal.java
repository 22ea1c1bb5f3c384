package fendelor.statistic.values;

import fendelor.apps.common.Application;
import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.track.Track;

/**
 * <h1>StatisticValueDistanceTotal</h1>
 * Ermitteln der Gesamtdistanz der aktuellen Tour.
 * 
 */
public class StatisticValueDistanceTotal extends AStatisticValue 
{
	private static final String NAME = "Tourlänge (km)";
	private static final String DESCRIPTION = "Dieser Wert zeigt die Länge der aktuellen Tour an!";

	public static final int SCALE = 1000;
	
	/** Unique statistic value identifer */
	public static int KEY = UNDEFINED;
	
	/** global variables */
	private Track mCurrentTrack = null;
	
	/** 
	 * Konstruktor
	 * @param _key
	 */
	public StatisticValueDistanceTotal(int _key) 
	{
		super(_key, StatisticValueDistanceTotal.NAME, StatisticValueDistanceTotal.DESCRIPTION, 
				StatisticValueDistanceTotal.SCALE, "statistic_distance.png");
		KEY = _key;
	}
	
	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{
		// determine the currently opened track
		mCurrentTrack = Application.getInstance().getTrack().getOpenedTrackApp();
		
		// set the currently tracklength or set Invalid if no Track is opened
		if(mCurrentTrack == null) 
		{
			// Without an open track, the value is invalid and holds the -3000000 marker instead of
			// 0.
			mIsValid 		= false;
			mUpdateValueInt = UNDEFINED;
		}
		else 
		{
			mIsValid 		= true;
			// The length is re-read on every update because the opened track can change. The
			// fractional part is truncated.
			mUpdateValueInt = (int)mCurrentTrack.getTrackLength();
		}
	}
}
