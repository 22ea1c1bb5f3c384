/*
 * Reads text lines from a serial port opened through a CommConnection URL and exposes the port's
 * input and output streams. The URL constructor and fromString both call connect(), which opens
 * the connection, then the input stream with a line reader, then the output stream, undoing
 * earlier steps if a later one fails. When start/stop sending is on, a start command goes out
 * after connecting and a stop command goes out before close() releases the streams. toString
 * returns the URL, so passing that value to fromString reopens the same port.
 */
package fendelor.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

import fendelor.apps.common.Application;
import fendelor.io.BufferedReader;
import fendelor.util.Log;

public class GpsReaderComm implements IGpsReader
{
  String          mConnectionUrl   = null;
  CommConnection  mConnection;

  InputStream     mInputStream     = null;
  OutputStream    mOutputStream    = null;
  BufferedReader  mReader          = null;
  
  boolean         mSendStartStop   = false;
  
  /**
   * Counts consecutive null results from readLine; any non-null line resets it to 0.
   */
  int errCounter;

  public static final int AUTO_CONST_8 = -1155900685;

  public GpsReaderComm() {}

  public GpsReaderComm(String url, boolean send_start_stop) throws Exception
  {
    mConnectionUrl   = url;
    mSendStartStop   = send_start_stop;

    if (!connect()) throw new Exception("Unable to open port \"" + mConnectionUrl + "\"");
    if (mSendStartStop) sendStart();
  }

  private boolean sendStart()
  {
    // NMEA
    String cmd = "$STA\r\n";
    
    try
    {
      mOutputStream.write(cmd.getBytes());
      mOutputStream.flush();
      return true;
    }
    catch (Exception e)
    {
      Log.logErrorNoUi("Unable to send start command");
    }
    return false;
  }

  private boolean sendStop()
  {
    // NMEA
    String cmd = "$STO\r\n";

    try
    {
      mOutputStream.write(cmd.getBytes());
      mOutputStream.flush();
      return true;
    }
    catch (Exception e)
    {
      Log.logErrorNoUi("Unable to send stop command");
    }
    return false;
  }

  public String readLine() throws IOException
  {
    String line;
    line = mReader.readLine();
    // A null line counts as a failed read, and the 20th in a row throws an IOException; for
    // example, 19 nulls followed by one line set the counter back to 0 without throwing.
    if (line == null)
    {
      errCounter++;
      if (errCounter == 20) throw new IOException("Comm IO reached!");
    }
    else
      errCounter = 0;
    return line;
  }

  public boolean supportLines()
  {
    return true;
  }

  private boolean connect()
  {
    try
    {
     mConnection = (CommConnection) Connector.open(mConnectionUrl);
    }
    catch (Exception e)
    {
      mConnection = null;
      Log.logErrorNoUi("Unable to open port \""+ mConnectionUrl + "\" " + e);
      return false;
    }

    try
    {
      mInputStream     = mConnection.openInputStream();
      mReader          = new BufferedReader(new InputStreamReader(mInputStream), 160);
    }
    catch (Exception e)
    {
      mInputStream     = null;

      // Each failure path closes and nulls what was already opened, so a false return leaves no
      // connection field set.
      try { mConnection.close(); } catch (Exception f) { 
      } finally {  
        mConnection = null; }

      Log.logErrorNoUi("Unable to open input stream");
      return false;
    }

    try
    {
      mOutputStream    = mConnection.openOutputStream();
    }
    catch (Exception e)
    {
      mOutputStream    = null;

      try { mInputStream.close(); } catch(Exception f) { 
      } finally {
        mInputStream     = null; }

      try { mConnection.close(); } catch(Exception f) { 
      } finally {
      mConnection = null; }

      Log.logErrorNoUi("Unable to open output stream");
      return false;
    }

    return true;
  }

  public void close() throws Exception
  {
    // The streams and the connection are closed even if sending the stop command fails.
    try
    {
      // Stop is sent only while a connection exists and start/stop sending was requested in the
      // constructor.
      if (mConnection != null && mSendStartStop) sendStop();
    }
    catch (Exception e) {}
    try { if (mInputStream != null) mInputStream.close(); } catch (Exception f) {}
    try { if (mOutputStream != null) mOutputStream.close(); } catch (Exception f) {}
    try { if (mConnection != null) mConnection.close(); } catch (Exception f) {}

    mOutputStream    = null;
    mInputStream     = null;
    mConnection      = null;

    Application.gc();
  }

  public InputStream getInputStream()
  {
    return mInputStream;
  }

  public OutputStream getOutputStream() throws Exception
  {
    synchronized(this)
    {
      // Opens the output stream lazily under the object lock, for example after close() nulled it;
      // this requires mConnection to be non-null.
      if (mOutputStream == null)
      {
        mOutputStream = mConnection.openOutputStream();
      }
      return mOutputStream;
    }
  }

  public String toString()
  {
    return mConnectionUrl;
  }

  public void fromString(String str) throws Exception
  {
    mConnectionUrl   = str;
    if (!connect()) throw new Exception("Unable to open port \"" + mConnectionUrl + "\"");
    // Unlike the constructor, this sends the start command whether or not mSendStartStop is set.
    sendStart();
  }
}
