/*
 * Runs the same GPS handling inside an Android Service. onCreate picks the system LocationManager
 * and the GPS provider, onStart requests updates every 1000 ms and registers for GpsStatus events,
 * and onDestroy undoes both. The service tracks state and satellite extras in its own fields and
 * sends every fix or state change to locationUpdated, which is empty here. Clients in the same
 * process reach the instance through LocalBinder.
 */
package javax.microedition.location;

import android.app.Service;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Iterator;

public class LocationService extends Service implements GpsStatus.Listener, android.location.LocationListener{
	LocationManager mLocManager;
	GpsStatus mGpsStatus;
	String mName;
	android.location.Location mLastLocation;
	Bundle mProviderExtras;
	Bundle mCountedExtras;
	int mState;
	public final String SAT="satellites";
	private final IBinder mBinder = new LocalBinder();
	
    /**
     * Returns the service itself, so a bound client in the same process can call it directly.
     */
    public class LocalBinder extends Binder {
    	LocationService getService() {
            return LocationService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
	
	@Override
	public void onCreate(){
		if (mLocManager == null) {
			mLocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		}
		
		if (mName==null) {
			mName=LocationManager.GPS_PROVIDER;
		}		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {		
		// Minimum time 1000 ms and minimum distance 0, so no distance filter applies.
		mLocManager.requestLocationUpdates(mName, 1000, 0, this);
	    mLocManager.addGpsStatusListener(this);
	}
	
	@Override
	public void onDestroy() {		
		mLocManager.removeUpdates(this);
		mLocManager.removeGpsStatusListener(this);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch(event) {
		case GpsStatus.GPS_EVENT_STARTED:
			mState=LocationProvider.TEMPORARILY_UNAVAILABLE;
			locationUpdated(null);
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			mState=LocationProvider.OUT_OF_SERVICE;
			locationUpdated(null);
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			mState=LocationProvider.AVAILABLE;
			// The first fix reuses the last raw location seen, if any; the state was just set to
			// AVAILABLE, so the flag passed is true.
			Location l = mLastLocation != null ? new Location(mLastLocation, mState==LocationProvider.AVAILABLE) : null;
			locationUpdated(l);
			break;			
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			if (mProviderExtras == null) {
				// getGpsStatus is handed the previous object to reuse. Unlike LocationProvider,
				// this counts every listed satellite, not only those used in the fix, and the
				// count never changes mState.
				mGpsStatus = mLocManager.getGpsStatus(mGpsStatus);
				if (mGpsStatus != null) {
					int satellites = 0;
					Iterator<GpsSatellite> localIterator = mGpsStatus.getSatellites().iterator();				
					while (localIterator.hasNext()) {
						localIterator.next();
						satellites++;
					}
					if (mCountedExtras == null) { 
						mCountedExtras = new Bundle ();						 
					}
					mCountedExtras.putInt (SAT, satellites);  
				}
			}
			break;
		default:
			break;
		
		}

	}
	
	public void locationUpdated(Location location) {
		// Wird von Unterklassen überschrieben.
	}
	
	public void providerStateChanged(int newState) {
		// Wird von Unterklassen überschrieben.
	}

	@Override
	public void onLocationChanged(android.location.Location location) {
		// Provider extras take precedence over the counted bundle, and mLastLocation is updated
		// only after the dispatch.
		if(mProviderExtras!=null) {
			locationUpdated(new Location(location, mState==LocationProvider.AVAILABLE,mProviderExtras));
		} else {
			locationUpdated(new Location(location, mState==LocationProvider.AVAILABLE,mCountedExtras));
		}
		mLastLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
		locationUpdated(null);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (extras!=null && extras.containsKey(SAT)){
			if (extras.get(SAT) != null)  mProviderExtras=extras;
		}

		switch (status) {
		case android.location.LocationProvider.OUT_OF_SERVICE:
			mState=LocationProvider.OUT_OF_SERVICE;
			break;
		case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
			mState=LocationProvider.TEMPORARILY_UNAVAILABLE;
			break;
		case android.location.LocationProvider.AVAILABLE:
			mState=LocationProvider.AVAILABLE;
			break;
		default:
			break;
		}
		// Every status change, of any kind, re-reads the last fix for mName and dispatches it, or
		// null if there is none.
		mLastLocation=mLocManager.getLastKnownLocation(mName);
		
		Location l=mLastLocation != null ? new Location(mLastLocation, mState==LocationProvider.AVAILABLE): null;
		
		if (mProviderExtras!=null && l!=null) {
			l.setExtras(mProviderExtras);
		}
		locationUpdated(l);
	}
}
