package fendelor.location;

public class Ch1903Projection extends MapProjectionBase
{
  // Singleton-Instanz
  private static Ch1903Projection mTmProjection;

  public Ch1903Projection(String[] parameters, ReferenceSection[] reference_sections) throws Exception
  {
    super(reference_sections);
    init();
  }

  private Ch1903Projection()
  {
  }


  /**
   * Rechnet aus Latitude- und Longitude-Werten in Easting- und Northing-Werte nach Schweizer Koordinatensystem um.
   * @param lat double
   * @param lon double
   * @param sep_char char
   * @return String
   */
  public static String ll2ch1903String(double lat, double lon,char sep_char)
  {
    String s = "ERR-CH1903!";
    try
    {
      double[] ret = ll2ch1903(lat,lon);
      StringBuffer sb = new StringBuffer();
      sb.append("E ");
      // The (int) cast truncates metres toward zero instead of rounding.
      sb.append(String.valueOf((int)ret[0]));
      sb.append(sep_char);
      sb.append("N ");
      sb.append(String.valueOf((int)ret[1]));
      s = sb.toString();
    } catch (Exception e)
    {
    }
    return s;
  }



  public static String[] ll2ch1903StringSegments(double lat, double lon)
  {
    String[] ss;
    try
    {
      double[] ret = ll2ch1903(lat,lon);
      StringBuffer sb = new StringBuffer();
      ss = new String[] { "E",String.valueOf((int)ret[0]),"N",String.valueOf((int)ret[1]) };
    }
    catch (Exception e)
    {
      // The error result has two elements, not four.
      ss = new String[] { "ERR-CH1903(2)!","" };
    }
    return ss;
  }



  public static double[] ll2ch1903(double lat,double lon) throws Exception
  {
    // Created on first use through the private constructor and then shared by both static
    // converters.
    if (mTmProjection == null) mTmProjection = new Ch1903Projection();
    return mTmProjection.ll2xy(lat,lon);
  }

  public static double[] ch19032ll(double easting,double northing) throws Exception
  {
    if (mTmProjection == null) mTmProjection = new Ch1903Projection();
    return mTmProjection.xy2ll(easting,northing);
  }

  /**
   * Berechnet von Latitude- und Longitude-Koordinaten die CH1903-Koordinaten (Easting und Northing) aus.
   * @param lat double
   * @param lon double
   * @return double[]
   */
  @Override
  protected double[] ll2xy(double lat,double lon)
  {
    double  phi,dach,ret_x,ret_y;
    // Degrees are turned into arcseconds and offset, then scaled to units of 10000 arcseconds. For
    // example, lat 46.95108 gives phi of about -0.000477.
    phi = (3600*lat - 169028.66) / 10000;
    dach = (3600*lon - 26782.5) / 10000;
    ret_y = 200147.07 + 308807.95 * phi + 3745.25 * (dach*dach) + 76.63 * (phi*phi) + 119.79 * (phi*phi*phi) - 194.56 * (dach*dach*phi);
    ret_x = 600072.37 + 211455.93 * dach - 10938.51 * dach * phi - 0.36 * dach * (phi*phi) - 44.54 * (dach*dach*dach);
    return new double[] { ret_x, ret_y };
  }

  /**
   * Berechnet aus CH1903-Koordinaten (Easting und Northing) Latitude und Longitude.
   * @param E double
   * @param N double
   * @return double[]
   */
  @Override
  protected double[] xy2ll(double E,double N)
  {
    double x2,y2,ret_lon,ret_lat;
    x2 = (N - 200000) / 1000000;
    y2 = (E - 600000) / 1000000;
    // The result is in units of 10000 arcseconds, and *100/36 turns it into degrees. At E=600000
    // and N=200000, lon is about 7.4386 and lat about 46.9511.
    ret_lon = (2.6779094 + 4.728982 * y2 + 0.791484 * y2*x2 + 0.1306 * y2*x2*x2 - 0.0436 * y2*y2*y2)*100/36;
    ret_lat = (16.9023892 + 3.238272 * x2 - 0.270978 * y2*y2 - 0.002528 * x2*x2 - 0.0447 * y2*y2*x2 - 0.0140 * x2*x2*x2)*100/36;
    // Returns {lat, lon}, which is the reverse of the {x, y} order from ll2xy.
    return new double[] { ret_lat, ret_lon };
  }


}
