/*
 * Adapts Android location callbacks into the abstract locationUpdated call. It keeps a state code
 * drawn from LocationProvider's constants, plus satellite extras that LocationProvider also reads
 * and writes. mLp must be set, as LocationProvider.setLocationListener does, before any fix
 * arrives, because the callbacks dereference it and update its mLastLocation.
 */
package javax.microedition.location;

import android.os.Bundle;

public abstract class LocationListener implements android.location.LocationListener {
	Bundle mProviderExtras;
	Bundle mCountedExtras;
	android.location.Location mPreLocation;
	LocationProvider mLp;
	int mState;
	public final String SAT="satellites";

	@Override
	public void onLocationChanged(android.location.Location location) {
		String provider=location.getProvider();
		// Satellite extras reported by the provider win over the count that LocationProvider
		// builds from GNSS status.
		Bundle extras=mProviderExtras!=null? mProviderExtras: mCountedExtras;
		boolean available = mState==LocationProvider.AVAILABLE?true:false;
		// Network fixes are forwarded only while the state is not AVAILABLE, and they switch it to
		// NET_AVAILABLE; fixes from any other provider always pass through.
		if("network".equals(provider)){
			if(!available) {
				mState=LocationProvider.NET_AVAILABLE;
				Location loc=new Location(location,true,extras);
				// network-based location method
				loc.setLocationMethod(Location.MTE_TYPE_NETWORKBASED);
				locationUpdated(mLp, loc);
			}
		}else{
			Location loc=new Location(location, available,extras);
			locationUpdated(mLp, loc);
		}
		mPreLocation = mLp.mLastLocation;
		mLp.mLastLocation=location;
	}

	@Override
	public void onProviderDisabled(String provider) {
		locationUpdated(mLp, null);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// A status bundle is kept only when it carries a non-null satellites value, and it then
		// replaces the counted extras in later fixes.
		if (extras!=null && extras.containsKey(SAT)){
			if (extras.get(SAT) != null)  mProviderExtras=extras;
		}

		switch (status) {
		case android.location.LocationProvider.OUT_OF_SERVICE:
			mState=LocationProvider.OUT_OF_SERVICE;
			// Going out of service clears the provider's last fix without notifying the listener.
			mLp.mLastLocation=null;
			break;
		case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
			mState=LocationProvider.TEMPORARILY_UNAVAILABLE;
			locationUpdated(mLp, null);
			break;
		case android.location.LocationProvider.AVAILABLE:
			mState=LocationProvider.AVAILABLE;
			Location l=mLp.getLastKnownLocation();
			
			if(mProviderExtras!=null && l!=null){
			   l.setExtras(mProviderExtras);		
			}
			locationUpdated(mLp, l);
			break;
		default:
			break;

		}
	}

	public abstract void locationUpdated(LocationProvider provider, Location location);

	public abstract void providerStateChanged(LocationProvider provider, int newState);
}
