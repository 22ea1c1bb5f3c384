/*
 * Reader that only supplies a raw input stream built from a name; it offers no line reading and no
 * output stream.
 */
package fendelor.gps;

import java.io.InputStream;
import java.io.OutputStream;

public class GpsReaderFile implements IGpsReader
{
  private String       mFileName    = null;
  private InputStream  mInputStream = null;

  public GpsReaderFile() {}

  public GpsReaderFile(String file_name) throws Exception
  {
    mFileName    = file_name;
    fromString(file_name);
  }

  public InputStream getInputStream()
  {
    return mInputStream;
  }

  public OutputStream getOutputStream() throws Exception
  {
    return null;
  }

  /**
   * Always returns null, matching supportLines() returning false; data is available only through
   * getInputStream().
   */
  public String readLine()
  {
    return null;
  }

  public boolean supportLines()
  {
    return false;
  }

  public String toString()
  {
    return mFileName;
  }

  public void fromString(String str) throws Exception
  {
    mInputStream = new myInputStream(str);
  }

      
  public void close() throws Exception
  {
    mInputStream.close();
  }
}
