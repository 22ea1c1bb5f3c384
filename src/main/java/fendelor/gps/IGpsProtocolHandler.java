/*
 * Turns input from an assigned reader into GPS fixes, one per call.
 */
package fendelor.gps;

public interface IGpsProtocolHandler
{
  public IGpsInformation readGpsInformation() throws Exception;
  public void setReader(IGpsReader reader);
}
