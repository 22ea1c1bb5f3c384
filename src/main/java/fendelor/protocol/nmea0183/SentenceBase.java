package fendelor.protocol.nmea0183;

import fendelor.gps.IGpsInformation;
import fendelor.location.Coordinate;
import fendelor.util.StringHelper;

/**
 * <p>
 * Base implementation for available sentences. Contains context information
 * about sentence.
 * </p>
 */
public abstract class SentenceBase implements ISentence, IGpsInformation
{
    /**
     * {@link Coordinate} contains all coordinates parsed.
     */
    protected Coordinate mLocation = new Coordinate(0, 0, -1);

    /**
     * Qualitiy indicator value which is defined in NMEA0183 protocol.
     */
    protected int mQuality = -1;

    /**
     * Total number of satellites in use.
     */
    protected int mSatelliteCount = -1;

    /**
     * Horizontal dilution of precision as float value.
     * 
     * @see fendelor.gps.IGpsInformation#getPrecision() precision of position solution.
     */
    protected float mHorizontalDilutionOfPrecisiion = -1;

    /** Current velocity received from GPS, if available */
    protected float mVelocity = -1;

    /** Current wahrer kurs received fromGPS, if available */
    protected float mWahrerKurs = -1;

    /**
     * Set if sentence is new containing new GPS information
     */
    protected boolean mNewGpRmc = false;

    /**
     * Set if sentence is new containing new GPS information
     */
    protected boolean mNewGpGpa = false;

    /**
     * Transfer the values set in another {@link SentenceBase} to this instance
     * 
     * @param lastSentence
     */
    public void transferValues(SentenceBase lastSentence)
    {
        // location preconditions: Value latitude/longitude should be set if one
        // value is set

        if (lastSentence.mLocation.isValid())
        {
            // Copied as a pair, and only from a valid previous location.
            mLocation.setLatitude(lastSentence.mLocation.getLatitude());
            mLocation.setLongitude(lastSentence.mLocation.getLongitude());
        }

        // Compared with != -1, so negative altitudes other than exactly -1 are copied too.
        if (lastSentence.mLocation.getAltitude() != -1)
        {
            mLocation.setAltitude(lastSentence.getLocation().getAltitude());
        }

        // -1 means unset; only values above -1 are taken over. This runs before setValue, so
        // fields present in the new line then overwrite what was copied.
        mQuality = (lastSentence.mQuality > -1) ? lastSentence.mQuality
                : mQuality;

        mSatelliteCount = (lastSentence.mSatelliteCount > -1) ? lastSentence.mSatelliteCount
                : mSatelliteCount;

        mHorizontalDilutionOfPrecisiion = (lastSentence.mHorizontalDilutionOfPrecisiion > -1) ?
                lastSentence.mHorizontalDilutionOfPrecisiion
                : mHorizontalDilutionOfPrecisiion;

        mVelocity = (lastSentence.mVelocity > -1) ? lastSentence.mVelocity
                : mVelocity;

        mWahrerKurs = (lastSentence.mWahrerKurs > -1) ? lastSentence.mWahrerKurs
                : mWahrerKurs;
    }

    /**
     * Resets the new flags of the sentence
     */
    public void init()
    {
        // Clears only the flags; all values stay for merging into the next sentence.
        mNewGpRmc = false;
        mNewGpGpa = false;
    }

    /**
     * Return type name of sentence
     * 
     * @return NOT for base class
     */
    @Override
    public String getTypeName()
    {
        return "NOT";
    }

    /**
     * @return the mNewGpRmc
     */
    @Override
    public boolean isNewGpRmc()
    {
        return mNewGpRmc;
    }

    /**
     * @return the mNewGpGga
     */
    @Override
    public boolean isNewGpGga()
    {
        return mNewGpGpa;
    }

    @Override
    public abstract IGpsInformation clone();

    @Override
    public String toString()
    {
        String str = getTypeName() + " loc(" + getLocation() + ") Qy("
                + getQuality() + ") Pr(" + getPrecision() + ") Sat("
                + getSatelliteCount() + ")";

        return str;
    }

    /**
     * 
     * @param isNew
     */
    public abstract void setNew(boolean isNew);

    // //////////////////////////////////////////////////////////////////:
    // IGpsInformation implementation
    // //////////////////////////////////////////////////////////////////:

    /**
     * @return the mLocation
     */
    @Override
    public final Coordinate getLocation()
    {
        // Returns the internal object, so changes made through it change this sentence.
        return mLocation;
    }

    /**
     * @param loc the mLocation to set
     */
    public final void setLocation(Coordinate loc)
    {
        this.mLocation = loc;
    }

    /**
     * Checks if sentence contains ALL possible data received from the GPS
     * device. In this case the method returns <code>true</code>.
     * 
     * @return <code>true</code> if a complete set of information sent by the
     *         GPS device could be found; otherwise <code>false</code>
     */
    @Override
    public boolean isComplete()
    {
        // Zero latitude or longitude counts as missing, as do zero satellites or a zero precision
        // value.
        return ((mLocation.getAltitude() != -1)
                && (mLocation.getLatitude() != 0)
                && (mLocation.getLongitude() != 0) && (mQuality != -1) && ((mSatelliteCount > 0) && (mHorizontalDilutionOfPrecisiion > 0))
                && (mWahrerKurs != -1) && (mVelocity != -1));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasLocation()
    {
        double lat = mLocation.getLatitude();
        double lon = mLocation.getLongitude();

        // Positions within 0.1 degree of 0/0 on both axes count as no location, since unset
        // coordinates are 0.
        return (lat > 0.1 || lon > 0.1 || lat < -0.1 || lon < -0.1);
    }

    /**
     * @return the mVelocity
     */
    @Override
    public float getSpeed()
    {
        return mVelocity;
    }

    /**
     * @param velocity the mVelocity to set
     */
    public void setSpeed(float velocity)
    {
        mVelocity = velocity;
    }

    /**
     * @return the mSatelliteCount
     */
    @Override
    public int getSatelliteCount()
    {
        return mSatelliteCount;
    }

    /**
     * Location method is not provided by the nmea0183 protocol
     * 
     * @return always 0
     * @see fendelor.gps.IGpsInformation#getLocationMethod()
     */
    @Override
    public int getLocationMethod()
    {
        return 0;
    }

    /**
     * Hint: Returns Precision in Meters.
     * 
     * @see fendelor.gps.IGpsInformation#getPrecision()
     */
    @Override
    public float getPrecision()
    {
        // Holds the HDOP value scaled by 100. E.g. HDOP 1.5 gives 150; setPrecision divides by 100
        // again.
        return mHorizontalDilutionOfPrecisiion * 100;
    }

    public void setPrecision(float precision)
    {
        this.mHorizontalDilutionOfPrecisiion = precision / 100;
    }

    /**
     * @return the mWahrerKurs
     */
    @Override
    public float getCourse()
    {
        return mWahrerKurs;
    }

    /**
     * @param course the mWahrerKurs to set
     */
    public void setCourse(float course)
    {
        this.mWahrerKurs = course;
    }

    /**
     * @return the mQuality
     */
    @Override
    public int getQuality()
    {
        return mQuality;
    }

    @Override
    public int getQualityLevel()
    {
        int ret = 0;

        // 0 or less means unknown, and the satellite count alone then decides.
        boolean qualKnown = (mHorizontalDilutionOfPrecisiion > 0);

        // Levels are tried from best to worst, and either a low HDOP or enough satellites
        // qualifies. E.g. HDOP 2.5 with 3 satellites gives 3, and unknown HDOP with 5 satellites
        // also gives 3.
        if ((qualKnown && (mHorizontalDilutionOfPrecisiion < 2))
                || (mSatelliteCount > 5))
        {
            ret = 4;
        } else if ((qualKnown && (mHorizontalDilutionOfPrecisiion < 3))
                || (mSatelliteCount > 4))
        {
            ret = 3;
        } else if ((qualKnown && (mHorizontalDilutionOfPrecisiion < 6))
                || (mSatelliteCount > 3))
        {
            ret = 2;
        } else if ((qualKnown && (mHorizontalDilutionOfPrecisiion < 20))
                || (mSatelliteCount > 2))
        {
            ret = 1;
        }

        return ret;
    }

    // //////////////////////////////////////////////////////////////////:
    // HELPER METHODS
    // //////////////////////////////////////////////////////////////////:

    /**
     * Decode digit (character) 0 - 9 to an integer value.
     * 
     * @param c char to be decoded
     * @return int value representing the char value. Not checked if char is a
     *         digit.
     */
    public static final int char2int(char c)
    {
        // 48 is '0', so '7' gives 7. Any other character yields an out-of-range value without
        // error.
        return c - 48;
    }

    /**
     * Decode a string containing a time as hhmmss
     * 
     * @return int[] containting the hours (hh), minutes (mm) and seconds (ss)
     */
    public static final int[] string2HoursMinutesSeconds(String str)
    {
        int[] ret = new int[3];
        // Only the first six characters are read; e.g. "123456.00" gives {12, 34, 56}.
        if (str.length() < 6)
        {
            throw new IllegalArgumentException(StringHelper.replaceVariables(
                    "0083 Invalid hhmmss string: \"@\"", new String[] { str }));
        }

        ret[0] = char2int(str.charAt(0)) * 10 + char2int(str.charAt(1));
        ret[1] = char2int(str.charAt(2)) * 10 + char2int(str.charAt(3));
        ret[2] = char2int(str.charAt(4)) * 10 + char2int(str.charAt(5));

        return ret;
    }

    /**
     * Decodes the ddmmyy coding to it components dd, mm and yy (and return an
     * int array containing the values).
     * 
     * @param str string to be decoded
     * @return int[] with all values.
     */
    public static final int[] string2DdMmYy(String str)
    {
        // Same two-digit layout, so "311299" gives {31, 12, 99}.
        return string2HoursMinutesSeconds(str);
    }

    /**
     * Convert a degree value to float
     * 
     * @param value string containing degree value as coded in sentence
     * @param integer_len length of integer part in degree coding
     * @return coord value in format not nmea format
     */
    public static final float decodeDegreesMinutesString(String value,
            int integer_len)
    {
        // E.g. "5212.3456" with integer_len 2 gives 52 + 12.3456 / 60 = 52.20576. Short input
        // throws from substring, and a non-numeric part throws NumberFormatException.
        String str_int_part = value.substring(0, integer_len);
        String str_float_part = value.substring(integer_len);
        return Integer.parseInt(str_int_part)
                + (Float.parseFloat(str_float_part) / (float) 60);
    }

    /**
     * Sign the given value depending on the direction character.
     * 
     * @param value value to be depending on nmea0183 format value as coded in
     *        sentence
     * @param c direction
     * @return value as real degree value
     */
    public static final float decodeDirectionCharacter(float value, char c)
    {
        float abs_value = value;

        if ((c == 'N') || (c == 'E'))
        {
            // positive
        } else if ((c == 'S') || (c == 'W'))
        {
            abs_value *= -1;
        } else
        {
            // parseSentence catches this and discards the whole sentence.
            throw new IllegalArgumentException(StringHelper.replaceVariables(
                    "0084 Invalid direction character: '@'",
                    new String[] { "" + c }));
        }

        return abs_value;
    }
}
