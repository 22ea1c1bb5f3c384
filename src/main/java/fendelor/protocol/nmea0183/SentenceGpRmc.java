package fendelor.protocol.nmea0183;

import fendelor.gps.IGpsInformation;

/**
 * "Protokoll" für GPRMC Satz 
 * (Recommended Minimum Specific GPS/Transit Data)
 * 
 * z.B 
 * $GPRMC,185231.000,A,4807.0585,N,01529.6190,E,0.18,3.32,180509,,*19<CR><LF>
 */
public class SentenceGpRmc extends SentenceBase {
    /** Gibt den Typ des Protokoll an */
	public static final String TYPE = "GPRMC";

	int mhhmmss[] = null;
	boolean mReceivedWarning = false;
	char mModus = ' ';

	/**
	 * Wird benötigt um festzustellen ob der Satz schon verarbeitet wurde.
	 */
	public void setNew(boolean pNew) {
		mNewGpRmc = pNew;
	}

	/**
	 * Setzt den Wert an der angegebenen Position des Satzes.
	 */
	public boolean setValue(int pPos, String pValue) {
		// Empty fields are skipped and report false, so the earlier value of that field stays in
		// place.
		if (pValue == null || pValue.length() == 0) {
			return false;
		}
		// --- //
		switch (pPos) {
			case 0:
			if (!pValue.equals(TYPE)) {
				throw new RuntimeException("Invalid value " + pPos
						+ " (typename): " + pValue);
			}
			break;

		    case 1:
			   mhhmmss = string2HoursMinutesSeconds(pValue);
			   break;

		    case 2:
			   // 'V' marks the fix as void; any other status character clears the warning.
			   mReceivedWarning = (pValue.charAt(0) == 'V') ? true:false ;
			   break;

		    case 3:
                double latitude = decodeDegreesMinutesString(pValue, 2);
                mLocation.setLatitude(latitude);
			   break;

		    // Field 4 must come after field 3, because the hemisphere is applied to the latitude
		    // already stored. The same holds for fields 5 and 6.
		    case 4:
			   double north = decodeDirectionCharacter((
			      float)mLocation.getLatitude(), pValue.charAt(0));
			   mLocation.setLatitude(north);
			   break;

		    case 5:
                double longitude = decodeDegreesMinutesString(pValue, 3);
                mLocation.setLongitude(longitude);
			   break;

		    case 6:
			   double east = decodeDirectionCharacter((
			       float)mLocation.getLongitude(), pValue.charAt(0));
			   mLocation.setLongitude(east);
			   break;

		    // 1 knot is 0.5144 m/s, so 0.18 knots gives about 0.093 m/s.
		    case 7:
			   // Knoten in m/s
			   mVelocity = Float.parseFloat(pValue) * 0.5144f;
			   break;

		    case 8:
			   mWahrerKurs = Float.parseFloat(pValue);
			   break;

		    case 9:
		    case 10:
		    case 11:
			   // Datum und Missweisung werden nicht ausgewertet
			   return false;

		    // 'A' and 'D' give quality 2, 'E' gives 1, 'N' gives 0, and any other character gives -1.
		    case 12:
			   char nme_modus = pValue.charAt(0);
			   // The package has value other than 'A' or 'D', such as N
               if(  (nme_modus=='A')||(nme_modus=='D')) {
                  mQuality = 2;
               }
               else if(nme_modus=='E') {
                  mQuality = 1;
               }
               else if(nme_modus=='N') {
                  mQuality = 0;
               }
               else
            	   mQuality = -1;
			   break;
		}

		return true;
	}

	public IGpsInformation clone() {
		SentenceGpRmc ret = new SentenceGpRmc();
		ret.transferValues(this);
		// Both new-flags are copied after transferValues so the clone reports the same processing
		// state.
		ret.mNewGpGpa = mNewGpGpa;
		ret.mNewGpRmc = mNewGpRmc;
		return ret;
	}

    public String getTypeName() {
        return TYPE;
    }
}
