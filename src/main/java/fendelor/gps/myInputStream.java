/*
 * Reads a file through the J2ME file connection API and forwards reads to its stream. At end of
 * stream it replays the file from the start, unless the name ends in "trk". The three-argument
 * read also limits each call to 160 bytes and sleeps 300 ms, pacing how fast callers receive the
 * data.
 */
package fendelor.gps;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fendelor.io.InputStreamForwarder;
import fendelor.util.Log;
import fendelor.util.StringHelper;

class myInputStream extends InputStreamForwarder
{
    FileConnection mFc = null;
    InputStream mIs = null;
    String mFilename;

    boolean mLoop = true;

    myInputStream(final String file_name) throws IOException
    {
        // Files whose names end in trk are read once; any other file is reopened each time it
        // reaches end of stream.
        mLoop = !file_name.endsWith("trk");
        setForwardTo(openFile(file_name));
    }

    /**
     * Closes any stream and connection still open before reopening, so a loop restart does not
     * leave the old handles open. If the file does not exist, it closes the connection and throws
     * IOException.
     */
    private InputStream openFile(String file_name) throws IOException
    {
        if (mIs != null)
        {
            mIs.close();
        }
        if (mFc != null)
        {
            mFc.close();
        }
        mFc = (FileConnection) Connector.open(file_name, Connector.READ);
        if (!mFc.exists()) {
            try {mFc.close();} catch (IOException e){};
            throw new IOException(StringHelper.replaceVariables("0021 Konnte Datei nicht \u00f6ffnen! \"@\"", new String[]{file_name}));
        }
        mIs = mFc.openInputStream();

        mFilename = file_name;
        return mIs;
    }

    @Override
    public int read() throws IOException
    {
        // In loop mode, end of stream reopens the file and retries the read once, so an empty file
        // still returns -1.
        int ret = super.read();
        if (ret < 0 && mLoop)
        {
            setForwardTo(openFile(mFilename));
            ret = super.read();
        }
        return ret;
    }

    @Override
    public int read(final byte[] buffer) throws IOException
    {
        int ret = super.read(buffer);
        if (ret < 0 && mLoop)
        {
            setForwardTo(openFile(mFilename));
            ret = super.read(buffer);
        }
        return ret;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length)
            throws IOException
    {
        // Reads through a 160-byte scratch buffer: a request for 500 bytes gets at most 160, while
        // a request for 40 reads up to 40.
        byte[] mBuf = new byte[160];
        final int len = length > mBuf.length ? mBuf.length : length;
        int ret = super.read(mBuf, 0, len);
        if (ret > 0)
        {
            System.arraycopy(mBuf, 0, buffer, offset, ret);
        }
        // Every call pauses 300 ms, including the one that reaches end of stream.
        try {Thread.sleep(300);} catch (Exception e){};
        if (ret < 0 && mLoop)
        {
            setForwardTo(openFile(mFilename));
            // The retry uses the same clamped length and copies only a positive count into the
            // caller's buffer at offset.
            ret = super.read(mBuf, 0, len);
            if (ret > 0)
            {
                System.arraycopy(mBuf, 0, buffer, offset, ret);
            }
        }
        return ret;
    }

    @Override
    public void close()
    {
        try
        {
            mInputStream.close();
            mFc.close();
        }
        catch (Exception e)
        {
            Log.logErrorNoUi("close failed!" + "\nError: " +  e);
        }

    }
}
