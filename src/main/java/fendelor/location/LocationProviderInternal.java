/*
 * Connects the platform JSR-179 location API to the app's LocationProvider. startImpl picks a
 * platform provider and registers an anonymous listener. Each valid fix is turned into an
 * immutable ILocation snapshot by getLocation, then handed to a LocationNotifier that runs on the
 * Executor under EXE_ID. The notifier merges any NMEA sentences into the snapshot and notifies
 * listeners through the shared This instance. Invalid fixes are counted, and repeated ones switch
 * mState to TEMPORARILY_UNAVAILABLE. The listener callback and the executor tasks share mState,
 * mLastLocation, mNewQc and both counters; stopImpl detaches the listener and clears the provider
 * fields.
 */
package fendelor.location;

import java.util.Date;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.Orientation;
import javax.microedition.location.QualifiedCoordinates;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.protocol.nmea0183.ProtocolHandler;
import fendelor.protocol.nmea0183.SentenceBase;
import fendelor.util.DateHelper;
import fendelor.util.Executor;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.StringTokenizer;

public class LocationProviderInternal extends LocationProvider implements java.lang.Runnable
{
	public void enableMagnetic(boolean en)
	{
		if (providerEx != null)
			providerEx.enableMagnetic(en);
	}

	/**
	 * providerEx stays null unless the chosen platform provider also implements the extended
	 * interface, so enableMagnetic does nothing in that case.
	 */
	private void requestSetProviderEx()
	{
		if (provider == null)
			return;

		if (provider instanceof onyx.microedition.location.ILocationProviderEx)
		{
			providerEx = (onyx.microedition.location.ILocationProviderEx) provider;
		}
	}
	
	@Override
	protected int getStateImpl()
	{
		javax.microedition.location.LocationProvider prov = provider;
		// Without a platform provider, the fixed code 3 is returned instead of mState.
		if (prov == null)
			return 3;
		// The platform's own state is trusted only after providerStateChanged has been called
		// once; until then the internally tracked mState is reported.
		return hasStateInfo ? prov.getState() : mState;
	}

	public ILocation getLastKnownLocation() throws Exception
	{
		ILocation location = null;
		if (provider != null)
		{
			Location l = provider.getLastKnownLocation();
			if (l != null && l.isValid())
			{
				location = getLocation(l);
			}
		}
		return location;
	}

	public boolean hasOrientation()
	{
		boolean flag = false;
		try
		{
			// A missing or unreadable property is treated as false.
			flag = PropertyManagerMe.getInstance().getPropertyBool("use orientation");
		}
		catch (Exception e)
		{
		}
		return flag;
	}

	public boolean isActive()
	{
		return mListener != null;
	}

	protected void startImpl(int mode) throws Exception
	{
		mValidCounter = 0;
		if (provider == null)
		{
			Orientation o = null;
			int compassId = PropertyManagerMe.getInstance().getPropertyInt("direction pointer");
			// The orientation is built as non-magnetic when compass selection 4 is active or the
			// compass property is nonzero; mHasOrientation copies this flag later.
			if (4 == compassId || PropertyManagerMe.getInstance().getPropertyInt("compass") != 0)
				o = new Orientation(0, false, 0, 0.0f);
			else
				o = new Orientation(0, true, 0, 0.0f);
			Criteria criteria = new Criteria();
			mListener = new LocationListener()
			{
				public void locationUpdated(javax.microedition.location.LocationProvider provider, final Location location)
				{
					// If the shared instance is gone, the listener detaches itself and clears the
					// same fields that stopImpl clears.
					if (This == null)
					{
						if (LocationProviderInternal.this.provider != null)
						{
							LocationProviderInternal.this.provider.setLocationListener(null, 0, 0, 0);
							mState = OUT_OF_SERVICE;
							LocationProviderInternal.this.mListener = null;
							LocationProviderInternal.this.provider = null;
							LocationProviderInternal.this.providerEx = null;
						}
					}
					else
					{
						colorSwitch();
						try
						{
							// Feeds the platform compass azimuth to the geomagnetic compass on
							// each update; any failure is ignored.
							if (Compass.hasGeomagnetic())
								Compass.setGeomagnetic(Orientation.getOrientation().getCompassAzimuth());
						}
						catch (Exception e)
						{
						}

						if (location != null)
						{
							QualifiedCoordinates _qc = null;
							try
							{
								_qc = location.getQualifiedCoordinates();
							}
							catch (Exception e)
							{
							}

							if ((_qc != null && location.isValid()))
							{
								mValidCounter = 0;
								mState = (location.getLocationMethod() == Location.MTE_TYPE_NETWORKBASED) ? NET_AVAILABLE : AVAILABLE;
								// The notifier's constructor runs getLocation here on the callback
								// thread; NMEA parsing and the notification run later on the
								// executor.
								Executor.exec(new LocationNotifier(location), EXE_ID);
							}
							else
							{
								// Invalid fixes at counter 0 and 1 are only counted; the third
								// consecutive one resets the counter, sets TEMPORARILY_UNAVAILABLE
								// and schedules run(), which notifies a null location.
								if (mValidCounter < 2)
								{
									mValidCounter++;
									try
									{
										Thread.sleep(10);
									}
									catch (Exception e)
									{
									}
								}
								else
								{
									if (This != null)
									{
										mValidCounter = 0;
										mState = TEMPORARILY_UNAVAILABLE;
										Executor.exec((LocationProviderInternal) This, EXE_ID);
									}
								}
							}
						}
						else
						{
							// Here provider is the callback's parameter, not the field.
							if (provider == null)
							{
								LocationProvider.This.notifyLocationListeners((LocationProvider) null);
							}
							else
							{
								if (This != null)
									LocationProvider.This.notifyLocationListeners((LocationProvider.This));
							}
						}
					}
				}

				public void providerStateChanged(javax.microedition.location.LocationProvider provider, final int newState)
				{
					// Only the flag is recorded; listeners then get a null-location notification
					// via run().
					hasStateInfo = true;
					Executor.exec((LocationProviderInternal) This, EXE_ID);
				}
			};

			if (hasCourseInfo)
			{
				// A particular IMEI system property clears hasCourseInfo, so this criteria attempt
				// is skipped.
				criteria.setCostAllowed(PropertyManagerMe.getInstance().getPropertyBool("agps"));
				criteria.setSpeedAndCourseRequired(true);
				criteria.setAltitudeRequired(true);
				if (PhoneInfo.getPhone().IsFlagSet(2))
					criteria.setPreferredPowerConsumption(Criteria.POWER_USAGE_HIGH);

				provider = javax.microedition.location.LocationProvider.getInstance(criteria);
				requestSetProviderEx();
			}
			
			if (provider == null)
			{
				// Fallback with default criteria; course is then reported as -1 by getLocation.
				provider = javax.microedition.location.LocationProvider.getInstance(null);
				requestSetProviderEx();
				hasCourseInfo = false;
			}
			if (provider == null)
				throw new Exception("No LocationProvider found!");
			// Requests updates every second; -1 leaves the timeout and maximum age at the provider
			// defaults.
			provider.setLocationListener(mListener, 1, -1, -1);
			mState = TEMPORARILY_UNAVAILABLE;
			mHasOrientation = (o == null) ? false : o.isOrientationMagnetic();
		}
		else
		{
			// A restart reuses the listener already registered; only OUT_OF_SERVICE is lifted to
			// TEMPORARILY_UNAVAILABLE.
			provider.setLocationListener(mListener, 1, -1, -1);
			if (mState == OUT_OF_SERVICE)
				mState = TEMPORARILY_UNAVAILABLE;
		}
	}

	public void run()
	{
		LocationProvider.This.notifyLocationListeners((ILocation) null);
	}

	public void reset()
	{
		if (mListeners != null && provider != null)
		{
			synchronized (mListeners)
			{
				// Platform reset is skipped on phones with flag 4 set.
				if (!PhoneInfo.getPhone().IsFlagSet(4))
					provider.reset();
			}
		}
	}

	protected void stopImpl()
	{
		synchronized (mListeners)
		{
			if (provider != null)
			{
				// reset runs before the listener is detached; the lock on mListeners is
				// re-entrant, so the nested synchronized block in reset does not block.
				reset();
				provider.setLocationListener(null, 0, 0, 0);
				mState = OUT_OF_SERVICE;
				mListener = null;
				provider = null;
				providerEx = null;
				// Listeners receive a null location so they see that the fix is gone.
				LocationProvider.This.notifyLocationListeners((ILocation) null);
				Application.gc();
			}
		}
	}

	/**
	 * Upper bounds on the accuracy value for quality levels 4 down to 1; getQualityLevel tests
	 * them in that order.
	 */
	public static final int GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_4 = 50;
	public static final int GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_3 = 150;
	public static final int GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_2 = 300;
	public static final int GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_1 = 1500;

	/**
	 * MIME type passed to getExtraInfo to get the raw NMEA sentences of a fix.
	 */
	private static final String NMEA = "application/X-jsr179-location-nmea";
	private javax.microedition.location.LocationProvider provider;
	private onyx.microedition.location.ILocationProviderEx providerEx;

	private LocationListener mListener;
	public static boolean needOrientation;

	private boolean mHasOrientation;

	private ProtocolHandler nmeaSentence = new ProtocolHandler();

	/**
	 * Copies the snapshot's coordinate into the NMEA sentence and returns the sentence as the new
	 * location. Course is overridden only for values in (0, 360], and speed and precision only
	 * when positive. For example, a course of 0 or NaN keeps the sentence's own course.
	 */
	private ILocation transferLocation(ILocation location, SentenceBase sentence)
	{
		sentence.setLocation(location.getLocation());
		float course = location.getCourse();
		float speed = location.getSpeed();

		float precision = location.getPrecision();

		if (!Float.isNaN(course) && course > 0 && course <= 360)
		{
			sentence.setCourse(course);
		}
		if (!Float.isNaN(speed) && speed > 0)
			sentence.setSpeed(speed);

		if (!Float.isNaN(precision) && precision > 0)
			sentence.setPrecision(precision);
		return sentence;
	}

	private boolean hasStateInfo;
	private boolean hasCourseInfo = System.getProperty("com.sonyericsson.imei") == null;
	private int mState = OUT_OF_SERVICE;
	/**
	 * Last good location; it is resent while fixes are invalid, until the invalid-run limit clears
	 * it.
	 */
	private ILocation mLastLocation;
	public int mValidCounter;

	/**
	 * Counts consecutive notifier runs without a usable location.
	 */
	private int mValidlyCounter;

	private class LocationNotifier implements java.lang.Runnable
	{
		private ILocation loc = null;
		private String extraInfo = null;

		public LocationNotifier(Location location)
		{
			if (location != null)
			{
				loc = getLocation(location);
				// Non-network fixes with quality -1 are dropped; getQualityLevel returns -1
				// whenever mState is not AVAILABLE at that moment.
				if (loc == null || (loc.getQualityLevel() == -1 && location.getLocationMethod() != Location.MTE_TYPE_NETWORKBASED))
				{
					loc = null;
				}
				else
				{
					extraInfo = location.getExtraInfo(NMEA);
				}
			}
		}

		public void run()
		{
			if (loc != null)
			{
				try
				{
					// Extra info longer than 10 characters is split at each '$' into sentences for
					// the parser; a null parse result leaves loc unchanged.
					if (extraInfo != null && extraInfo.length() > 10)
					{
						Log.logNmeaInfo(extraInfo);
						StringTokenizer st = new StringTokenizer(extraInfo, "$");
						String[] sarr = new String[st.countTokens()];
						int i = 0;
						while (st.hasMoreTokens())
							sarr[i++] = st.nextToken();
						SentenceBase sentence = nmeaSentence.readSentence(sarr);
						if (loc != null && sentence != null)
							loc = transferLocation(loc, sentence);
					}
				}
				catch (Exception ex)
				{
					Log.logErrorNoUi("ERROR:", ex);
					// A parse failure discards the whole fix, which then counts as invalid data.
					loc = null;
				}

				if (Log.isNmeaLog())
					Log.logNmeaInfo(DateHelper.date2string(new Date()) + " LOC: " + loc);

				// A fix without NMEA data is written into the previous SentenceBase, so
				// sentence-only fields from the last fix are kept.
				if (loc != null && !(loc instanceof SentenceBase) && (mLastLocation instanceof SentenceBase))
					loc = transferLocation(loc, (SentenceBase) mLastLocation);
			}

			if (loc != null)
			{
				mValidlyCounter = 0;
				mLastLocation = loc;
				Compass.evalCompass(loc);
				This.adjustAltitude(loc); 
				This.notifyLocationListeners(loc);
			}
			else
			{
				// invalid data
				++mValidlyCounter;
				// For example, ten invalid runs in a row still resend the last location; the
				// eleventh clears it and sends null.
				if (mValidlyCounter > 10)
				{
					mValidlyCounter = 0;
					mLastLocation = null;
				}

				This.notifyLocationListeners(mLastLocation);
			}
		}
	}

	private ILocation getLocation(Location location)
	{
		QualifiedCoordinates _qc = location.getQualifiedCoordinates();
		double latitude = _qc.getLatitude();
		double longitude = _qc.getLongitude();

		// Fixes within 0.1 degrees of zero on both axes are rejected. For example, latitude 0.05
		// with longitude 0.05 returns null, which the notifier treats as invalid data.
		if ((latitude < 0.1 && latitude > -0.1) && (longitude < 0.1 && longitude > -0.1))
		{
			return null;
		}

		final int satellites;
		final Coordinate coord;
		final float course;
		final float speed;
		final float accuracy;
		final int locationMethod;

		// A missing or non-numeric satellite count becomes -1, which selects the accuracy-only
		// quality rules.
		String value = location.getExtraInfo("satellites");
		int sat = -1;
		if (value != null)
		{
			try
			{
				sat = Integer.parseInt(value);
			}
			catch (Exception e)
			{
			}
		}
		satellites = sat;

		Coordinate _h;

		// The first call, and a call that receives the same QualifiedCoordinates object as last
		// time, go through clone(); a new object is wrapped directly.
		if (mNewQc != _qc && mNewQc != null)
			_h = new CoordinateInternal(_qc);
		else
			_h = new CoordinateInternal(_qc).clone();

		coord = new Coordinate(_h);

		if (hasCourseInfo)
			course = location.getCourse();
		else
			course = -1;

		speed = location.getSpeed();

		float horizontalAccuracy = _qc.getHorizontalAccuracy();
		float verticalAccuracy = _qc.getVerticalAccuracy();

		if (Float.isNaN(horizontalAccuracy))
			horizontalAccuracy = 0;

		if (Float.isNaN(verticalAccuracy))
			verticalAccuracy = 0;

		// Accuracy is the larger of the two, with NaN counted as 0. For example, horizontal NaN
		// and vertical 40 give 40.
		accuracy = horizontalAccuracy > verticalAccuracy ? horizontalAccuracy : verticalAccuracy;

		mNewQc = _qc;
		locationMethod = location.getLocationMethod();

		return new ILocation()
		{
			public float getPrecision()
			{
				return accuracy;
			}

			public Coordinate getLocation()
			{
				return coord;
			}

			public boolean isComplete()
			{
				return true;
			}

			public boolean hasLocation()
			{
				return true;
			}

			public float getCourse()
			{
				return course;
			}

			public float getSpeed()
			{
				return speed;
			}

			// Reads mState live rather than at snapshot time. Example: accuracy 120 with 4
			// satellites fails level 4 (120 ≥ 50), then passes level 3 (120 < 150, 4 > 3) and
			// returns 3.
			public int getQualityLevel()
			{
				boolean hasDerivedPrecision = accuracy > 0;
				if (satellites != -1)
				{
					if (mState == AVAILABLE)
					{
						if (hasDerivedPrecision && accuracy < GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_4 && satellites > 4)
							return 4;

						if (hasDerivedPrecision && accuracy < GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_3 && satellites > 3)
							return 3;

						if (hasDerivedPrecision && accuracy < GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_2 && satellites > 2)
							return 2;

						// Because && binds tighter than ||, three or more satellites give level 1
						// even when no accuracy is known.
						if (hasDerivedPrecision && accuracy < GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_1 || satellites > 2)
							return 1;

						return 0;
					}
				}
				else
				{
					if (mState == AVAILABLE)
					{
						if (hasDerivedPrecision && accuracy < GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_4)
							return 4;

						if (hasDerivedPrecision && accuracy < GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_3)
							return 3;

						if (hasDerivedPrecision && accuracy < GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_2)
							return 2;

						if (hasDerivedPrecision && accuracy < GPS_ACCURACY_THRESHOLD_QUALITY_LEVEL_1)
							return 1;

						return 0;
					}
				}
				// Returned for any state other than AVAILABLE, including NET_AVAILABLE.
				return -1;
			}

			public int getSatelliteCount()
			{
				return satellites;
			}
			
			public int getLocationMethod()
			{
				return locationMethod;
			}

			public String toString()
			{
				return "" + coord + " accuracy: " + accuracy + " course: " + course + " speed: " + speed + " satellites: " + satellites + " state: "
						+ mState;
			}
		};
	}

	/**
	 * The coordinates object from the previous getLocation call, used only for the identity check
	 * that chooses between clone and direct wrapping.
	 */
	private QualifiedCoordinates mNewQc;
}
