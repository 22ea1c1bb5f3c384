package javax.microedition.location;

import android.os.Bundle;

/**
 * An Android fix with the JSR-179 view on it. valid is decided by the provider state when the
 * fix arrives.
 */
public class Location extends android.location.Location {
	public static final int MTE_TYPE_NETWORKBASED = 0x20000;

	private boolean mValid;
	private int mLocationMethod;

	public Location(android.location.Location location, boolean valid) {
		super(location);
		mValid = valid;
	}

	/**
	 * extras, if not null, replace the fix's own extras (they carry the satellite count).
	 */
	public Location(android.location.Location location, boolean valid, Bundle extras) {
		this(location, valid);
		if (extras != null) {
			setExtras(extras);
		}
	}

	public boolean isValid() {
		return mValid;
	}

	public int getLocationMethod() {
		return mLocationMethod;
	}

	public void setLocationMethod(int method) {
		mLocationMethod = method;
	}

	/**
	 * Altitude and accuracies the fix does not have are NaN.
	 */
	public QualifiedCoordinates getQualifiedCoordinates() {
		return new QualifiedCoordinates((float) getLatitude(), (float) getLongitude(),
				hasAltitude() ? (float) getAltitude() : Float.NaN,
				hasAccuracy() ? getAccuracy() : Float.NaN,
				hasVerticalAccuracy() ? getVerticalAccuracyMeters() : Float.NaN);
	}

	/**
	 * Course in degrees, NaN if unknown.
	 */
	public float getCourse() {
		return hasBearing() ? getBearing() : Float.NaN;
	}

	/**
	 * The extra of that name as text, e.g. "satellites" gives the count; null if there is none.
	 */
	public String getExtraInfo(String mimetype) {
		Bundle extras = getExtras();
		Object value = extras != null ? extras.get(mimetype) : null;
		return value != null ? value.toString() : null;
	}
}
