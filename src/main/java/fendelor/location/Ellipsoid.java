package fendelor.location;

// Ellipsoid-Modell
public class Ellipsoid {
    /**
     * Ellipsoid model name
     */
    public String name;

    /**
     * Equatorial Radius, in meters (m)
     */
    public double radius;

    /**
     * Square of Eccentricity
     */
    public double eccsq;

    public Ellipsoid(String name, double radius, double eccsq) {
        this.name = name;
        this.radius = radius;
        this.eccsq = eccsq;
    }

    public String toString()
    {
        return null;
    }
}
