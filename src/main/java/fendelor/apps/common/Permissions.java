/*
 * Tracks a timed trial and a bitmask of unlocked features, both held in static state. A property
 * stores the trial time as "p" plus the milliseconds used so far, or as "c" plus the clock time at
 * which a trial ended. initPermissionTimer reads it and, when a trial applies, schedules an
 * instance of this class on a Timer whose run ends the trial. Feature checks pass while that Timer
 * exists and trial use is allowed; otherwise they pass only if the feature bit is set.
 */
package fendelor.apps.common;

import java.util.Timer;
import java.util.TimerTask;

import fendelor.gui.AlertBox;
import fendelor.util.PropertyManagerMe;

public class Permissions extends TimerTask {
	public static final int TRY_TIME = 20*60*1000;		// 20 minutes
	public static final String PROPERTY_PERMISSION_TIME = "PTIME";
	public static long mStartTime;
	public static boolean mIsPeriod;
	private static Timer mTimer;
	
	public static final String PROPERTY_VOTING_COUNT = "VOTING";
	public static final int VOTING_DISABLE = -1;
	public static final int VOTING_MAX = 150;
	
	public static final int PERMISSION_ZOOM_BIGGER_THAN_TWO	= 0x0001;
	public static final int PERMISSION_MAP_ROTATE				= 0x0002;
	public static final int PERMISSION_POI_SEARCH				= 0x0004;
	public static final int PERMISSION_MAP_LIC					= 0x0008;
	public static final int PERMISSION_MAP_3D					= 0x0010;
	private static int mPermissions;
	
	public static boolean getPERMISSION_ZOOM_BIGGER_THAN_TWO(int zoom, boolean trial_allowed) {
		// Zoom levels below 2 pass without any permission.
		if(zoom < 2)
			return true;
		if(testPermission(PERMISSION_ZOOM_BIGGER_THAN_TWO, trial_allowed))
			return true;
		
		// Reached only when the bit is missing and no trial is active, so the 5000 ms alert shows
		// just when trial use was allowed.
		if(trial_allowed)
			AlertBox.showInfo2("Version Info", 
				"Diese Funktion benötigt die ape@map Offline- bzw. Vollversion " +
				"(mehr dazu unter www.maps-app.example).",
				5000);
		return false;
	}
	
	public static boolean getPERMISSION_MAP_ROTATE(boolean trial_allowed) {
		return true;
	}
	
	public static boolean getPERMISSION_POI_SEARCH(boolean trial_allowed) {
		if(testPermission(PERMISSION_POI_SEARCH, trial_allowed))
			return true;
		
		if(trial_allowed)
			AlertBox.showInfo2("Version Info", 
					"Diese Funktion benötigt die ape@map Offline- bzw. Vollversion " +
					"(mehr dazu unter www.maps-app.example).",
					5000);
		return false;
	}
	
	public static boolean getPERMISSION_MAP_LIC(int zoom) {
		// Like the zoom check but ignores the trial, so above level 1 only the license bit counts.
		return (zoom < 2) || testPermission(PERMISSION_MAP_LIC, false);
	}
	
	public static boolean getPERMISSION_MAP_3D() {
		if(isTrialActive()) // always allow the 3D mode while the trial is active
			return true;
		
		return hasPermission(PERMISSION_MAP_3D);
	}

	public static boolean hasPermission(int permission) {
		return 0 != (mPermissions & permission);
	}
	
	public static void setPermission(int permission) {
		mPermissions |= permission;
	}
	
	public static void clearPermission(int permission) {
		mPermissions &= ~permission;
	}
	
	public static void resetPermissionTime() {
		try{
			PropertyManagerMe.getInstance().setProperty(PROPERTY_PERMISSION_TIME, "");
		}
		catch (Exception e) {
		}
	}
	
	public static void initPermissionTimer() {
		mIsPeriod = false;
		mStartTime = System.currentTimeMillis();
		try{
			String prop = PropertyManagerMe.getInstance().getProperty(PROPERTY_PERMISSION_TIME);
			if(null != prop) {
				// The trial is still running, so only the rest is scheduled: 5 minutes used gives
				// a 15-minute timer.
				if(prop.startsWith("p")) {
					long time = Long.parseLong(prop.substring(1));
					if(time < TRY_TIME) {
						mTimer = new Timer();
						mTimer.schedule(new Permissions(), TRY_TIME-time);
						mIsPeriod = true;
						return;
					}
					else {
						// The time is used up, so the end time is recorded and later starts see a
						// "c" value.
						setCurrentTimeMillis();
						return;
					}
				} else if(prop.startsWith("c")) {
					long time = Long.parseLong(prop.substring(1));
					// A finished trial is renewed once more than 10 hours (36,000,000 ms) have
					// passed since its recorded end; otherwise no timer starts.
					if((mStartTime-time) > 10*60L*60L*1000L) {
						mTimer = new Timer();
						mTimer.schedule(new Permissions(), TRY_TIME);
						mIsPeriod = true;
					}
					return;
				}
			}
			// No stored value, or one with another prefix, starts a fresh 20-minute trial.
			mTimer = new Timer();
			mTimer.schedule(new Permissions(), TRY_TIME);
			mIsPeriod = true;
		} catch (Exception e) {
		}
		// Reached only on the fresh-trial path or after an exception; it writes a "p" value only
		// if mIsPeriod was set.
		setCurrentPeriodTimeMillis();
	}
	
	private static boolean isTrialActive() {
		// The trial counts as active exactly while a Timer is held.
		return (null == mTimer)?false:true;
	}
	
	private static boolean testPermission(int flag, boolean trial_allowed) {
		if(trial_allowed && isTrialActive())
			return true;
		return hasPermission(flag);
	}
	
	public static void setCurrentTimeMillis() {
		try {
			mIsPeriod = false;
			PropertyManagerMe.getInstance().setProperty(PROPERTY_PERMISSION_TIME, "c"+System.currentTimeMillis());
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Adds the time since mStartTime to any stored "p" value and writes the sum back; it does
	 * nothing outside a trial period.
	 */
	public static void setCurrentPeriodTimeMillis() {
		try{
			if(mIsPeriod) {
				long time = System.currentTimeMillis()-mStartTime;
				String prop = PropertyManagerMe.getInstance().getProperty(PROPERTY_PERMISSION_TIME);
				if(null != prop && prop.startsWith("p")) {
					long t = Long.parseLong(prop.substring(1));
					time += t;
				}
				PropertyManagerMe.getInstance().setProperty(PROPERTY_PERMISSION_TIME, "p"+time);
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Returns true when the incremented counter is a multiple of VOTING_MAX, so a stored 149
	 * becomes 150 and returns true. A stored -1 disables counting, and a read failure starts from
	 * 0.
	 */
	public static boolean checkVoting() {
		boolean ret = false;
		int voting = 0;
		try {
			voting = PropertyManagerMe.getInstance().getPropertyInt(PROPERTY_VOTING_COUNT);
		}
		catch(Exception e) {
		}
		if(voting != VOTING_DISABLE) {
			voting++;
			if(0 == (voting%VOTING_MAX))
				ret = true;
			try {
				PropertyManagerMe.getInstance().setProperty(PROPERTY_VOTING_COUNT, String.valueOf(voting));
			} catch(Exception e) {
			}
		}
		return ret;
	}
	
	public static void disableVoting() {
		try {
			PropertyManagerMe.getInstance().setProperty(PROPERTY_VOTING_COUNT, String.valueOf(VOTING_DISABLE));
		}
		catch(Exception e) {
		}
	}

	/**
	 * Runs when the trial time expires: dropping the Timer makes isTrialActive false, and the end
	 * time is saved as a "c" value.
	 */
	public void run() {
		if(null != mTimer) { // Timer für nächste Trial-Phase wird nicht mehr benötigt
			mTimer.cancel();
			mTimer = null;
		}
		
		setCurrentTimeMillis();
	}
	
	/**
	 * Cancels any pending trial and clears all static state, including every feature bit.
	 */
	public static void initStatic() {
		if(null != mTimer) { 
			mTimer.cancel();
			mTimer = null;
		}
		mStartTime = 0;
		mIsPeriod = false;
		mPermissions = 0;
	}
}
