/*
 * Builds a form where the user types a coordinate in a numbered format chosen from a popup, plus a
 * fixed number of optional extra text fields. Formats 1 to 4 are typed degree notations, and 5 to
 * 7 are handled through projection classes. A format change calls fill, which reads the current
 * fields in the previous format and converts that value (or else the preset) into strings for the
 * new format. It then rebuilds every item. Typing in a coordinate field re-parses it and, for
 * formats 1 to 4, shows the converted value in the field's label. onValueEnteredInt parses the
 * fields into a Coordinate and hands it to the overridable onValueEntered.
 */
package fendelor.location;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.GuiMaster;
import fendelor.util.Log;
import fendelor.util.StringHelper;

/**Dialog für die Eingabe einer Koordinate.<br>
 * Verwende "addEntry" um weitere Eingabefelder hinzuzufügen.*/
public abstract class CoordinateDialog extends Form implements ItemStateListener,
        CommandListener {
    /**
     * Both commands are added in the constructor, and the form is its own CommandListener, so
     * presses arrive in the subclass's commandAction.
     */
    public static final Command CMD_BACK = new Command("Zurück", Command.BACK, 0);
    public static final Command CMD_OK = new Command("Ok", Command.OK, 1);

    /**Ergebniswert, der mit dem Event "onValueEntered" zurückgegeben wird.*/
    private Coordinate mCoordinate = null;

    /**Vorgabewert, der angezeigt wird, solange keine gültige Eingabe vorliegt.*/
    private Coordinate mPresetCoord = null;

    /**
     * Replaced by a new popup on every fill; its selected index plus one is the format number used
     * throughout the class.
     */
    private ChoiceGroup mCoordinateFormat = null;
    /**
     * Created only when fill builds format 5; its selected index plus one is the UTM zone read by
     * getCoordinate.
     */
    private ChoiceGroup mZone = null;
    /**
     * Its meaning depends on the format: latitude text for 1 to 4, northing for 5 and 6, and the
     * whole grid reference string for 7.
     */
    private TextField mLat = null;
    /**
     * Longitude for 1 to 4 and easting for 5 and 6. For format 7 it is built holding "-" but never
     * appended, so the non-empty check in getCoordinate still passes.
     */
    private TextField mLon = null;
    /**
     * The length is fixed by the constructor's additional_entry_count; slots stay null until
     * addEntry fills them in order.
     */
    private TextField mEntries[] = null;
    /**
     * Index of the next free slot in mEntries; addEntry stops adding once it equals the array
     * length.
     */
    private int mNextEntry = 0;
    /**
     * The format the current mLat and mLon were built for. fill reads the old text in this format
     * before switching, so typed values carry over. On the first fill mLat is still null, so the
     * starting value of 1 has no effect.
     */
    private int mLastFormat = 1;

    /**Liefert einen Wert ab, der mit "onValueEntered" übergeben wird.*/
    public Coordinate getCoordinate() {
        // Null until onValueEnteredInt parses valid input, and set back to null by
        // showDisplayable.
        return mCoordinate;
    }

    /**Liefert die weiteren Eingabefelder zurück.*/
    public String[] getValues() {
        // One slot per declared extra field; slots that addEntry never filled come back as null,
        // so callers must check each element.
        String[] ret = new String[mEntries.length];
        for (int i = 0; i < ret.length; i++) {
            TextField tf = mEntries[i];
            ret[i] = null;
            if (tf != null) {
                ret[i] = tf.getString();
            }
        }
        return ret;
    }

    /**Ermittelt das Koordinatenformat-Index (Ab 1!).
     * Wenn dieser noch nicht gesetzt wurde, wird 1 zurückgegeben, ansonsten der 1 bis x Wert.*/
    private int getFormat() {
        // Before fill has built the popup, or with nothing selected (index -1), format 1 is
        // assumed.
        if (mCoordinateFormat != null) {
            int format = mCoordinateFormat.getSelectedIndex();
            if (format >= 0) {
                return format + 1;
            }
        }
        return 1;
    }

    /**Nur Zahlen Eingabe für Sonderfälle korrigieren!*/
    private String toString(TextField f) {
        // Applied to typed text before it is parsed. Formats 6 and 7 in getCoordinate read the
        // fields' raw text instead and skip this step.
        PhoneInfo phone = PhoneInfo.getPhone();
        // Bei gesetztem Flag 32 werden Kommas durch Punkte ersetzt
        return phone.IsFlagSet(32) ?
            f.getString().replace(',', '.') : f.getString();
    }

    /**
     * Applied to preset strings before they go into a text field; null and strings of three
     * characters or fewer pass through unchanged. For example, with flag 32 set, "4712.14" becomes
     * "471214". Format 2 parsing later reinserts the separator after four digits, giving "4712.14"
     * again.
     */
    private String toString(String s) {
        PhoneInfo phone = PhoneInfo.getPhone();
        // Bei gesetztem Flag 32 wird der erste Punkt entfernt
        if (s != null && phone.IsFlagSet(32) && s.length() > 3) {
            int i = s.indexOf('.');
            if (i != -1) {
                s = s.substring(0, i) + s.substring(i + 1);
            }
        }
        return s;
    }


    /**preset_coord wird als Vorgabewert gespeichert, additional_entry_count gibt die Anzahl
     * weiterer Eingabefelder an.*/
    public CoordinateDialog(String titel, Coordinate preset_coord, int additional_entry_count) {
        super(titel);
        mPresetCoord = preset_coord;

        addCommand(CMD_BACK);
        addCommand(CMD_OK);
        setItemStateListener(this);
        setCommandListener(this);

        // mEntries must exist before fill runs, because fill walks it to re-append extra fields.
        // Here every slot is still null, so only the popup and coordinate fields are added.
        mEntries = new TextField[additional_entry_count];

        // mLat is still null, so fill takes its values from preset_coord. If that is null too, the
        // fields start empty and the map location is only used to preselect a UTM zone.
        fill(Coordinate.STD_COORDINATE_FORMAT);
    }

    /**
     * The form registers itself as CommandListener, so subclasses receive CMD_BACK and CMD_OK here
     * and decide what each does.
     */
    public abstract void commandAction(Command command, Displayable displayable);

    // Aktualisiert die Beschriftungen mit dem umgerechneten Wert
    public void itemStateChanged(Item item) {
        // A format change rebuilds all items, then re-runs this method for the new fields so their
        // labels show the converted value at once.
        if (item == mCoordinateFormat) {
            fill(getFormat());
            itemStateChanged(mLat);  // Beschriftung aktualisieren
            itemStateChanged(mLon);  // Beschriftung aktualisieren

        } else if (item == mLat) {
            String str = null;
            try {
                int format = getFormat();
                // Formats 5 to 7 leave the label unchanged; only formats 1 to 4 are parsed here.
                if (format == 5) {
                } else if (format == 6) {
                } else if (format == 7) {
                } else {
                    str = toString(mLat);
                    // Example for format 1: "471214" parses to 47 + 12/60 + 14/3600 = about
                    // 47.2039, and Coordinate.convert renders that for the label.
                    double val = convertString2Coordinate(str, format);
                    mLat.setLabel("Breite " + Coordinate.convert(val, format) + "\n");
                }
            } catch (Exception e) {
                // Parse failures happen while the user is still typing, so the error is only
                // logged and the label falls back to its bare text.
                Log.logErrorNoUi("Latitude: setLabel" + e + " val=" + str);
                // setLabel is guarded again so that a second failure cannot escape the item
                // listener.
                try {
                    mLat.setLabel("Breite\n");
                } catch (Exception e1) {
                }
            }

        } else if (item == mLon) {
            try {
                int format = getFormat();
                if (format == 5) {
                } else if (format == 6) {
                } else if (format == 7) {
                } else {
                    // Same as the latitude branch, except that the text is not kept for the log
                    // message.
                    double val = convertString2Coordinate(toString(mLon), format);
                    mLon.setLabel("Länge " + Coordinate.convert(val, format) + "\n");
                }
            } catch (Exception e) {
                Log.logErrorNoUi("Longitude: setLabel" + e);
                try {
                    mLon.setLabel("Länge\n");
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Rebuilds every item of the form for format (1 to 7). The value shown comes from the current
     * fields read in mLastFormat, else from the preset, else nothing. The map location is
     * consulted only to preselect the UTM zone. Extra fields are recreated and re-appended after
     * the coordinate fields, and focus moves to mLat. Each call replaces mCoordinateFormat, mLat
     * and mLon with new objects.
     */
    private void fill(int format) {
        String[] preset_values = null;
        String preset_lat_str = "", preset_lon_str = "";

        StringBuffer errorInfo = new StringBuffer();
        // The fields are read with the format they were built for, not the new one. errorInfo is
        // discarded; a null result simply means the preset is used.
        Coordinate presetCoord = getCoordinate(mLastFormat, errorInfo);
        if (presetCoord == null) {
            presetCoord = mPresetCoord;
        }

        if (presetCoord != null) {
            try {
                // A conversion failure is logged and leaves both strings empty, so the new fields
                // start blank.
                preset_values = convertCoordinate2String(presetCoord, format);
            } catch (Exception e) {
                Log.logErrorNoUi("Prozessing presetValue", e);
            }
            if (preset_values != null) {
                preset_lat_str = preset_values[0];
                preset_lon_str = preset_values[1];
            }
        }

        // pos is used only to select the UTM zone in format 5.
        Coordinate pos = presetCoord;
        if (pos == null) {
            try {  // Program continues even if we do not have any location!
                // A failure here is not fatal; without a position the zone popup keeps its default
                // selection.
                pos = Application.getInstance().getMap().getLocation();
            } catch (Exception e) {
                Log.logErrorNoUi("Position von Karte holen fehlgeschlagen!", e);
            }
        }

        // All items, including the extra fields, are removed here and re-appended near the end of
        // this method.
        deleteAll();

        mCoordinateFormat = new ChoiceGroup("Format", Choice.POPUP, Coordinate.COORDINATE_FORMATS_COMPRESSED, null);
        // Popup indices start at 0 while format numbers start at 1.
        mCoordinateFormat.setSelectedIndex(format - 1, true);
        append(mCoordinateFormat);

        if (format == 5) {
            // In format 5, northing goes in mLat and easting in mLon, matching result[0] and
            // result[1] of convertCoordinate2String.
            mLat = new TextField("N", toString(preset_lat_str), 13, 12290);
            mLon = new TextField("E", toString(preset_lon_str), 13, 12290);
            mLat.setLayout(Item.LAYOUT_EXPAND);
            mLon.setLayout(Item.LAYOUT_EXPAND);
            append(mLat);
            append(mLon);

            // Auswahl der UTM-Zonen 1 bis 60, vorgewählt wird die Zone der aktuellen Position
            String vertSteifen[] = new String[60];
            for (int i = 0; i < vertSteifen.length; i++) {
                // Entry i shows zone i+1, which is why getCoordinate adds 1 to the selected index.
                vertSteifen[i] = "" + (i + 1);
            }
            mZone = new ChoiceGroup("Zone", Choice.POPUP, vertSteifen, null);
            mZone.setLayout(Item.LAYOUT_EXPAND);

            if (pos != null) {
                // Example: a longitude in zone 32 selects index 31.
                int zone = TransversalMercatorProjection.lon2zone(pos.getLongitude());
                mZone.setSelectedIndex(zone - 1, true);
            }
            append(mZone);

        } else if (format == 6) {
            // Format 6 uses the same two-field layout as UTM but needs no zone.
            mLat = new TextField("N", toString(preset_lat_str), 13, 12290);
            mLon = new TextField("E", toString(preset_lon_str), 13, 12290);
            mLat.setLayout(Item.LAYOUT_EXPAND);
            mLon.setLayout(Item.LAYOUT_EXPAND);
            append(mLat);
            append(mLon);

        } else if (format == 7) {
            // Format 7 takes the whole grid reference in one field. mLon holds "-" only so that
            // getCoordinate's non-empty check passes, and it is not appended.
            mLat = new TextField("Coord (MGRS).", toString(preset_lat_str), 20, TextField.EMAILADDR);
            mLon = new TextField("E", toString("-"), 20, TextField.EMAILADDR);
            mLat.setLayout(Item.LAYOUT_EXPAND);
            mLon.setLayout(Item.LAYOUT_EXPAND);
            append(mLat);

        } else {
            String lat;
            String lon;
            // Labels show the converted preset only when both strings have more than one
            // character; otherwise the bare label is used.
            if (preset_lat_str != null && preset_lon_str != null &&
                    preset_lat_str.length() > 1 && preset_lon_str.length() > 1) {
                // The preset strings are parsed before toString(String) strips any dot, so the
                // label reflects the value exactly as convertCoordinate2String produced it.
                double val_lat = convertString2Coordinate(preset_lat_str, format);
                double val_lon = convertString2Coordinate(preset_lon_str, format);
                lat = " " + Coordinate.convert(val_lat, format);
                lon = " " + Coordinate.convert(val_lon, format);
            } else {
                lat = "";
                lon = "";
            }
            mLat = new TextField("Breite" + lat + "\n", toString(preset_lat_str), 13,
                    12290);
            mLon = new TextField("Länge" + lon + "\n", toString(preset_lon_str), 13,
                    12290);
            mLat.setLayout(Item.LAYOUT_EXPAND);
            mLon.setLayout(Item.LAYOUT_EXPAND);
            append(mLat);
            append(mLon);
        }

        // Recorded only after the new fields exist, so the next fill reads them in this format.
        mLastFormat = format;

        // Zusätzliche Eingabefelder nach deleteAll() wieder anhängen
        if (mEntries != null) {
            for (int i = 0; i < mEntries.length; i++) {
                if (mEntries[i] != null) {
                    // Each extra field is replaced by a new TextField that copies its label, text,
                    // maximum size and constraints, so typed text survives the rebuild.
                    mEntries[i] = new TextField(mEntries[i].getLabel(),
                            mEntries[i].getString(), mEntries[i].getMaxSize(),
                            mEntries[i].getConstraints());
                    append(mEntries[i]);
                }
            }
        }

        if (mLat != null) { // Fokus setzen
            // Focus goes to the first coordinate field; in format 7 it is the only one.
            GuiMaster.getDefaultDisplay().getDisplay().setCurrentItem(mLat);
        }
    }

    /**
     * Convenience constructor with no extra fields; addEntry then adds nothing.
     */
    public CoordinateDialog(String titel, Coordinate preset_coord) {
        this(titel, preset_coord, 0);
    }

    /**Fügt ein weiteres Eingabefeld hinzu.
     * preset_value ist der vorgewählte Wert.
     * @link javax.microedition.lcdui.TextField für <code>constraints</code>.*/
    public void addEntry(String label, String preset_value,
                         int max_characters, int constraints) {

        // Calls beyond the count given to the constructor are silently ignored. The field is
        // appended after the current items, and later format changes keep it through fill.
        if (mNextEntry < mEntries.length) {
            mEntries[mNextEntry] = new TextField(label, preset_value, max_characters, constraints);
            append(mEntries[mNextEntry]);
            mNextEntry++;
        }

    }

    /**Konvertiert einen String mit Koordinatenwerten in einen Double Wert.
     * @param value Wert der konvertiert werden soll
     * @param format Koordinatenformat (1 bis 4)
     */
    private static double convertString2Coordinate(String value, int format) {
        int pos;
        // Digits are split by position, counted from the right or from the dot, so the input holds
        // no separators other than one optional dot. A leading '-' marks a negative value and is
        // skipped when taking degrees. A string that is empty after trimming makes charAt(0)
        // throw.
        String s = value.trim();
        double d;
        String mm;
        String ss;
        String dd;

        pos = s.indexOf('.');
        int len = s.length();
        boolean neg;
        if (s.charAt(0) == '-') {
            neg = true;
        } else {
            neg = false;
        }
        switch (format) {
            case 1: // DD:MM:SS
                // Format 1 counts digits from the right: the last two are seconds, the two before
                // them minutes, and the rest degrees.
                if (pos >= 0) {
                    throw new IllegalArgumentException("0153 \"Im Koordinaten-Format \"DD:MM:SS\" kannst" +
                            " du kein Dezimaltrennzeichen verwenden, bitte verwende das Format \"DD:MM:SS.SSS\"");
                }
                if (!neg && len < 5 || neg && len < 6) {
                    throw new IllegalArgumentException("0155 \"Eine Koordinate im Koordinaten-Format \"" +
                            "DD:MM:SS\" muss mindestens 5 Zeichen lang sein. z.B.: 471214");

                }
                // Example: "471214" gives ss "14", mm "12" and dd "47", so 47 + 12/60 + 14/3600 =
                // 47.20389.
                ss = s.substring(len - 2);
                mm = s.substring(len - 4, len - 2);
                if (neg) {
                    dd = s.substring(1, len - 4);
                } else {
                    dd = s.substring(0, len - 4);
                }
                d = Double.valueOf(dd).doubleValue() +
                        Double.valueOf(mm).doubleValue() / 60.0 +
                        Double.valueOf(ss).doubleValue() / 3600.0;
                if (neg) {
                    d *= -1.0f;
                }
                break;

            case 2: // DD:MM.MMMMM
                if (!neg && len < 5 || neg && len < 6) {
                    throw new IllegalArgumentException("0157 \"Eine Koordinate im Koordinaten-Format \""
                            + "DD:MM.MMMMM\" muss mindestens 5 Zeichen lang sein. z.B.: 4712.14");
                }
                // Without a dot, two-digit degrees are assumed: "471214" becomes "4712.14" and
                // "-471214" becomes "-4712.14".
                if (pos < 0) {
                    // Wenn kein Dezimaltrennzeichen gefunden wurde, kommt dieses an folgende Stelle:
                    if (neg) {
                        pos = 5;
                    } else {
                        pos = 4;
                    }
                    StringBuffer sb = new StringBuffer(s);
                    sb.insert(pos, '.');
                    s = sb.toString();
                }
                // Minutes are the two digits before the dot plus the decimals, and everything
                // before them is degrees. For example, "4712.14" gives 47 + 12.14/60 = 47.20233.
                mm = s.substring(pos - 2);
                if (neg) {
                    dd = s.substring(1, pos - 2);
                } else {
                    dd = s.substring(0, pos - 2);
                }
                d = Double.valueOf(dd).doubleValue() +
                        Double.valueOf(mm).doubleValue() / 60.0;
                if (neg) {
                    d *= -1.0f;
                }
                break;

            case 3: // DD.dddd
                // Without a dot, the separator goes after two degree digits, so "475" becomes
                // "47.5".
                if (pos < 0) {
                    // Wenn kein Dezimaltrennzeichen gefunden wurde, kommt dieses an folgende Stelle:
                    if (neg) {
                        pos = 3;
                    } else {
                        pos = 2;
                    }
                    StringBuffer sb = new StringBuffer(s);
                    sb.insert(pos, '.');
                    s = sb.toString();
                }
                d = Double.valueOf(s).doubleValue();
                break;

            case 4: // DD:MM:SS.SSSS
                if (!neg && len < 7 || neg && len < 8) {
                    throw new IllegalArgumentException("0158 \"Eine Koordinate im Koordinaten-Format \"" +
                            "DD:MM:SS.SSSS\" muss mindestens 7 Zeichen lang sein. z.B.: 471214.0");

                }
                // Without a dot, six digits are taken as whole degrees, minutes and seconds, so
                // "4712145" becomes "471214.5".
                if (pos < 0) {
                    // Wenn kein Dezimaltrennzeichen gefunden wurde, kommt dieses an folgende Stelle:
                    if (neg) {
                        pos = 7;
                    } else {
                        pos = 6;
                    }
                    StringBuffer sb = new StringBuffer(s);
                    sb.insert(pos, '.');
                    s = sb.toString();
                }
                // Example: "471214.5" gives ss "14.5", mm "12" and dd "47", so 47 + 0.2 +
                // 14.5/3600 = 47.20403.
                ss = s.substring(pos - 2);
                mm = s.substring(pos - 4, pos - 2);
                if (neg) {
                    dd = s.substring(1, pos - 4);
                } else {
                    dd = s.substring(0, pos - 4);
                }
                d = Double.valueOf(dd).doubleValue() +
                        Double.valueOf(mm).doubleValue() / 60.0 +
                        Double.valueOf(ss).doubleValue() / 3600.0;
                if (neg) {
                    d *= -1.0f;
                }
                break;

            // Any format other than 1 to 4 yields 0.0 rather than an error.
            default:
                d = 0.0f;
                break;
        }
        return d;
    }

    /**
     * Appends a non-negative integer as at least two digits, so 5 becomes "05" and 12 stays "12".
     */
    private static void paddedAdd(int value, StringBuffer sb) {
        if (value < 10) {
            sb.append("0");  // immer 2 Zeichen lang machen!
        }
        sb.append(String.valueOf(value));
    }

    /**
     * Rounds half up by adding 0.5 and truncating to long. Example: round(12.34567, 4) gives
     * 123456.7 + 0.5, truncated to 123457, divided by 10000 = 12.3457. All callers pass
     * non-negative values, where truncation equals floor.
     */
    private static double round(double v, int digits) {
        double power_digits = 1;
        for (int i = 0; i < digits; i++) {
            power_digits *= 10;
        }
        return ((long) (v * power_digits + 0.5)) / power_digits;
    }

    /**
     * Rounds, then pads the integer part to two digits; the rest is Double's own text, so 3.0
     * becomes "03.0" and 12.1234 stays "12.1234".
     */
    private static void paddedAdd(double value, int afterkomma_digits, StringBuffer sb) {
        double round = round(value, afterkomma_digits);
        if (round < 10) {
            sb.append("0");  // Vorkommastellen immer 2 Zeichen lang machen!
        }
        sb.append(String.valueOf(round));
    }

    /**Konvertiert eine Koordinate in zwei Strings im angegebenen Format.
     * @param coord Koordinate die konvertiert werden soll.
     * @param format Koordinatenformat (1 bis 7)
     */
    private static String[] convertCoordinate2String(Coordinate coord, int format) throws Exception {
        // fill puts index 0 into mLat and index 1 into mLon. That is northing and easting for
        // formats 5 and 6, and latitude and longitude for 1 to 4; format 7 leaves index 1 empty.
        String result[] = new String[2];

        if (format == 5) { // UTM: [0] = Northing, [1] = Easting
            double east_north[] = TransversalMercatorProjection.ll2utm(coord.getLatitude(), coord.getLongitude());
            // The int cast truncates toward zero, so 5230456.9 becomes "5230456".
            result[0] = String.valueOf((int) east_north[1]);
            result[1] = String.valueOf((int) east_north[0]);

        } else if (format == 6) {
            // Same ordering as UTM: index 1 of the projection result goes to result[0].
            double[] xyz = Ch1903Projection.ll2ch1903(coord.getLatitude(), coord.getLongitude());
            result[0] = String.valueOf((int) xyz[1]);
            result[1] = String.valueOf((int) xyz[0]);

        } else if (format == 7) {
            result[0] = TransversalMercatorProjection.ll2utmrefString(coord.getLatitude(), coord.getLongitude(), true, ' ');
            result[1] = "";

        } else {
            result[0] = convertCoordinate2String(coord.getLatitude(), format);
            result[1] = convertCoordinate2String(coord.getLongitude(), format);
        }

        return result;
    }

    /**
     * For formats 1, 2 and 4, the absolute value is formatted as a digit string without
     * separators, and '-' is prefixed for negatives. convertString2Coordinate reads this text back
     * in the same format. Any format outside 1 to 4 throws IllegalArgumentException.
     */
    private static String convertCoordinate2String(double value, int format) {
        StringBuffer sb = new StringBuffer();
        double reminder_mm;
        int mm, ss;
        boolean neg;

        if (value < 0) {
            neg = true;
        } else {
            neg = false;
        }

        if (neg) {  // Erst mit positivem Wert rechnen
            value *= -1.0f;
        }

        switch (format) {
            case 1: // DDMMSS
                // Example: 47.5 gives dd 47, minutes 30.0, mm 30 and ss 0, appended as "473000".
                // Seconds are truncated here, not rounded.
                int dd = (int) value;
                reminder_mm = (value - dd) * 60.0f;
                mm = (int) reminder_mm;
                ss = (int) ((reminder_mm - mm) * 60.0f);

                sb.append(String.valueOf(dd));
                paddedAdd(mm, sb);
                paddedAdd(ss, sb);
                break;

            case 2: // DDMM.mmmm
                // Example: 47.05 gives 47 and 3.0 minutes rounded to four decimals, padded to
                // "03.0", so the result is "4703.0".
                dd = (int) value;
                double mm_l = (value - dd) * 60.0f;

                sb.append(String.valueOf(dd));
                paddedAdd(mm_l, 4, sb);
                break;

            case 3:
                // Decimal degrees are rounded to four places, so 47.203889 becomes 47.2039.
                return String.valueOf(round(value, 4));

            case 4: // DDMMSS.ss
                dd = (int) value;
                reminder_mm = (value - dd) * 60.0f;
                mm = (int) reminder_mm;
                // Seconds keep their fraction here and are rounded to two places by paddedAdd.
                double ss_l = (reminder_mm - mm) * 60.0f;

                sb.append(String.valueOf(dd));
                paddedAdd(mm, sb);
                paddedAdd(ss_l, 2, sb);
                break;

            default:
                throw new IllegalArgumentException("convertCoordinate2String, unsupported format " + format);
        }

        if (neg) {  // Wenn negativ wieder negativ machen!
            sb.insert(0, "-");
        }

        return sb.toString();
    }

    /**Die Variable mLat und mLon werden ausgelesen!
     * Ist keine gültige Koordinate eingegeben, wird null zurückgegeben und der Fehler in errorInfo
     * abgelegt.*/
    private Coordinate getCoordinate(int format, StringBuffer errorInfo) {
        // Parses mLat and mLon in the given format, and both must be non-empty or the result is
        // null with message "0152". Any parse or projection failure also gives null, with a
        // message appended to errorInfo when it is not null. The result starts at latitude 0,
        // longitude 0, altitude -1.
        Coordinate result = new Coordinate(0, 0, -1);

        // When a preset exists, transferValues is applied from it first; only latitude and
        // longitude are then overwritten from the fields.
        if (mPresetCoord != null) {// wird zur weiterverarbeitung gebraucht!
            result.transferValues(mPresetCoord);
        }

        if (mLat != null && mLat.getString().length() != 0) {
            if (mLon != null && mLon.getString().length() != 0) {
                if (format == 5) {
                    try {
                        // Format 5 is requested only when fill built the UTM fields, which also
                        // created mZone.
                        double northing = Float.valueOf(toString(mLat)).floatValue();
                        double easting = Float.valueOf(toString(mLon)).floatValue();
                        int zone = mZone.getSelectedIndex() + 1; // Zonen beginnen bei 1

                        // utm2ll( easting, northing, zone): result[ latitude, longitude]
                        double ll[] = TransversalMercatorProjection.utm2ll(easting, northing, zone);
                        result.setLatitude(ll[0]);
                        result.setLongitude(ll[1]);
                    } catch (Exception e) {
                        result = null;
                        if (errorInfo != null) {
                            errorInfo.append("0151 Ungültige UTM Coordinate! " + e.toString());
                        }
                    }

                } else if (format == 6) {
                    try {
                        // CH1903 text is parsed raw, without the comma handling of
                        // toString(TextField).
                        double northing = Float.valueOf(mLat.getString()).floatValue();
                        double easting = Float.valueOf(mLon.getString()).floatValue();

                        // ch19032ll( easting, northing): result[ latitude, longitude]
                        double ll[] = Ch1903Projection.ch19032ll(easting, northing);
                        result.setLatitude(ll[0]);
                        result.setLongitude(ll[1]);
                    } catch (Exception e) {
                        result = null;
                        if (errorInfo != null) {
                            errorInfo.append("0151 Ungültige CH1903 Coordinate! " + e.toString());
                        }
                    }

                } else if (format == 7) {
                    try {
                        String str = mLat.getString();
                        // Only mLat is read; the placeholder in mLon is ignored.
                        double[] latlon = TransversalMercatorProjection.parseUtmrefString(str);
                        result.setLatitude(latlon[0]);
                        result.setLongitude(latlon[1]);
                    } catch (Exception e) {
                        result = null;
                        if (errorInfo != null) {
                            errorInfo.append("0151 Ungültige UTM Coordinate! " + e.toString());
                        }
                    }

                } else {
                    try {
                        // A latitude failure returns at once with "0031"; a longitude failure
                        // below appends "0032" and sets the result to null.
                        result.setLatitude(convertString2Coordinate(toString(mLat), format));
                    } catch (Exception e) {
                        if (errorInfo != null) {
                            errorInfo.append(StringHelper.replaceVariables("0031 Ungültige Breite: @",
                                    new String[]{toString(mLat)}) + " " + e.toString());
                        }
                        return null; // Weil es gibt keine brauchbaren informationen!
                    }
                    try {
                        result.setLongitude(convertString2Coordinate(toString(mLon), format));
                    } catch (Exception e) {
                        if (errorInfo != null) {
                            errorInfo.append(StringHelper.replaceVariables("0032 Ungültige Länge: @",
                                    new String[]{mLon.getString()}) + " " + e.toString());
                        }
                        result = null;
                    }
                }
            } else {
                if (errorInfo != null) {
                    errorInfo.append("0152 Kein Wert eingegeben!");
                }
                result = null;
            }
        } else {
            if (errorInfo != null) {
                errorInfo.append("0152 Kein Wert eingegeben!");
            }
            result = null;
        }

        return result;
    }

    /**Wertet die Eingabe aus. Liefert false, wenn keine gültige Koordinate eingegeben wurde,
     * ansonsten das Ergebnis von onValueEntered.*/
    public boolean onValueEnteredInt() {
        StringBuffer errorInfo = new StringBuffer();
        // The result is stored before it is checked, so getCoordinate() returns null after invalid
        // input.
        mCoordinate = getCoordinate(getFormat(), errorInfo);

        // Nur bei gültiger Koordinate wird onValueEntered aufgerufen, ansonsten wird der Fehler gemeldet
        if (mCoordinate != null) {
            // The subclass's return value is passed through unchanged.
            return onValueEntered(mCoordinate);
        } else {
            Log.logError(errorInfo.toString());
            return false;
        }
    }

    /**Wird mit der eingegebenen Koordinate aufgerufen.*/
    protected boolean onValueEntered(Coordinate coord) {
        // The default accepts every coordinate; subclasses override it to check or use the value.
        return true;
    }

    /**Zeigt den Dialog an.*/
    public void showDisplayable() {
        mCoordinate = null; // Ergebnis zurücksetzen
        GuiMaster.getDefaultDisplay().setCurrent(this);
    }
}
