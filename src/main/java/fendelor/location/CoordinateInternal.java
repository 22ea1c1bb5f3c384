/*
 * Implements Coordinate on top of a javax.microedition.location Coordinates object holding
 * latitude, longitude and altitude. The setters reject out-of-range values, and getAltitude
 * reports an unknown (NaN) altitude as 0. The distance and azimuth methods delegate to the
 * library. They cast the other coordinate to CoordinateInternal, so passing another Coordinate
 * subclass throws ClassCastException.
 */
package fendelor.location;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;

import fendelor.util.StringHelper;

/**Koordinate auf Basis von javax.microedition.location.Coordinates.
 **/
public class CoordinateInternal extends Coordinate {
    /**
     * Every getter and setter goes through this object. The constructor taking a Coordinates
     * stores the passed object itself.
     */
    private Coordinates locCoor = null;

    public CoordinateInternal() {
        // Starts at latitude 0, longitude 0, altitude -1.
        locCoor = new Coordinates(0, 0, -1.0f);
        This = this;
    }

    public CoordinateInternal(Coordinates coor) {
        locCoor = coor;
        This = this;
    }

    // Achtung: loc darf nicht null sein!
    public CoordinateInternal(Location loc) {
        this(loc.getQualifiedCoordinates());
    }

    public float getAltitude() {
        float ret = locCoor.getAltitude();
        // The location API reports an unknown altitude as NaN; callers receive 0 instead.
        if (Float.isNaN(ret)) {
            ret = 0;
        }
        return ret;
    }

    public double getLatitude() {
        return locCoor.getLatitude();
    }

    public double getLongitude() {
        return locCoor.getLongitude();
    }

    public void setAltitude(float altitude) {
        locCoor.setAltitude(altitude);
    }

    public void setLatitude(double latitude) {
        // Example: 90.5 or NaN throws with "0052", while 90 itself is accepted. The value is
        // narrowed to float before it is stored.
        if (Double.isNaN(latitude) || !(latitude >= -90 && latitude <= 90))
            throw new IllegalArgumentException(StringHelper.replaceVariables(
                    "0052 Invalid latitude: @", new String[]{"" + latitude}));
        locCoor.setLatitude((float) latitude);
    }

    public void setLongitude(double longitude) {
        if (Double.isNaN(longitude) || !(longitude >= -180 && longitude <= 180))
            throw new IllegalArgumentException(StringHelper.replaceVariables(
                    "0053 Invalid longitude: @", new String[]{"" + longitude}));
        locCoor.setLongitude((float) longitude);
    }

    /**Gültig, wenn die Breite mehr als 0,1 Grad vom Äquator abweicht.*/
    public boolean isValid() {
        // Example: latitude 0.05 counts as invalid and 0.2 as valid; longitude is not checked.
        return locCoor.getLatitude() > 0.1 || locCoor.getLatitude() < -0.1;
    }

    public double distanceWithoutAltitude(Coordinate to) {
        CoordinateInternal c = (CoordinateInternal) to;
        return locCoor.distance(c.locCoor);
    }

    /**Distanz zwischen 2 Koordinaten in Metern.*/
    public double distance(Coordinate to) {
        CoordinateInternal c = (CoordinateInternal) to;
        double d = locCoor.distance(c.locCoor);
        // Horizontal distance from the library, then combined with altitude by the inherited
        // calDistanceWithAltitude.
        return calDistanceWithAltitude(d, to);
    }

    /**Winkel in Grad um von Sich aus to zu finden. 0 Grad = North, 90 Grad = East*/
    public float azimuthTo(Coordinate to) {
        CoordinateInternal c = (CoordinateInternal) to;
        return locCoor.azimuthTo(c.locCoor);
    }

    public Coordinate clone() {
        // The copy gets its own new Coordinates object and is filled through the checking setters.
        CoordinateInternal ret = new CoordinateInternal();
        ret.setLatitude(getLatitude());
        ret.setLongitude(getLongitude());
        ret.setAltitude(getAltitude());
        return ret;
    }

}
