/*
 * Turns NMEA 0183 text into GPS fixes. Lines come either from a line-capable IGpsReader or from a
 * BufferedReader wrapped around a raw stream. Only the newest GPGGA and GPRMC texts are kept, and
 * they are parsed into sentence objects at most every 200 ms unless forced. Each parsed sentence
 * first inherits the still-set values of the previous one, so mLastSentence gathers position,
 * quality and motion data from both types. readGpsInformation polls lines and hands out clones,
 * readSentence(String[]) parses a whole batch, and a reader or stream must be set before polling.
 */
package fendelor.protocol.nmea0183;

import java.io.InputStream;
import java.io.InputStreamReader;

import fendelor.gps.IGpsInformation;
import fendelor.gps.IGpsProtocolHandler;
import fendelor.gps.IGpsReader;
import fendelor.io.BufferedReader;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.StringHelper;
import fendelor.util.WmException;

public class ProtocolHandler implements IGpsProtocolHandler
{
    /**
     * Stripped from the start of a line before type matching, so the checksum is computed over the
     * text after it.
     */
    private static final String DEL = "$";

    private IGpsReader mGPSReader = null;

    private BufferedReader mReader = null;

    private InputStream mReaderStream;

    /**
     * Counts lines whose checksum did not match; nothing here reads or resets it.
     */
    private int mChecksumCounter;

    private SentenceBase mLastSentence = null;

    /**
     * Shared split buffer reused by every parse; fields beyond its 16 slots are dropped.
     */
    private String[] mItems = new String[16];

    /**
     * Pending raw GPGGA text; a newer line replaces it, and it is cleared once parsed.
     */
    private String mStrGpGga = null;

    private String mStrGpRmc = null;

    /**
     * Minimum milliseconds between unforced parses of the pending lines.
     */
    private static final int PARSE_INTERVALL = 200;

    private long mLastCreateTime = 0;

    static final String PROPERTY_GPS_BLOCKING = "blocking read";

    public ProtocolHandler()
    {
        try
        {
            // Registers the blocking-read switch with default true; a failure is only logged, so
            // construction does not fail on it.
            PropertyManagerMe.getInstance().setPropertyTypeInfo(
                    PROPERTY_GPS_BLOCKING,
                    "true",
                    new PropertyTypeInfo(PropertyTypeInfo.GRP_GPS,
                            PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE,
                            "Blockierendes Lesen", "Blockierendes Lesen", null,
                            PropertyManagerMe.EXIT_REQUESTED));
        } catch (Exception ex)
        {
            Log.logErrorNoUi("", ex);
        }
    }

    public ProtocolHandler(IGpsReader reader)
    {
        this();

        if (reader.supportLines())
        {
            mGPSReader = reader;
        } else
        {
            setInputStream(reader.getInputStream());
        }
    }

    @Override
    public void setReader(IGpsReader reader)
    {
        // A line-capable reader is read directly, otherwise its stream is wrapped. readSentence()
        // prefers mReader once it is set, so a stream set earlier takes precedence over a line
        // reader set later.
        if (reader.supportLines())
        {
            mGPSReader = reader;
        } else
        {
            setInputStream(reader.getInputStream());
        }
    }

    public void setInputStream(InputStream inputStream)
    {
        mReaderStream = inputStream;

        // Stays blocking if the property cannot be read.
        boolean blocking = true;
        try
        {
            blocking = PropertyManagerMe.getInstance().getPropertyBool(
                    PROPERTY_GPS_BLOCKING);
        } catch (Exception ex)
        {
            Log.logErrorNoUi("", ex);
        }

        if (blocking)
        {
            mReader = new BufferedReader(new InputStreamReader(inputStream), 160);

        } else
        {

            // The non-blocking variant is also handed the raw stream; both variants use a
            // 160-character buffer.
            mReader = new BufferedReader(new InputStreamReader(inputStream),
                    inputStream, 160);
        }
    }

    private SentenceBase readSentence() throws Exception
    {
        SentenceBase ret;
        String line;

        if (mReader != null)
        {
            line = mReader.readLine();
        } else
        {
            line = mGPSReader.readLine();
        }

        // A null line yields null, so readGpsInformation pauses and retries.
        if (line != null)
        {
            Log.logNmeaInfo(line);

            ret = readSentence(line);

        } else
        {
            ret = null;
        }

        return ret;
    }

    /**
     * Process a line from a GPS input stream.
     * 
     * @param iline
     * @throws Exception
     */
    private void processSentence(String iline) throws Exception
    {
        if (iline != null)
        {

            // Only the newest GPGGA and GPRMC lines are remembered; other types are dropped and
            // nothing is parsed here.
            if (iline.startsWith(DEL))
            {
                iline = iline.substring(1);
            }

            if (iline.startsWith(SentenceGpGga.TYPE))
            {
                
                mStrGpGga = iline;
                
            } else if (iline.startsWith(SentenceGpRmc.TYPE))
            {
                mStrGpRmc = iline;
            }
        }
    }

    private void parseSentence(String iline) throws Exception
    {

        if (iline.startsWith(DEL))
        {
            iline = iline.substring(1);
        }

        SentenceBase sentence = null;

        if (iline.startsWith(SentenceGpGga.TYPE))
        {
            sentence = new SentenceGpGga();
        } else if (iline.startsWith(SentenceGpRmc.TYPE))
        {
            sentence = new SentenceGpRmc();
        }

        if (sentence != null)
        {
            int c_count;
            final char[] chars = iline.toCharArray();

            // calc checksum
            int c_sum = 0;
            // XOR of every character before '*'. For example, a sum of 0x0A becomes "a", is padded
            // to "0a", and matches a transmitted "0A" because the comparison ignores case.
            for (c_count = 0; (c_count < chars.length)
                    && (chars[c_count] != 42/* '*' */); c_count++)
            {
                c_sum ^= chars[c_count];
            }

            // checksum is transmitted as two hex digits
            String checksum = Integer.toHexString(c_sum);
            if (checksum.length() < 2)
            {
                checksum = "0" + checksum;
            }

            // A line without '*' is accepted unchecked. After a '*' at least two characters must
            // follow, else the line counts as a checksum mismatch.
            if ((c_count == chars.length)
                    || ((c_count + 3 <= chars.length) && checksum.equalsIgnoreCase(
                            iline.substring(c_count + 1, c_count + 3))))
            {
                // checksum calculated equals real checksum -> sentence valid

                if (mLastSentence != null)
                {
                    // copy not set values from last sentence -> real last
                    // sentence
                    sentence.transferValues(mLastSentence);
                }

                // Values were inherited from the previous sentence before parsing, so fields
                // present in this line overwrite them and empty fields keep the older values. A
                // parse error, including NumberFormatException (a subclass), is logged and leaves
                // mLastSentence unchanged.
                try
                {
                    // parse sentence -> set values in sentence
                    int len = StringHelper.split(iline, ',', mItems);

                    // Clamps the count if split reports more fields than the buffer holds.
                    if (len > mItems.length)
                    {
                        len = mItems.length;
                    }

                    // Field 0 is the type name, so values start at 1.
                    for (int i = 1; i < len; i++)
                    {
                        sentence.setValue(i, mItems[i]);
                    }

                    sentence.setNew(true);

                    mLastSentence = sentence;
                } catch (IllegalArgumentException ex)
                {
                    // nothing known about sentence, ignore
                    Log.logInfo("Invalid GPS data: " + iline, 10);
                }
            } else
            {
                // checksum calculated not equals real checksum
                mChecksumCounter++;
            }
        }

    }

    private void requestCreateSentences(boolean force) throws Exception
    {
        long now = System.currentTimeMillis();

        long dt = now - mLastCreateTime;

        // With lines arriving every 100 ms, a parse runs only once more than 200 ms have passed,
        // and lines in between are simply overwritten. The timestamp advances only when a parse
        // runs.
        if (force || (dt > PARSE_INTERVALL))
        {
            if (mStrGpGga != null)
            {
                // GPGGA is parsed before GPRMC. When both are pending, the GPRMC sentence becomes
                // mLastSentence and carries the GPGGA values through transferValues.
                parseSentence(mStrGpGga);
                mStrGpGga = null;
            }

            if (mStrGpRmc != null)
            {
                parseSentence(mStrGpRmc);
                mStrGpRmc = null;
            }

            mLastCreateTime = now;
        }

    }

    /**
     * Parse the given lines and return a copy of the last sentence.
     * @param lines
     * @return
     * @throws Exception
     */
    public SentenceBase readSentence(String[] lines)
            throws Exception
    {
        SentenceBase ret = null;
        
        // Pending texts are cleared so only this batch counts. Later lines of a type replace
        // earlier ones, and the parse is forced past the interval.
        mStrGpGga = null;
        mStrGpRmc = null;
        
        for(int i=0; i < lines.length; i++)
        {
            processSentence(lines[i]);
        }
        
        if( ( mStrGpGga != null) || (mStrGpRmc != null))
        {
            requestCreateSentences(true);
        }
        
        if (mLastSentence != null)
        {
            // Returns a clone, or null if no sentence has ever been parsed.
            ret = (SentenceBase) mLastSentence.clone();
        }
        
        return ret;
    }
    
    private SentenceBase readSentence(String iline) throws Exception
    {
        processSentence(iline);

        if ((mStrGpGga != null) || (mStrGpRmc != null))
        {
            requestCreateSentences(false);
        }

        // Returns the latest parsed sentence even when this line parsed nothing, so once any
        // sentence exists every non-null line gives a result.
        return mLastSentence;
    }

    @Override
    public IGpsInformation readGpsInformation() throws Exception
    {
        if ((mReader == null) && (mGPSReader == null))
        {
            throw new WmException("0081 readGpsInformation() - mReader==null");
        }

        if (mLastSentence != null)
        {
            // Clears the new flags so a returned clone reports as new only what was parsed during
            // this call.
            mLastSentence.init();
        }

        int count = 0;
        // Up to 101 reads, with a 60 ms pause after each empty one (over six seconds in total),
        // before the exception is thrown.
        do
        {
            count++;

            SentenceBase si = readSentence();
            if (si != null)
            {
                return si.clone();
            }

            Thread.sleep(60);
        } while (count <= 100);

        throw new WmException("0082 readGpsInformation - too many invalid sentences! @","" + count);
    }

}
