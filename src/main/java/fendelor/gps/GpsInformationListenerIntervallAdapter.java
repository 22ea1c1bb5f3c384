/*
 * Sits between a location provider and another ILocationListener and forwards only some of the
 * fixes it receives. Updates from a provider that is not available, or with no location, pass
 * straight through. All other fixes must pass a precision window and a satellite-count check, and
 * then be due either by elapsed time or by distance moved. mLastUpdateTime and mLastPosition are
 * set only when a fix is forwarded, so both intervals count from the last delivery.
 */
package fendelor.gps;

import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;

public class GpsInformationListenerIntervallAdapter implements ILocationListener
{
    public static final int AUTO_CONST_6 = -288600642;
	ILocationListener mListener;
	long mTimeUpdateIntervall;
	long mDistanceUpdateIntervall;
	long mLastUpdateTime;
	Coordinate mLastPosition;
    long mLastDistanceCheckTime;
    private static final int MIN_TIME_INTERVAL_FOR_DISTANCE_CALCULATION = 1000;
	/**
	 * 1000 means "no limit" for either quality bound, because the check in locationUpdated ignores
	 * a bound equal to 1000.
	 */
	float mMinQuality = 1000;
	float mMaxQuality = 1000;
	int ccc;
    boolean mHasSatellites;
	
	public GpsInformationListenerIntervallAdapter(ILocationListener listener, int time_update_invervall_ms, int distance_update_intervall_m, float min_quality, float max_quality)
	{
		mListener = listener;
		mTimeUpdateIntervall = time_update_invervall_ms;
		mDistanceUpdateIntervall = distance_update_intervall_m;
		mLastUpdateTime = 0L;
		mMinQuality = min_quality;
		mMaxQuality = max_quality;
        // With a Bluetooth provider, fixes with fewer than three satellites are dropped from the start.
        if (LocationProvider.getType() == LocationProvider.BLUETOOTH)
        {
            mHasSatellites = true;
        }
        else
        {
            mHasSatellites = false;
        }
	}

	public GpsInformationListenerIntervallAdapter(ILocationListener listener, int time_update_invervall_ms, int distance_update_intervall_m)
	{
		// Without quality bounds, every precision is accepted.
		this(listener, time_update_invervall_ms, distance_update_intervall_m, 1000, 1000);
	}


	public GpsInformationListenerIntervallAdapter(ILocationListener listener, int time_update_invervall_ms)
	{
		// A distance interval of 0 disables the distance trigger, leaving only the time trigger.
		this(listener, time_update_invervall_ms, 0);
	}

	public void locationUpdated(LocationProvider provider, ILocation gps_information)
	{
		if (provider != null)
		{
			if (provider.getState() != LocationProvider.AVAILABLE || gps_information == null)
			{
				mListener.locationUpdated(provider, gps_information);
			}
			else
			{
				float p = gps_information.getPrecision();
				// A precision of -1 is always accepted; otherwise it must lie within [min, max].
				// For example, with bounds 5 and 50, precisions 3 and 60 are dropped and 20
				// passes.
				if (p == -1 || ((mMinQuality == 1000 || !(p < mMinQuality)) && (mMaxQuality == 1000 || !(p > mMaxQuality))))
				{
                    if (gps_information instanceof IGpsInformation)
                    {
                        // Until a fix with three or more satellites has been seen, weak fixes are
                        // still let through.
                        if (((IGpsInformation)gps_information).getSatelliteCount() < 3)
                        {
                            // Once satellites have been seen, ignore fixes with fewer than three.
                            if (mHasSatellites)
                            {
                                return;
                            }
                        }
                        else
                        {
                            mHasSatellites = true;
                        }
                    }
					boolean triggered = false;
					long stamp_ms = System.currentTimeMillis();
					// The very first fix always triggers because mLastUpdateTime starts at 0;
					// after that, more than mTimeUpdateIntervall ms must have passed.
					if (mTimeUpdateIntervall > 0)
					{
						long duration_ms = stamp_ms - mLastUpdateTime;
						if (mLastUpdateTime == 0L || duration_ms > mTimeUpdateIntervall)
						{
							triggered = true;
						}
					}
					if (!triggered && mDistanceUpdateIntervall > 0)
					{
						if (mLastPosition == null)
						{
							triggered = true;
						}
						else
						{
							// Distance is computed at most once per
							// MIN_TIME_INTERVAL_FOR_DISTANCE_CALCULATION ms. For example, with a
							// 50 m interval, a fix 60 m from the last forwarded position triggers
							// only if more than 1000 ms have passed since the previous distance
							// check.
							long duration_ms = stamp_ms - mLastDistanceCheckTime;
							if (!triggered && duration_ms > MIN_TIME_INTERVAL_FOR_DISTANCE_CALCULATION)
							{
								mLastDistanceCheckTime = stamp_ms;
								// The distance is truncated to whole metres before the strict
								// comparison, so 50.9 m does not exceed a 50 m interval.
								int dist = (int)Math.abs(gps_information.getLocation().distance(mLastPosition));
								if (dist > mDistanceUpdateIntervall)
								{
									triggered = true;
								}
							}
						}
					}
					if (triggered)
					{
						mLastUpdateTime = stamp_ms;
						mLastPosition = gps_information.getLocation();
						mListener.locationUpdated(provider, gps_information);
					}
				}
			}
		}
	}

	public int getPriority()
	{
		return 2;
	}
}
