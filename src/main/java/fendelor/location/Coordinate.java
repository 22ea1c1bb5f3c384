package fendelor.location;

import javax.microedition.location.Coordinates;

import fendelor.util.PropertyValidatorChoice;
import fendelor.util.StringHelper;

/**Koordinate (Breite, Länge, Höhe).<br>
 * Fassade: alle Werte liegen im Delegate This, meist eine CoordinateInternal, die This auf sich
 * selbst setzt und die Zugriffe überschreibt.*/
public class Coordinate {
	/**Delegate, dem alle Zugriffe weitergereicht werden.*/
	protected Coordinate This;

	/**Auswahl für die Eigenschaft "coordinate format"; Index+1 ist das Dialogformat.*/
	public static final String[] COORDINATE_FORMATS = {
		"Grad:Minuten:Sekunden (DD:MM:SS)",
		"Grad:Minuten (DD:MM.MMMMM)",
		"Dezimalgrad (DD.dddd)",
		"Grad:Minuten:Sekunden.Dezimal (DD:MM:SS.SSSS)",
		"UTM",
		"CH1903 (Schweiz)",
		"MGRS (UTMREF)"
	};

	/**Kurzformen in der Reihenfolge der Dialogformate 1 bis 7.*/
	public static final String[] COORDINATE_FORMATS_COMPRESSED = {
		"DD:MM:SS",
		"DD:MM.MMMMM",
		"DD.dddd",
		"DD:MM:SS.SSSS",
		"UTM",
		"CH1903",
		"MGRS"
	};

	/**Dialogformat (ab 1) für die Anzeige.*/
	public static int STD_COORDINATE_FORMAT = 1;

	/**Dialogformat 1 bis 4 auf die JSR-Formate: 3 und 4 sind dort vertauscht.*/
	private static final int[] DIALOG2JSR = {
		Coordinates.DD_MM_SS, Coordinates.DD_MM, Coordinates.DD, Coordinates.DD_MM_SS_F
	};

	/**Erzeugt kein Delegate (für CoordinateInternal, das sich selbst als This setzt).*/
	protected Coordinate() {
	}

	/**@param create_delegate true legt ein leeres Delegate an (0/0, Höhe -1).*/
	public Coordinate(boolean create_delegate) {
		if (create_delegate) {
			This = new CoordinateInternal();
		}
	}

	public Coordinate(double lat, double lon, float alt) {
		This = new CoordinateInternal();
		setLatitude(lat);
		setLongitude(lon);
		setAltitude(alt);
	}

	/**Umhüllt das Delegate von c.*/
	public Coordinate(Coordinate c) {
		This = c.This;
	}

	/**Liest "lat,lon[,alt]", wie toString(1) oder toString(3) es schreiben, oder Dezimalgrad.*/
	public Coordinate(String str) {
		this(0, 0, -1);
		String[] parts = StringHelper.split(str.trim(), ',', 3);
		setLatitude(parseValue(parts[0]));
		setLongitude(parseValue(parts[1]));
		if (parts.length > 2) {
			setAltitude(Float.parseFloat(parts[2].trim()));
		}
	}

	/**"DD:MM[:SS[.s]]" (auch mit führenden Nullen) oder "DD.ddd".*/
	private static double parseValue(String s) {
		s = s.trim();
		if (s.indexOf(':') < 0) {
			return Double.parseDouble(s);
		}
		boolean neg = s.startsWith("-");
		String[] dms = StringHelper.split(neg ? s.substring(1) : s, ':', 3);
		double val = 0;
		double div = 1;
		for (int i = 0; i < dms.length; i++) {
			val += Double.parseDouble(dms[i]) / div;
			div *= 60;
		}
		return neg ? -val : val;
	}

	public double getLatitude() {
		return This.getLatitude();
	}

	public double getLongitude() {
		return This.getLongitude();
	}

	public float getAltitude() {
		return This.getAltitude();
	}

	public void setLatitude(double latitude) {
		This.setLatitude(latitude);
	}

	public void setLongitude(double longitude) {
		This.setLongitude(longitude);
	}

	public void setAltitude(float altitude) {
		This.setAltitude(altitude);
	}

	public boolean isValid() {
		return This.isValid();
	}

	public Coordinate clone() {
		return new Coordinate(This.clone());
	}

	public void transferValues(Coordinate c) {
		setLatitude(c.getLatitude());
		setLongitude(c.getLongitude());
		setAltitude(c.getAltitude());
	}

	/**Distanz in Metern einschließlich Höhenunterschied.*/
	public double distance(Coordinate to) {
		return This.distance(to.This);
	}

	public double distanceWithoutAltitude(Coordinate to) {
		return This.distanceWithoutAltitude(to.This);
	}

	/**Winkel in Grad, 0 = Norden, 90 = Osten.*/
	public float azimuthTo(Coordinate to) {
		return This.azimuthTo(to.This);
	}

	/**Der Höhenunterschied zählt nur, wenn beide Höhen bekannt (nicht -1) sind.*/
	protected double calDistanceWithAltitude(double flat, Coordinate to) {
		float a1 = getAltitude();
		float a2 = to.getAltitude();
		if (a1 == -1 || a2 == -1) {
			return flat;
		}
		double d = a1 - a2;
		return Math.sqrt(flat * flat + d * d);
	}

	/**true, wenn sich die Punkte unterscheiden.*/
	public boolean hasDiv(Coordinate c) {
		return getLatitude() != c.getLatitude() || getLongitude() != c.getLongitude();
	}

	/**Abstand als ganze Meter, 0 = gleicher Ort.*/
	public int calMagicDiv(Coordinate c) {
		return (int) distanceWithoutAltitude(c);
	}

	/**true, wenn dieser Punkt im Breiten-/Längenrechteck von a und b liegt.*/
	public boolean contains(Coordinate a, Coordinate b) {
		double lat = getLatitude();
		double lon = getLongitude();
		return lat >= Math.min(a.getLatitude(), b.getLatitude())
				&& lat <= Math.max(a.getLatitude(), b.getLatitude())
				&& lon >= Math.min(a.getLongitude(), b.getLongitude())
				&& lon <= Math.max(a.getLongitude(), b.getLongitude());
	}

	/**Erweitert die linke obere Ecke (Norden, Westen) um c; eine ungültige Ecke wird c.*/
	public void topleft(Coordinate c) {
		boolean first = !isValid();
		if (first || c.getLatitude() > getLatitude()) setLatitude(c.getLatitude());
		if (first || c.getLongitude() < getLongitude()) setLongitude(c.getLongitude());
	}

	/**Erweitert die rechte untere Ecke (Süden, Osten) um c; eine ungültige Ecke wird c.*/
	public void bottomright(Coordinate c) {
		boolean first = !isValid();
		if (first || c.getLatitude() < getLatitude()) setLatitude(c.getLatitude());
		if (first || c.getLongitude() > getLongitude()) setLongitude(c.getLongitude());
	}

	/**Eigenschaftswert (Name oder Index ab 0) zu Dialogformat (ab 1).*/
	public static int str2format(String s) {
		return new PropertyValidatorChoice(COORDINATE_FORMATS).value2idx(s) + 1;
	}

	/**Ein Wert in Dialogformat 1 bis 4.*/
	public static String convert(double value, int format) {
		return Coordinates.convert((float) value, DIALOG2JSR[format - 1]);
	}

	/**"lat,lon" im JSR-Format fmt (Coordinates.DD_MM_SS, ...); lesbar mit Coordinate(String).*/
	public String toString(int fmt) {
		return Coordinates.convert((float) getLatitude(), fmt) + ","
				+ Coordinates.convert((float) getLongitude(), fmt);
	}

	/**Bezeichnung/Wert-Paare im Standardformat.*/
	public String[] toStringSegments() {
		double lat = getLatitude();
		double lon = getLongitude();
		switch (STD_COORDINATE_FORMAT) {
		case 5:
			return TransversalMercatorProjection.ll2utmStringSegments(lat, lon);
		case 6:
			return Ch1903Projection.ll2ch1903StringSegments(lat, lon);
		case 7:
			return TransversalMercatorProjection.ll2utmrefStringSegments(lat, lon);
		default:
			return new String[] { "Breite", convert(lat, STD_COORDINATE_FORMAT),
					"Länge", convert(lon, STD_COORDINATE_FORMAT) };
		}
	}

	/**Eine Zeile im Standardformat.*/
	public String toString() {
		double lat = getLatitude();
		double lon = getLongitude();
		switch (STD_COORDINATE_FORMAT) {
		case 5:
			return TransversalMercatorProjection.ll2utmString(lat, lon, ' ');
		case 6:
			return Ch1903Projection.ll2ch1903String(lat, lon, ' ');
		case 7:
			return TransversalMercatorProjection.ll2utmrefString(lat, lon, true, ' ');
		default:
			return convert(lat, STD_COORDINATE_FORMAT) + ", " + convert(lon, STD_COORDINATE_FORMAT);
		}
	}

	public String toStringWithAlt() {
		return toString() + ", " + (int) getAltitude() + "m";
	}

	/**Mehrzeilig: eine Zeile je Bezeichnung/Wert-Paar und die Höhe.*/
	public String toTab() {
		String[] seg = toStringSegments();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i + 1 < seg.length; i += 2) {
			sb.append(seg[i]).append(": ").append(seg[i + 1]).append('\n');
		}
		sb.append("Höhe: ").append((int) getAltitude()).append('m');
		return sb.toString();
	}
}
