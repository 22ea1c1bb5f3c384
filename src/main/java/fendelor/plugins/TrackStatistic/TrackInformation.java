/*
 * Computes track statistics (length, duration, altitude gain and altitude range) for display,
 * either over the whole track or up to a given point index. update works out whether the cached
 * values are still valid for the same track and map descriptor and calls reset when they are not.
 * It then locks the track, reads the values from the track's own calculations in calcTrackInfo,
 * records how many points have been seen, and releases the lock in finally.
 */
package fendelor.plugins.TrackStatistic;

import java.util.Calendar;
import java.util.Date;

import fendelor.map.MapDescriptor;
import fendelor.track.Track;
import fendelor.track.TrackPoint;
import fendelor.util.Log;
import fendelor.util.VectorNS;

class TrackInformation
{
	/* essential */
	public float mLength;
	/**
	 * Seconds between the first and the last point.
	 */
	public int mDuration;
	public int mAltitude;
	public int mMinAltitude;
	public int mMaxAltitude;
	/**
	 * When set, the map descriptor check is skipped and a recalculation happens only after the
	 * track gains points.
	 */
	public boolean mStatic = false;
	
	/* private */
	private Track mLastTrack;
	private MapDescriptor mLastMapDescriptor;
	/**
	 * Index of the last point covered, capped at end_idx when one is given.
	 */
	private int mLastTrackSize;
	
	
	public
	TrackInformation()
	{
	}
	

	public
	String getLength()
	{
		// The cast applies to mLength before the integer division by 10, so 12345.6 becomes 12345,
		// then 1234, and then 12.34.
		return String.valueOf((int)mLength/10/100.0);
	}
	

	
	public static
	String getCurrentTimeString()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		int stunden = cal.get(Calendar.HOUR_OF_DAY);
		int minuten = cal.get(Calendar.MINUTE);
		int seconds = cal.get(Calendar.SECOND);
		
		StringBuffer ret = new StringBuffer();
		if (stunden < 10) ret.append('0');
		ret.append(String.valueOf(stunden));
		ret.append(':');
		if (minuten < 10) ret.append('0');
		ret.append(String.valueOf(minuten));
		ret.append(':');
		if (seconds < 10) ret.append('0');
		ret.append(String.valueOf(seconds));
				
		return ret.toString();
	}
	
	public
	String getDuration()
	{
		int sekunden =  mDuration;
		
		// Example with 3725 seconds: 1 hour, 2 minutes and 5 seconds gives "01:02h". With 125
		// seconds there are no hours, so seconds are shown instead: "02:05".
		int stunden = sekunden/60/60;
		sekunden -= (stunden*60*60);
		int minuten = sekunden/60;
		sekunden -= (minuten*60);
		
		String hSuffix = "";
		
		StringBuffer ret = new StringBuffer();

		if (stunden > 0)
		{
			if (stunden < 10) ret.append('0');
			ret.append(String.valueOf(stunden));
			ret.append(':');
			
			hSuffix = "h";
		}
		

		
		if (minuten < 10) ret.append('0');
		ret.append(String.valueOf(minuten));
		
		if (stunden == 0)	
		{
			ret.append(':');		
			if (sekunden < 10) ret.append('0');
			ret.append(String.valueOf(sekunden));
		}
		
		ret.append(hSuffix);
		
		return ret.toString();
	}
	
	
	public void
	update(Track track)
	{
		// An end index of -1 means the whole track.
		update(track, -1);
	}

	public void
	update(Track track, int end_idx)
	{
		boolean wasResetted = false;
		if (mLastTrack != track)
		{
			wasResetted = true;
			reset();
		}

		if (!mStatic && (track != null) && mLastMapDescriptor != track.getMapDescriptor())
		{
			wasResetted = true;
			reset();
		}
		
		// For a static item, an unchanged point count means the cached values still hold, so
		// nothing is recalculated.
		if (!wasResetted && mStatic)
		{
			if (mLastTrackSize >= track.getTrackPointCount()-1)
				return;
			else
				reset();
		}
			
		try
		{
			// Holding the track's lock while reading keeps its points consistent with the count
			// stored afterwards.
			track.waitForlock();
			
			calcTrackInfo(track, mLastTrackSize, end_idx);

			mLastTrackSize = track.getTrackPointCount()-1;
			if (mLastTrackSize > end_idx && end_idx >= 0)
				mLastTrackSize = end_idx;
			
			mLastTrack = track;
			mLastMapDescriptor = track.getMapDescriptor();
		}
		catch (Exception e)
		{
			// Errors are only logged, so the fields keep whatever was set before the failure.
			Log.logErrorNoUi("TrackInformation.update ", e);
		}
		finally
		{
			track.releaseLock();
		}
		
	}
	
	public void
	reset()
	{
		mLastTrack = null;
		mLastMapDescriptor = null;
		mLastTrackSize = 0;
		mLength = 0;
		mAltitude = 0;
	}
	
	
	private void
	calcTrackInfo(Track track, int start_idx, int end_idx) throws Exception
	{
		VectorNS pts = track.getTrackPoints();
		
		int c = track.getTrackPointCount();
		if (c > 0)
		{		
			mDuration = (int)((track.getTrackPoint(track.getTrackPointCount()-1).getTimeStamp() - track.getTrackPoint(0).getTimeStamp())/1000);
		}
		
		// For the whole track, the totals come from the track's own simplified calculation. For a
		// given end index, the length runs up to that point and the altitude is worked out from
		// the simplified points up to that length.
		if (end_idx < 0)
		{
			track.calcAndSimplifyPoints(track.mDynamicallyChanged);
			mLength = track.mTrackLength;
			mAltitude = (int)track.mTrackAltitude;
		}
		else
		{
			VectorNS points = track.calcAndSimplifyPoints(false);
			
			mLength = track.getTrackLength((TrackPoint)pts.elementAt(end_idx));
			mAltitude = track.calcAltitude(points, mLength);
		}
		
		// The minimum and maximum are updated only when the track has both extreme points;
		// otherwise the previous values stay.
		if (track.mMaxAltTrackPoint != null && track.mMinAltTrackPoint != null)
		{
			mMaxAltitude = (int)track.mMaxAltTrackPoint.getAltitude();
			mMinAltitude = (int)track.mMinAltTrackPoint.getAltitude();
		}
		
	}
}
