/*
 * Reads GPS data over a Bluetooth connection opened from a connection URL. init opens the
 * StreamConnection and its input stream straight away. The output stream is opened only on first
 * request. close releases the streams and the connection. The reader does not split data into
 * lines, so callers must read the raw stream from getInputStream.
 */
package fendelor.bluetooth;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import fendelor.apps.common.Application;
import fendelor.gps.IGpsReader;
import fendelor.util.Log;

public class BtGpsReader implements IGpsReader
{
    public static final int AUTO_CONST_5 = -645479648;
    String mConnectionUrl;
    StreamConnection mConnection;
    InputStream mInputStream = null;
    OutputStream mOutputStream = null;

    public BtGpsReader()
    {
    }

    public BtGpsReader(String bluetooth_connection_url) throws Exception
    {
        init(bluetooth_connection_url);
    }

    private void init(String bluetooth_connection_url) throws Exception
    {
        mConnectionUrl = bluetooth_connection_url;
        mConnection = null;
        // Any failure to open is logged and rethrown, leaving no connection behind.
        try { mConnection = (StreamConnection) Connector.open(mConnectionUrl); }
        catch(Exception ex)
        {
            Log.logErrorNoUi("BtGpsReader- open failed! Url:\"" + mConnectionUrl + "\"", ex);
            throw ex;
        }
        try { mInputStream = mConnection.openInputStream(); }
        catch(Exception ex_2) 
        {
            Log.logErrorNoUi("BtGpsReader- openInputStream() failed! (" + mConnectionUrl + ")", ex_2);
            // The connection is closed before rethrowing, so a failed input stream does not leave
            // the link open.
            if (mConnection != null) { mConnection.close(); }
            throw ex_2;
        }
    }

    public void close() throws Exception
    {
        // Each close is guarded on its own, so one failing stream does not stop the others from
        // being closed; all fields are then nulled, so a second close does nothing.
        try { if (mInputStream != null) { mInputStream.close(); }} catch(Exception ex) {}
        try { if (mOutputStream != null) { mOutputStream.close(); }} catch(Exception ex_1) {}
        try { if (mConnection != null) { mConnection.close(); }} catch(Exception ex_2) {}
        mOutputStream = null;
        mInputStream = null;
        mConnection = null;
        Application.gc();
    }

    /**
     * Always returns null and pairs with supportLines returning false; data is only available
     * through getInputStream.
     */
    public String readLine() { return null; }
    public boolean supportLines() { return false; }

    public InputStream getInputStream() { return mInputStream; }

    public OutputStream getOutputStream() throws Exception
    {
        synchronized(this) 
        {
            // Opened lazily under the object lock, so concurrent callers share one output stream
            // instead of opening two.
            if (mOutputStream == null) { mOutputStream = mConnection.openOutputStream(); }
		    return mOutputStream;
        }
    }

    public String toString() { return mConnectionUrl; }
    /**
     * Rebuilds the reader from a URL string like the one toString returns, reopening the
     * connection through init.
     */
    public void fromString(String str) throws Exception { init(str); }
}
