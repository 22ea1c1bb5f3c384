/*
 * Maps Android location services onto this package's provider model. A single LocationListener
 * receives fixes from the GPS provider, and also from the network provider when the criteria allow
 * cost. GNSS status callbacks feed onGpsStatusChanged, which sets the listener's mState and sends
 * null or last-known locations as availability changes. Orientation sensor events update the
 * shared Orientation and can prompt a null update. Registration with LocationManager is queued on
 * Display's serial queue, so setLocationListener returns before listening starts.
 */
package javax.microedition.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.location.ILocationProviderEx;

import fendelor.location.Compass;

public class LocationProvider extends GnssStatus.Callback implements SensorEventListener, ILocationProviderEx, GpsStatus.Listener {

	/**
	 * State codes stored in LocationListener.mState and LocationService.mState; NET_AVAILABLE
	 * marks a network-only fix.
	 */
	public static final int AVAILABLE = 1;
	public static final int OUT_OF_SERVICE = 3;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int NET_AVAILABLE = 4;

	LocationListener mListener;
	
	SensorManager mCompassManager;
	LocationManager mLocManager;
	Orientation mOrientation;
	String mName;
	/**
	 * Last raw fix, written by the listener on each fix and by getLastKnownLocation, and cleared
	 * when the provider goes out of service.
	 */
	android.location.Location mLastLocation;
	float mLastSpeed;
	int mLastAzimuth;
	Criteria mCriteria;
	GnssStatus mGnssStatus;
	
	public LocationProvider(Criteria criteria) {
		// The fields are still null while the constructor runs, so both defaults are always
		// applied: the system LocationManager and the GPS provider name.
		if (mLocManager == null) {
			mLocManager = (LocationManager) MIDlet.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
				
		this.mCriteria = criteria!=null?criteria:new Criteria();
		if (mName==null) {
			mName=LocationManager.GPS_PROVIDER;
		}

		// A disabled GPS only produces a long toast asking the user to turn it on in system
		// settings, and construction still completes. The toast is posted through runOnUiThread
		// because Android toasts need a looper thread.
		if (!mLocManager.isProviderEnabled(this.mName)) {
			((MIDlet)MIDlet.mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(MIDlet.mContext, "Bitte in den Systemeinstellungen \n das GPS aktivieren!", Toast.LENGTH_LONG).show();					
				}
			});
		}
		
		mOrientation = Orientation.getOrientation();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	// Android delivers satellite status only as GnssStatus; it is handed on as the GpsStatus events.
	@Override
	public void onStarted() {
		onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
	}

	@Override
	public void onStopped() {
		onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
	}

	@Override
	public void onFirstFix(int ttffMillis) {
		onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
	}

	@Override
	public void onSatelliteStatusChanged(GnssStatus status) {
		// The status is stored before dispatch so the satellite branch reads the newest one.
		mGnssStatus = status;
		onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		
		// Status events are dropped until a listener is set.
		if (mListener == null) return;
		
		switch(event) {
		case GpsStatus.GPS_EVENT_STARTED:
			mListener.mState=TEMPORARILY_UNAVAILABLE;
			mListener.locationUpdated(this, null);
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			mListener.mState=OUT_OF_SERVICE;
			mListener.locationUpdated(this, null);
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			mListener.mState=AVAILABLE;
			Location l=getLastKnownLocation();
			mListener.locationUpdated(this, l);
			break;			
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// Counting applies only when the provider supplies no satellite extras of its own, and
			// it counts only satellites used in the fix.
			if (mListener.mProviderExtras == null) {
				if (mGnssStatus != null) {
					int satellites = 0;
					for (int i = 0; i < mGnssStatus.getSatelliteCount(); i++) {
						if (mGnssStatus.usedInFix(i)) satellites++;
					}
					if (mListener.mCountedExtras == null) { 
						mListener.mCountedExtras = new Bundle ();						 
					}
					mListener.mCountedExtras.putInt (mListener.SAT, satellites); 
					// Zero used satellites demote AVAILABLE to TEMPORARILY_UNAVAILABLE with a null
					// update, and a nonzero count promotes back and sends the last known location.
					// The two tests run in sequence but cannot both fire for one count.
					if (mListener.mState == AVAILABLE && satellites == 0) {
						mListener.mState = TEMPORARILY_UNAVAILABLE;
						mListener.locationUpdated(this, null);
					}
					if (mListener.mState == TEMPORARILY_UNAVAILABLE && satellites != 0) {
						mListener.mState = AVAILABLE;
						l=getLastKnownLocation();
						mListener.locationUpdated(this, l);
					}
				}
			}
			break;
		default:
			break;	
		}	
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.values != null) {
			int azimuth = (int) event.values[0];

			if (mListener != null ) {
				// Orientation and a notification change only when Compass.minAngle of the stored
				// and the new azimuth is positive.
				int offset = Compass.minAngle((int)mOrientation.mAzimuth,azimuth);
				if (offset > 0) {
					mOrientation.mAzimuth = azimuth;
					mOrientation.mPitch = event.values[1];
					mOrientation.mRoll = event.values[2];
					// Nicht auslösen, wenn wir in Fahrt sind.
					if(mListener.mState != AVAILABLE || mLastLocation == null || mLastLocation.getSpeed()<1) {
						mListener.locationUpdated(null,null);
					}
				}
			}
			// Recorded whether or not a listener is attached.
			mLastAzimuth=azimuth;
		}
	}

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		// Each call builds a fresh provider; nothing is cached or shared.
		return new LocationProvider(criteria);
	}
	
	public int getState() {
		// With no listener the provider reports OUT_OF_SERVICE.
		return  (this.mListener != null ? this.mListener.mState : OUT_OF_SERVICE);
	}

	public Location getLocation(int timeout) throws LocationException, InterruptedException {
		// Returns the cached or network-fallback fix at once, which may be null.
		return getLastKnownLocation();
	}

	public void setLocationListener(LocationListener locationlistener, final int interval, int timeout,	int maxAge) {
		
		// remove is true only when clearing an existing listener, and a null listener with none
		// set leaves the queued task doing nothing. remove and previous are captured now because
		// the task runs later on Display's serial queue.
		final boolean remove = locationlistener == null && this.mListener != null;
		final LocationListener previous = this.mListener;
		
		if (locationlistener != null) {
			this.mListener = locationlistener;
			this.mListener.mLp=this;
		}
		
		// The minimum update time in ms is interval × 500, so interval 2 gives 1000.
		final long d= interval*500;
		final LocationProvider provider = this;
		Display.This.callSerially(new Runnable() {
			@Override
			public void run() {
				if (remove) {
					if (LocationProvider.this.mLocManager != null) {
						LocationProvider.this.mLocManager.removeUpdates(LocationProvider.this.mListener);
						LocationProvider.this.mLocManager.unregisterGnssStatusCallback(provider);
					}
					enableMagnetic(false);
					LocationProvider.this.mListener = null;
				} else if (LocationProvider.this.mListener != null) {							
					// A replaced listener is unregistered first, and the current one is removed
					// before requesting again, so it holds only the requests made by this call.
					if (previous != null && previous != LocationProvider.this.mListener) {
						LocationProvider.this.mLocManager.removeUpdates(previous);
					}
					LocationProvider.this.mLocManager.removeUpdates(LocationProvider.this.mListener);
					LocationProvider.this.mLocManager.requestLocationUpdates(mName, d, 0, LocationProvider.this.mListener);
					// Network updates are added only when the criteria allow cost and the network
					// provider is enabled.
					if (mCriteria.isAllowedToCost() && LocationProvider.this.mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						LocationProvider.this.mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, d, 0, LocationProvider.this.mListener);
					}		
					LocationProvider.this.mLocManager.registerGnssStatusCallback(provider);
				}
			}
		});
	}

	@Override
	public void enableMagnetic(boolean enabled) {
		
		// Exceptions, including those from a null mListener, are ignored, so enabling or disabling
		// never fails for the caller.
		try {
			
		if(enabled) {
			// Registers only when Orientation needs magnetic data and either it is not yet marked
			// magnetic or no SensorManager exists yet. The registered object is mListener.mLp,
			// which setLocationListener sets to this provider.
			if(Orientation.mNeedMagnetic && (!Orientation.mIsMagnetic || mCompassManager==null)){
				if (mCompassManager == null) mCompassManager = (SensorManager) MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
				if(mCompassManager != null && mListener.mLp != null) {
					mCompassManager.registerListener(mListener.mLp, mCompassManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);		
					Orientation.mIsMagnetic = true;
				}
			}
		}
		else {
			if(mCompassManager != null && mListener.mLp != null) {
				mCompassManager.unregisterListener(this.mListener.mLp);	
			}
			Orientation.mIsMagnetic = false;
		}
		
		} catch (Exception e)
		{
			// do nothing
		}
	}
	
	 
	public void reset() {}
	
	public Location getLastKnownLocation() {
		// Re-reads the GPS provider's last fix on each call and overwrites mLastLocation; with no
		// GPS fix, null is returned and the network is not tried.
		mLastLocation = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location loc = null;
		if (this.mLastLocation != null) {
			
			loc = new Location(mLastLocation, getState()==AVAILABLE);
			
			// A GPS fix older than 600000 ms (10 minutes), or judged invalid by Location, falls
			// back to the network's last fix when allowed. If the network has none, mLastLocation
			// becomes null while the stale GPS-based loc is still returned.
			if (System.currentTimeMillis()-mLastLocation.getTime()>10*60*1000 || !loc.isValid()) {
				if (mCriteria.isAllowedToCost() &&  mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					mLastLocation=mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(mLastLocation != null) {
						loc=new Location(mLastLocation, true);
						// network-based location method
						loc.setLocationMethod(Location.MTE_TYPE_NETWORKBASED);
					}	
				}
			}
		}
		return loc;
	}

}
