/*
 * Builds and owns a fixed pool of fifteen statistic values (altitude, time, distance, calories,
 * speed, pace), each created with a key equal to its position in the pool. While started, location
 * updates come in through the inner GPSListener, are filtered by quality, passed to every value,
 * and then every registered listener is notified. Enabled flags are kept in three places that must
 * agree: each value's own state, the mStaticValuesEnabled array and mEnabledCounter, with the
 * property store holding the saved choice per value name. initTrack switches the target and total
 * distance values on or off depending on whether a track is opened, and resets all values when the
 * opened track changes while stopped.
 */
package fendelor.statistic;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.apps.common.ITrack;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.statistic.gui.StatisticGeneralSettings;
import fendelor.statistic.helper.IMovementType;
import fendelor.statistic.helper.MovementType;
import fendelor.statistic.values.StatisticValueAltitude;
import fendelor.statistic.values.StatisticValueAltitudeGain;
import fendelor.statistic.values.StatisticValueAltitudeLoss;
import fendelor.statistic.values.StatisticValueAltitudeMax;
import fendelor.statistic.values.StatisticValueAltitudeMin;
import fendelor.statistic.values.StatisticValueCalories;
import fendelor.statistic.values.StatisticValueDistanceStart;
import fendelor.statistic.values.StatisticValueDistanceTarget;
import fendelor.statistic.values.StatisticValueDistanceTotal;
import fendelor.statistic.values.StatisticValuePace;
import fendelor.statistic.values.StatisticValuePaceAverage;
import fendelor.statistic.values.StatisticValueSpeed;
import fendelor.statistic.values.StatisticValueSpeedAverage;
import fendelor.statistic.values.StatisticValueSpeedMax;
import fendelor.statistic.values.StatisticValueTime;
import fendelor.track.Track;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.VectorNS;

public class StatisticProvider implements IStatisticProvider, IStatisticManager {
	/**
	 * Criterion values accepted by getStatistcValues and getStatistiValuesName; any other value
	 * makes them return null.
	 */
	public static final int             ALL                       = 2;
	public static final int             ENABLED                   = 1;
	private static final int            STATISTICVALUES           = 15;
	private static final int            SUSPEND_AFTER_RESET       = 2;
	private static final int            SUSPEND_UPDATE            = 4;
	private static volatile StatisticProvider mMe                 = null;
	private static StatisticProvider    mBuilding                 = null;
	private boolean                     mQuality;
	private boolean                     mStarted;
	private ILocationListener           mGPSListener              = null;
	private IMovementType               mMovementType             = null;
	private VectorNS                    mListenerPool             = null;
	private VectorNS                    mStatisticValuePool       = null;
	private String[]                    mStatisticValuesName      = null;
	private boolean[]                   mStaticValuesEnabled      = null;
	private boolean                     mHasNewValue              = false;
	private int                         mEnabledCounter           = 0;
	private int                         mLastIndex                = 0;
	private int                         mSuspendCounter           = 0;
	/**
	 * Hash of the track seen by the last initTrack call while stopped; 0 means no track was open.
	 */
	private int                         mTrackHash                = 0;
	private ITrack                mCurrentTrack   = null;
	private IApplication          mMainApplication              = null;
	public StatisticValueDistanceStart  mStatisticValueDistanceStart;

	private StatisticProvider() {
		// mBuilding is assigned before the pool is built, so getInstance called from within this
		// construction on the same thread returns this instance.
		mBuilding = this;
		StatisticGeneralSettings.getInstance().initProperties();
		mGPSListener = new GPSListener();
		mListenerPool = new VectorNS(10);
		mStatisticValuePool = new VectorNS(StatisticProvider.STATISTICVALUES);
		mStatisticValuePool.addElement(new StatisticValueAltitude(mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueTime(mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueAltitudeMax(
				mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueAltitudeMin(
				mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueAltitudeGain(
				mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueAltitudeLoss(
				mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueDistanceTarget(
				mLastIndex));
		mLastIndex++;
		mStatisticValueDistanceStart = new StatisticValueDistanceStart(
				mLastIndex);
		mStatisticValuePool.addElement(mStatisticValueDistanceStart);
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueDistanceTotal(
				mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueCalories(mLastIndex,
				true, 80, 26, 180));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueSpeed(mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueSpeedAverage(
				mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValueSpeedMax(mLastIndex));
		mLastIndex++;
		mStatisticValuePool.addElement(new StatisticValuePace(mLastIndex));
		mLastIndex++;
		mStatisticValuePool
				.addElement(new StatisticValuePaceAverage(mLastIndex));
		mLastIndex++;
		// The counter starts at the pool size (15) and is only changed afterwards by enable and
		// disable calls that report a change.
		mEnabledCounter = mStatisticValuePool.size();
		mStaticValuesEnabled = new boolean[mStatisticValuePool.size()];
		String p = null;
		// For each value the stored property decides its state: "true" enables it, any other
		// stored text disables it, and a missing property is created from the value's current
		// state.
		for (int i = 0; i < mStatisticValuePool.size(); i++) {
			AStatisticValue value = (AStatisticValue) mStatisticValuePool
					.elementAt(i);
			if (value != null) {
				try {
					p = PropertyManagerMe.getInstance().getProperty(
							value.getName());
				}
				catch (Exception _e) {
					Log.logErrorNoUi("Statistic6: " + _e.getMessage());
				}
				if (p != null) {
					try {
						if (p.equals("true")) {
							enableStatisticValue(i);
						}
						else {
							disableStatisticValue(i);
						}
					}
					catch (Exception _e) {
						Log.logErrorNoUi("Statistic7: " + _e.getMessage());
					}
				}
				else {
					try {
						PropertyManagerMe.getInstance().setProperty(
								value.getName(), String.valueOf(value.isEnabled()),
								false);
					}
					catch (Exception _e) {
						Log.logErrorNoUi("Statistic8: " + _e.getMessage());
					}
				}
				mStaticValuesEnabled[i] = value.isEnabled();
			}
			p = null;
		}
		// The movement type is added before any other listener, so it is notified first on each
		// update unless removed.
		mMovementType = new MovementType();
		addListener((IStatisticListener) mMovementType);
    // Runs last because it enables, disables and resets values by key, which needs the pool and
    // the enabled array to be complete.
    initTrack();
	}

	public static void initStatic() {
	}

	public AStatisticValue getStatistcValue(int _key) {
		// After construction mLastIndex is 15, so keys 0 to 14 map to pool positions and key 15 or
		// more gives null.
		if (_key < mLastIndex) {
			return (AStatisticValue) mStatisticValuePool.elementAt(_key);
		}
		return null;
	}

	public Object[] getStatistcValues(int _criterion) {
		Object[] elements = null;
		if (mStatisticValuePool.isEmpty() == false) {
			if (_criterion == StatisticProvider.ALL) {
				elements = mStatisticValuePool.getAllElements();
			}
			else if (_criterion == StatisticProvider.ENABLED) {
				int u = 0;
				// The array length comes from mEnabledCounter, so it is only filled exactly when
				// the counter matches the number of values whose isEnabled is true.
				elements = new Object[mEnabledCounter];
				for (int i = 0; i < mStatisticValuePool.size(); i++) {
					if (((AStatisticValue) mStatisticValuePool.elementAt(i))
							.isEnabled()) {
						elements[u++] = mStatisticValuePool.elementAt(i);
					}
				}
			}
		}
		return elements;
	}

	public String[] getStatistiValuesName(int _criterion) {
		String[] elements = null;
		if (mStatisticValuePool.isEmpty() == false) {
			// Names are collected once and cached; later calls reuse them.
			if (mStatisticValuesName == null) {
				mStatisticValuesName = new String[mStatisticValuePool.elementCount];
				for (int i = 0; i < mStatisticValuePool.elementCount; i++) {
					mStatisticValuesName[i] = ((AStatisticValue) mStatisticValuePool
							.elementAt(i)).getName();
				}
			}
			if (_criterion == StatisticProvider.ALL) {
				// The cached array itself is returned, not a copy.
				elements = mStatisticValuesName;
			}
			else if (_criterion == StatisticProvider.ENABLED) {
				int u = 0;
				elements = new String[mEnabledCounter];
				for (int i = 0; i < mStatisticValuePool.size(); i++) {
					if (((AStatisticValue) mStatisticValuePool.elementAt(i))
							.isEnabled()) {
						elements[u++] = mStatisticValuesName[i];
					}
				}
			}
		}
		return elements;
	}

	public boolean[] getStatisticValuesEnabled() {
		// The internal array is returned, so callers see later enable and disable changes.
		return mStaticValuesEnabled;
	}

	public static IStatisticProvider getInstance() {
		// Double-checked locking on the volatile mMe: the unlocked check skips the lock once the
		// instance exists.
		if (mMe == null) {
			synchronized (StatisticProvider.class) {
				if (mMe == null) {
					// A call made while the constructor is running returns the instance being built.
					if (mBuilding != null) {
						return mBuilding;
					}
					mMe = new StatisticProvider();
					// Cleared only after the constructor returns, so calls made during
					// construction kept getting the instance under construction.
					mBuilding = null;
				}
			}
		}
		return StatisticProvider.mMe;
	}

	public boolean start() {
		mSuspendCounter = 0;
		try {
			LocationProvider.getInstance().addLocationListener(mGPSListener);
			mStarted = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		mStarted = true;
    // Returns true only when the distance from start already holds a value above 0, for example
    // after a resume with 1.5 stored; a freshly reset value gives false.
    return (mStatisticValueDistanceStart != null && mStatisticValueDistanceStart.getFloatValue()>0 ? true:false);
	}

	public void stop() {
		try {
			LocationProvider.getInstance().removeLocationListener(mGPSListener);
			// mStarted is cleared only when removing the listener succeeds.
			mStarted = false;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addListener(IStatisticListener _listener) {
		// A listener already in the pool is not added twice, so it is notified once per update.
		if (mListenerPool.contains(_listener) == false) {
			mListenerPool.addElement(_listener);
		}
	}

	public void removeListener(IStatisticListener _listener) {
		mListenerPool.removeElement(_listener);
	}

	public void enableStatisticValue(int _key) {
		enableStatisticValue(_key, true, false);
	}

	public void enableStatisticValue(int _key, boolean set_property,
			boolean only_is_property_equals) {
		try {
			AStatisticValue value = (AStatisticValue) mStatisticValuePool
					.elementAt(_key);
			// With this flag set the value is enabled only if its stored property is "true"; a
			// missing property or "false" leaves it unchanged.
			if (only_is_property_equals == true) {
				String p = null;
				p = PropertyManagerMe.getInstance().getProperty(value.getName());
				if (p == null || p.equals("false") == true) { return; }
			}
			// Array, counter and property change only when enable reports true; the counter is
			// capped at the pool size and the property is written only when the counter moved.
			if (value.enable(true) == true) {
				mStaticValuesEnabled[_key] = true;
				if (mEnabledCounter < mStatisticValuePool.size()) {
					mEnabledCounter++;
					if (set_property == true) {
						PropertyManagerMe.getInstance().setProperty(
								value.getName(), "true");
					}
				}
			}
		}
		catch (Exception _e) {
			Log.logErrorNoUi("Statistic1: " + _e.getMessage());
		}
	}

	public void disableStatisticValue(int _key) {
		disableStatisticValue(_key, true, false);
	}

	public void disableStatisticValue(int _key, boolean set_property,
			boolean only_is_property_equals) {
		try {
			AStatisticValue value = (AStatisticValue) mStatisticValuePool
					.elementAt(_key);
			// With this flag set the value is disabled only if its stored property is "false"; a
			// missing property or "true" leaves it unchanged.
			if (only_is_property_equals == true) {
				String p = null;
				p = PropertyManagerMe.getInstance().getProperty(value.getName());
				if (p == null || p.equals("true") == true) { return; }
			}
			if (value.enable(false) == true) {
				mStaticValuesEnabled[_key] = false;
				// The counter never drops below 0, and the property is written only when it was
				// decremented.
				if (mEnabledCounter > 0) {
					mEnabledCounter--;
					if (set_property == true) {
						PropertyManagerMe.getInstance().setProperty(
								value.getName(), "false");
					}
				}
			}
		}
		catch (Exception _e) {
			Log.logErrorNoUi("Statistic2: " + _e.getMessage());
		}
	}

	public boolean isQuality() {
		return mQuality;
	}

	public void receivedGPSUpdate(ILocation _location) {
		// a null location is accepted so that values can be refreshed after a reset
		mQuality = ((_location == null || _location.getQualityLevel() > 1) ? true
				: false);
		// Quality must be above 1, so level 2 is passed on and level 1 is dropped; a dropped
		// update leaves values, the new-value flag and listeners untouched.
		if (mQuality == true) {
			for (int i = 0; i < mStatisticValuePool.size(); i++) {
				((AStatisticValue) mStatisticValuePool.elementAt(i))
						.receiveLocationUpdate(_location);
			}
			// Set before notifying so listeners that call hasNewValue see true.
			mHasNewValue = true;
			notifyAllStatisticListener();
		}
	}

	public void setTrack(ITrack _track) {
		mCurrentTrack = _track;
	}

	public ITrack getTrack() {
		// When no track was set, the application's track is fetched once and cached;
		// setTrack(null) makes the next call fetch it again.
		if (mCurrentTrack == null) {
			if (mMainApplication == null) {
				mMainApplication = Application.getInstance();
			}
			mCurrentTrack = mMainApplication.getTrack();
		}
		return mCurrentTrack;
	}

	public int getNumberOfValue() {
		return StatisticProvider.STATISTICVALUES;
	}

	public IMovementType getMovementTypeInstance() {
		return mMovementType;
	}

	public void reset() {
		for (int i = 0; i < mStatisticValuePool.size(); i++) {
			((AStatisticValue) mStatisticValuePool.elementAt(i)).reset();
		}
		// Marks the reset values as new so the next hasNewValue call returns true.
		mHasNewValue = true;
		mSuspendCounter = StatisticProvider.SUSPEND_AFTER_RESET;
	}

	public void initTrack() {
    if (Application.getInstance() != null) {
      Track t = Application.getInstance().getTrack().getOpenedTrackApp();
      // With an opened track the target and total distance values are enabled only if their saved
      // property says "true"; without one both are disabled whatever is saved. Neither path writes
      // the property, so the user's saved choice survives.
      if (t != null) {
        enableStatisticValue(StatisticValueDistanceTarget.KEY, false, true);
        enableStatisticValue(StatisticValueDistanceTotal.KEY, false, true);
      }
      else {
        disableStatisticValue(StatisticValueDistanceTarget.KEY, false, false);
        disableStatisticValue(StatisticValueDistanceTotal.KEY, false, false);
      }
      // Values are only reset while stopped, so a running recording is never cleared here.
      if (mStarted == false) {
        if (t != null) {
          int h = t.hashCode();
          // Reopening the same track gives the same hash and keeps the values; a different track
          // resets them and pushes a null location, which passes the quality check, so every value
          // refreshes and listeners are notified.
          if (h != mTrackHash) {
            mTrackHash = h;
            reset();
            receivedGPSUpdate(null);
          }
        }
        else {
          reset();
          // Clearing the hash makes the next opened track count as new and reset the values again.
          mTrackHash = 0;
        }
      }
    }
	}

	public boolean hasNewValue() {
		// Reads and clears the flag: after one update, two calls return true and then false.
		boolean b = false;
		if (mHasNewValue == true) {
			mHasNewValue = false;
			b = true;
		}
		return b;
	}

	public boolean isStarted() {
		return mStarted;
	}

	private void notifyAllStatisticListener() {
		IStatisticListener l = null;
		// Listeners are notified in the order they were added.
		for (int y = 0; y < mListenerPool.size(); y++) {
			l = (IStatisticListener) mListenerPool.elementAt(y);
			l.notifyStatisticValueChange();
		}
		l = null;
	}

	public class GPSListener implements ILocationListener {
		public void locationUpdated(LocationProvider provider,
				ILocation _location) {
			// Null locations are dropped here, so a null update only comes from initTrack.
			if (_location != null) {
				((IStatisticManager) getInstance())
						.receivedGPSUpdate(_location);
			}
		}

		public int getPriority() {
			return 0;
		}
	}
}
