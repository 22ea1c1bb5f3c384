/*
 * Holds an input stream, an output stream and a connection in public fields set by the caller, and
 * hands out the input stream. close shuts the output stream, then the input stream, then the
 * connection; each step sits in its own try block, so a failure in one still lets the later ones
 * run, and null fields are skipped.
 */
package fendelor.io;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public class InputStreamContainerImpl implements InputStreamContainer
{
    public InputStream mInputStream;
    public OutputStream mOutputStream;
    public Connection mConnection;

    public InputStream getInputStream() throws Exception
    {
        return mInputStream;
    }
    
    public void close() throws Exception
    {
        try
        {
            if (null != mOutputStream)
            {
                mOutputStream.close();
            }
        }
        catch (Exception e)
        {
            // ignore exceptions while disposing.
        }

        try
        {
            if (null != mInputStream)
            {
                mInputStream.close();
            }
        }
        catch (Exception e)
        {
            // ignore exceptions while disposing.
        }

        try
        {
            if (null != mConnection)
            {
                mConnection.close();
            }
        }
        catch (Exception e)
        {
            // ignore exceptions while disposing.
        }
    }
    
}
