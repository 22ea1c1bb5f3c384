/*
 * Location reading from a GPS fix, adding a quality level and flags that tell which sentence types
 * refreshed it.
 */
package fendelor.gps;

import fendelor.location.ILocation;

public interface IGpsInformation extends ILocation
{
  /**
   * Sentinel values mark fields with no data; quality rises from 0 (invalid) to 3 (high).
   */
  public final static int    UNDEFINED = -1;
  public final static float  VELOCITY_UNDEFINED = -1.0f;
  public final static float  HEIGHT_UNDEFINDED = -100000.0f;
  public final static int    QUALITY_INVALID   = 0;
  public final static int    QUALITY_LOW       = 1;
  public final static int    QUALITY_NORMAL    = 2;
  public final static int    QUALITY_HIGH      = 3;
  public final static int    QUALITY_UNDEFINED = -1;
  
  public int getQuality();
  public boolean isNewGpRmc();
  public boolean isNewGpGga();
  
  public IGpsInformation clone();
};
