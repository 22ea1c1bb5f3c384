/*
 * Holds a fixed table of named reference ellipsoids and returns them by position or by a
 * case-insensitive linear name search. Both lookups hand back the instance stored in the table,
 * not a new one.
 */
package fendelor.location;

/**Referenz-Ellipsoide; Index 0 ist WGS84 (UTM-Vorgabe).*/
public class ReferenceEllipsoids {
	private static final Ellipsoid[] ELLIPSOIDS = {
		new Ellipsoid("WGS84", 6378137.0, 0.00669438),
		new Ellipsoid("GRS80", 6378137.0, 0.00669438),
		new Ellipsoid("WGS72", 6378135.0, 0.006694318),
		new Ellipsoid("Bessel1841", 6377397.155, 0.006674372),
		new Ellipsoid("International", 6378388.0, 0.00672267),
		new Ellipsoid("Clarke1866", 6378206.4, 0.006768658),
		new Ellipsoid("Clarke1880", 6378249.145, 0.006803511),
		new Ellipsoid("Airy", 6377563.396, 0.00667054),
		new Ellipsoid("Krassovsky", 6378245.0, 0.006693422)
	};

	/**
	 * The index is not checked here: anything outside 0 to 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Ellipsoid getEllipsoid(int idx) {
		return ELLIPSOIDS[idx];
	}

	/**Sucht nach Ellipsoid.name (ohne Groß-/Kleinschreibung).*/
	public static Ellipsoid getEllipsoid(String name) {
		for (int i = 0; i < ELLIPSOIDS.length; i++) {
			if (ELLIPSOIDS[i].name.equalsIgnoreCase(name)) {
				return ELLIPSOIDS[i];
			}
		}
		throw new IllegalArgumentException("Ellipsoid not found: " + name);
	}
}
