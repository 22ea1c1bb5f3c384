package fendelor.protocol.nmea0183;

import fendelor.gps.IGpsInformation;

/**
 * Implementation of NMEA0183 protocol supporting the GPGGA sentence
 */
public class SentenceGpGga extends SentenceBase
{
    public static final String TYPE = "GPGGA";

    @Override
    public String getTypeName()
    {
        return TYPE;
    }

    @Override
    public void setNew(boolean isNew)
    {
        mNewGpGpa = isNew;
    }

    @Override
    public boolean setValue(int nr, String s)
    {
        // Empty fields leave the current value, which may have been copied from the previous
        // sentence.
        if ((s == null) || (s.length() == 0))
        {
            // empty string, do nothing
            return false;
        }

        switch (nr)
        {
        // Not reached from ProtocolHandler, which starts at field 1.
        case 0: {
            // no use for typename
            if (!s.equals(TYPE))
            {
                // this sentence does not match
                throw new IllegalArgumentException(
                        "Invalid value 0 (typename): " + s);
            }
        }
        break;

        case 1: {
            // time ignored by now
            return false;
        }

        case 2: {
            // latitude DDMM.MMMMM ddmm.mmmmm
            mLocation.setLatitude(decodeDegreesMinutesString(s, 2));
        }
        break;

        // Applies the sign to whatever latitude mLocation holds, so field 2 must have been set
        // earlier in the same pass.
        case 3: {
            // direction from perspective of equator: North/South

            mLocation.setLatitude(decodeDirectionCharacter(
                    (float) mLocation.getLatitude(), s.charAt(0)));
        }
        break;

        case 4: {
            // longitude DDDMM.MMMMM dddmm.mmmmm

            mLocation.setLongitude(decodeDegreesMinutesString(s, 3));
        }
        break;

        case 5: {
            // direction from perspective of prime meridian: east/west

            mLocation.setLongitude(decodeDirectionCharacter(
                    (float) mLocation.getLongitude(), s.charAt(0)));
        }
        break;

        case 6: {
            // quality indicator
            // 0 = Fix not available or invalid
            // 1 = GPS SPS Mode, fix valid
            // 2 = Differential GPS, SPS Mode, fix valid
            // 6 = Dead Reckoning Mode, fix valid

            int val = Integer.parseInt(s);
            boolean known_value;
            switch (val)
            {
            case 0:
            case 1:
            case 2:
            case 6:
                known_value = true;

                break;

            default:
                known_value = false;
            }

            // Unknown codes leave -1 (unset). Known codes are remapped: 0 to 0, 6 to 1, 1 to 2 and
            // 2 to 3.
            mQuality = -1;

            if (known_value)
            {
                if (val == 0)
                {
                    mQuality = 0;
                } else if (val == 6)
                {
                    mQuality = 1;
                } else if (val == 1)
                {
                    mQuality = 2;
                } else if (val == 2)
                {
                    mQuality = 3;
                }
            }

        }
        break;

        case 7: {
            // number of satellites in use (00-12)
            mSatelliteCount = Integer.parseInt(s);

        }
        break;

        case 8: {
            // horizontal dilution of precisiion (0.5 t0 99.9)
            mHorizontalDilutionOfPrecisiion = Float.parseFloat(s);

        }
        break;

        case 9: {
            // Antenna altitude
            mLocation.setAltitude(Float.parseFloat(s));

        }
        break;

        // Any unit but meters throws, and ProtocolHandler then discards the whole sentence.
        case 10: {
            // / unit of altitude - meters
            if (s.charAt(0) != 'M')
            {
                // valid sentences have the altitude measured in meters -
                // otherweise something is obsolete and invalid we can't handle
                throw new IllegalArgumentException("Unexpected value: " + s);
            }
        }
        break;

        case 11:
            // ignored: Height of GEOID (mean sea level) above WGS84 ellipsoid
            return false;

        case 12:
            // ignored: time since last DGPS update
            return false;

        }
        // Field numbers above 12 are accepted without storing anything.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IGpsInformation clone()
    {
        SentenceGpGga ret = new SentenceGpGga();
        // transferValues copies only set values and not the new flags, so those are copied
        // explicitly.
        ret.transferValues(this);

        ret.mNewGpGpa = this.mNewGpGpa;
        ret.mNewGpRmc = this.mNewGpRmc;

        return ret;
    }
}
