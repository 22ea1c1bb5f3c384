/*
 * Collects each valid positive pace sample into a ring buffer and reports the buffer mean as its
 * int and float value. Its text is computed separately from the time and distance statistics. All
 * access to the buffer is synchronized on it, so insertions, reads and reset do not interleave.
 */
package fendelor.statistic.values;

import fendelor.location.ILocation;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.helper.RingBuffer;
import fendelor.util.Log;

/**
 * <h1>StatisticValuePaceAverage</h1>
 * Durchschnittliches Tempo bestimmen.
 * 
 */
public class StatisticValuePaceAverage extends AStatisticValue 
{
	private static final String NAME = "Durch.Tempo (min/km)";
	private static final String DESCRIPTION = "Dieser Wert zeigt das Durchschnittstempo eines Benutzers an!";
	
	/** Unique statistic value identifer */
	public static int KEY = UNDEFINED;
	
	private static final int WINDOWSIZE = 180*100;
	
	/** global variables */
	private AStatisticValue mPaceValue = null;
	private RingBuffer mWindow = null;	
	
	public StatisticValuePaceAverage(int _key) 
	{
		super(_key, StatisticValuePaceAverage.NAME, StatisticValuePaceAverage.DESCRIPTION, "statistic_speed_avg.png");
		
		KEY = _key;
		mWindow = new RingBuffer(WINDOWSIZE);
		
		// This check only logs when the order is wrong; the pace instance is still requested
		// below.
		if(KEY < StatisticValuePace.KEY) 
		{
			 Log.logErrorNoUi("ERROR: "+getClass().getName()+", current Key is smaller than StatisticValuePace! " +KEY);
		}
		
		//get the PaceValue instance
		mPaceValue = StatisticProvider.getInstance().getStatistcValue(StatisticValuePace.KEY);
	}

	@Override
	public void receiveLocationUpdate(ILocation _location) 
	{
		if(mPaceValue == null) 
		{
			//get the PaceValue instance
			mPaceValue = StatisticProvider.getInstance().getStatistcValue(StatisticValuePace.KEY);
			
			if(mPaceValue == null) 
			{
				Log.logErrorNoUi("ERROR: "+getClass().getName()+", no StatisticValuePace instance!");
				return;
			}
		}
		
		// Invalid or non-positive samples are not added, so they never pull the mean down toward
		// zero.
		if(mPaceValue.isValid() && mPaceValue.getFloatValue() > 0F) 
		{
			synchronized (mWindow) 
			{
				mWindow.insertElement(mPaceValue.getFloatValue());
			}
		}
	}
	
	@Override
	public String getFromatedValue() 
	{
		synchronized (mWindow)
		{
			AStatisticValue way = StatisticProvider.getInstance().getStatistcValue(StatisticValueDistanceStart.KEY);
			AStatisticValue time = StatisticProvider.getInstance().getStatistcValue(StatisticValueTime.KEY);
			
			// The text ignores the window: the time value divided by 1000 is divided by the
			// distance value and truncated. For example, t = 1500 and w = 5 give 300, shown as
			// 5:00.
			float t = time.getFloatValue() / 1000;
			float w = way.getFloatValue();
			
			String s = "--:--";
			
			if(w>0) 
			{
				int pace = (int) (t / w);
				
				int seconds = (pace % 60); 
				String sec = String.valueOf(seconds);
				
				if(seconds<10) 
				{
					sec = "0"+sec;
				}
				
				s = String.valueOf(pace / 60) + ":" + sec;
			}

			return s;
		}
	}

	@Override
	public int getIntValue() 
	{
		synchronized (mWindow) 
		{
			return mWindow.calcMeanInt();
		}
	}
	
	@Override
	public float getFloatValue() 
	{
		synchronized (mWindow) 
		{
			return mWindow.calcMean();
		}
	}
	
	/**
	 * Reset only empties the window, so the mean afterwards comes from new samples alone.
	 */
	@Override
	public void reset() 
	{
		synchronized (mWindow) 
		{
			mWindow.deleteElements();
		}
	}
}
