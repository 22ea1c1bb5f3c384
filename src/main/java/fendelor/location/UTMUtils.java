package fendelor.location;

/**UTM-Umrechnung über die statischen Funktionen von TransversalMercatorProjection.<br>
 * Diese rechnen auf WGS84, dem Ellipsoid 0 von ReferenceEllipsoids, das alle Aufrufer angeben.*/
public class UTMUtils {

	public static UTMPoint LLtoUTM(int ell, float lat, float lon) {
		double[] enz;
		try {
			enz = TransversalMercatorProjection.ll2utm(lat, lon);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString());
		}
		// Südhalbkugel: falscher Nordwert 10.000 km
		double northing = lat < 0 ? enz[1] + 10000000.0 : enz[1];
		return new UTMPoint((float) northing, (float) enz[0], (int) enz[2], zoneLetter(lat));
	}

	public static Coordinate UTMtoLL(int ell, UTMPoint p) {
		double northing = p.zone_letter < 'N' ? p.northing - 10000000.0 : p.northing;
		double[] ll = TransversalMercatorProjection.utm2ll(p.easting, northing, p.zone_number);
		return new Coordinate(ll[0], ll[1], 0.0f);
	}

	/**Breitenband C..X (ohne I und O) in 8-Grad-Schritten ab -80 Grad.*/
	private static char zoneLetter(double lat) {
		int band = (int) Math.floor((lat + 80.0) / 8.0);
		band = Math.max(0, Math.min(band, 19));
		return "CDEFGHJKLMNPQRSTUVWX".charAt(band);
	}
}
