/*
 * Converts geographic latitude/longitude in degrees to and from Transverse Mercator
 * easting/northing on a reference ellipsoid, using truncated series expansions. It also builds and
 * parses UTM and UTM-reference (100 km square letter) strings. An instance takes its ellipsoid and
 * central meridian from parameters, or fits the meridian to its first reference section. The
 * static UTM helpers share one lazily built WGS84 instance: ll2utm passes every projection
 * parameter explicitly, while utm2ll writes the zone's meridian and false easting into that
 * instance before inverting. Southern northings leave ll2utm negative, and the string builders add
 * 10,000,000 themselves.
 */
package fendelor.location;

import fendelor.util.StringHelper;

public class TransversalMercatorProjection extends MapProjectionBase
{
  public static final double PI = 3.141592653589793;
  public static final double K0 = 0.9996;  // "the scale factor on the central meridian, where the scalefactor of the projections are the 'true scale'!"
  // UTM NOTES
  // to make things a bit more complicated, the North/South row sets starts at different points for odd/even zone numbers
  private static char[][] CharactersEsting = {
    {'S','T','U','V','W','X','Y','Z'}, // zone nr % 3 = 0
    {'A','B','C','D','E','F','G','H'}, // zone nr % 3 = 1
    {'J','K','L','M','N','P','Q','R'}  // zone nr % 3 = 2
  };
  private static char[] CharactersNorthing = {'A','B','C','D','E','F','G','H','J','K','L','M','N','P','Q','R','S','T','U','V'};
  // shared instance used by the static UTM conversions
  private static TransversalMercatorProjection mTmProjection;
  // latitude of origin, in radians
  private double mLat0 = 0.0;
  // central meridian, in radians
  private double mLon0 = 0.0;
  // false Easting (Rechtswert) /X - in UTM: 500000m
  private double mFE = 0;
  // false Northing (Hochwert) /Y
  private double mFN = 0;
  // reference ellipsoid: radius and squared eccentricity
  private Ellipsoid mEllipsoid = null;
  // derived parameters for M(latitude) calculation
  private double m_factor1;
  private double m_factor2;
  private double m_factor3;
  private double m_factor4;
  /**
   * Only the static UTM helpers use this, and they call setEllipsoid before projecting; false
   * easting, northing and origin stay 0 until set.
   */
  private TransversalMercatorProjection()
  {
  }
  /**
   * With three or more parameters, parameters[1] names the ellipsoid and parameters[2] is the
   * central meridian in degrees, and parameters[0] is not read. Otherwise ellipsoid 0 is used, and
   * the first reference section must hold at least two points for the meridian search.
   */
  public TransversalMercatorProjection(String[] parameters,ReferenceSection[] reference_sections) throws Exception
  {
    super(reference_sections);
    if(parameters!=null && parameters.length>=3)
    {
      this.setEllipsoid(ReferenceEllipsoids.getEllipsoid(parameters[1]));
      this.mLon0 = grad2rad(Double.valueOf(parameters[2]).doubleValue());
    }
    else
    {
      this.setEllipsoid(ReferenceEllipsoids.getEllipsoid(0));
      this.findParameters(reference_sections[0]);
    }
    this.init();
  }
  public static double grad2rad(double grad)
  {
    return ((PI*grad)/180.0);
  }
  public static double rad2grad(double rad)
  {
    return ((180.0*rad)/PI);
  }
  public static double p2(double x) { return x*x; }
  public static double p3(double x) { return x*x*x; }
  public static double p4(double x) { return x*x*x*x; }
  public static double p5(double x) { return x*x*x*x*x; }
  public static double p6(double x) { return x*x*x*x*x*x; }
  /**
   * Precomputes the meridian-arc series coefficients from the squared eccentricity; calcM and
   * every projection depend on them.
   */
  private void setEllipsoid(Ellipsoid e)
  {
    mEllipsoid = e;
    // derived parameters for M(latitude) calculation
    double e2 = mEllipsoid.eccsq;
    double e4 = e2*e2;
    double e6 = e4*e2;
    this.m_factor1 = 1.0 - e2/4.0 - 3.0*e4/64.0 - 5.0*e6/256.0;
    this.m_factor2 = 3.0*e2/8.0 + 3.0*e4/32.0 + 45.0*e6/1024.0;
    this.m_factor3 = 15.0*e4/256.0 + 45.0*e6/1024.0;
    this.m_factor4 = 35.0*e6/3072.0;
  }
  /**
   * Meridian arc from the equator to lat (radians), in radius units; 0 gives 0 and negative lat a
   * negative arc.
   */
  private double calcM(double lat)
  {
    double a = mEllipsoid.radius;
    return a*(
      this.m_factor1*lat - 
      this.m_factor2*Math.sin(2.0*lat) +
      this.m_factor3*Math.sin(4.0*lat) -
      this.m_factor4*Math.sin(6.0*lat));
  }
  // calculate the effective y distance between two 1st degree lines (same latitudes; different longitudes)
  private double findParametersOneTurn(ReferenceSection reference_section,ReferencePoint tl,ReferencePoint tr,int lat0) throws Exception
  {
    // Leaves mLon0 at lat0 degrees, so a caller that stops after this call keeps that meridian.
    this.mLon0 = grad2rad(lat0);
    double[] vals1 = this.ll2xy(tl.mWorldCoordinate.getLatitude(),tl.mWorldCoordinate.getLongitude());
    double[] vals2 = this.ll2xy(tr.mWorldCoordinate.getLatitude(),tr.mWorldCoordinate.getLongitude());
    double y_distance = Math.abs(vals1[1]-vals2[1]);
    return y_distance;
  }
  // from the reference section, derive the correct imaginary lat/lon origin (neutralize 1st degree effects - straighten vertical axis)
  private void findParameters(ReferenceSection reference_section) throws Exception
  {
    if(mEllipsoid==null) throw new Exception("No reference Ellipsoid specified!");

    ReferencePoint tl = reference_section.mRefPoints[0];
    ReferencePoint tr = reference_section.mRefPoints[1];
    // The first two reference points should share a northing; a gap under 2.0 projected units
    // accepts the meridian already set.
    if(this.findParametersOneTurn(reference_section,tl,tr,9)<2.0) return;  // lon0=9° fits
    if(this.findParametersOneTurn(reference_section,tl,tr,15)<2.0) return;  // lon0=15° fits
    // if not the exact solution, brute force it
    double min_distance = 1e10;
    int min_distance_i = -1;
    // Tries meridians -177 to 171 in 6° steps; strict < keeps the first of equal gaps.
    for(int i=-177;i<177;i+=6)
    {
      double y_distance = this.findParametersOneTurn(reference_section,tl,tr,i);
      if(y_distance<min_distance)
      {
        min_distance = y_distance;
        min_distance_i = i;
      }
    }
    // The loop left mLon0 at 171°, so the best meridian must be restored.
    this.mLon0 = grad2rad(min_distance_i);
  }
  // vertical zone letter <-> latitude conversion functions
  private static double verticalCharToLat(char ch)
  {
    int index = (int)ch - 67;
    if(index>=13) index -= 2;
    else if(index>=7) index -= 1;
    return (index*8.0)-80.0;
  }
  private static char calcVerticalChar(double lat)
  {
    int vertical_nr = (int)(80.0 + lat)/8;
    if(vertical_nr>=11) vertical_nr += 2;
    else if(vertical_nr>=6) vertical_nr += 1;
    return (char)(vertical_nr+(int)'C');
  }
  public static String ll2utmString(double lat,double lon,char sep_char)
  {
    // Any conversion failure is swallowed and this marker is returned; otherwise the parts are
    // joined by sep_char, and the int casts drop fractions.
    String s = "ERR-UTM!";
    try
    {
      char vertical_char = calcVerticalChar(lat);
      double[] ret = ll2utm(lat,lon);
      if(lat<0) ret[1] += 10000000.0; // false northing of the southern hemisphere
      StringBuffer sb = new StringBuffer();
      sb.append(String.valueOf((int)ret[2]));
      sb.append(vertical_char);
      sb.append(sep_char);
      sb.append(String.valueOf((int)ret[0]));
      sb.append("E");
      sb.append(sep_char);
      sb.append(String.valueOf((int)ret[1]));
      sb.append('N');
      s  = sb.toString();
    }
    catch(Exception e)
    {
    }
    return s;
  }
  public static String[] ll2utmStringSegments(double lat,double lon)
  {
    String[] ss;
    try
    {
      char vertical_char = calcVerticalChar(lat);
      double[] ret = ll2utm(lat,lon);
      if(lat<0) ret[1] += 10000000.0; // false northing of the southern hemisphere
      ss = new String[]{"E",String.valueOf((int)ret[0]),"N",String.valueOf((int)ret[1]),
        "Zone",String.valueOf((int)ret[2])+vertical_char};
    }
    catch(Exception e)
    {
      ss = new String[]{"ERR-UTM(2)!",""};
    }
    return ss;
  }
  public static double[] parseUtmrefString(String str) throws Exception
  {
    // Check & Parse
    String s = StringHelper.replaceCharWithString(str,' ',"");
    // After space removal this expects zone digits, band, column and row letters, then five
    // easting and five northing digits, as in "32U PU 91234 34567"; shorter or non-numeric input
    // throws.
    int zoneNumber = Integer.parseInt(s.substring(0,2));
    char vertZoneCharacter = s.charAt(2);
    char ch1 = s.charAt(3);
    char ch2 = s.charAt(4);
    double easting = Double.parseDouble(s.substring(5,10));
    double northing = Double.parseDouble(s.substring(10,15));
    if(ch1<'A' || ch1>'Z' || ch1=='I' || ch1=='O') throw new Exception("Invalid easting character: \"" + ch1 + "\"!");
    if(ch2<'A' || ch2>'V' || ch2=='I' || ch2=='O') throw new Exception("Invalid northing character: \"" + ch2 + "\"!");
    // Calculate the easting
    int eastingRow = zoneNumber % 3;
    // Column sets cycle by zone mod 3, and the index plus one is the 100 km digit; zone 32, 'P':
    // 'P'-'J' = 6, minus 1 for the skipped 'O', gives 5, adding 600000.
    int eastingIndex = (int)ch1 - (int)CharactersEsting[eastingRow][0];
    if(eastingRow==2 && (int)'O'<(int)ch1 ) eastingIndex--; // skip 'O'
    easting += 100000*(eastingIndex+1);
    // Calculate the northing
    double base_upper_northing = 0;
    double lat = verticalCharToLat(vertZoneCharacter);
    // Approximates band northing as lat*40,000,000/360, then floors it to a 2,000 km multiple: 48°
    // is about 5,333,333, giving 4,000,000.
    base_upper_northing = 2000000.0*Math.floor(40000000.0*lat/360.0/2000000.0);
    int northingIndex = (int)ch2 - (int)'A';
    if((int)ch2>(int)'I') northingIndex--;  // skip 'I'
    if((int)ch2>(int)'O') northingIndex--;  // skip 'O'
    // 'U' in zone 32 is index 20-2 = 18, and (18-5+20)%20 = 13, giving 5,300,000; the next step
    // adds floor((5,333,333+1,450,000-5,300,000)/2,000,000) = 0 cycles, so digits 34567 yield
    // northing 5,334,567.
    double rel_northing = base_upper_northing + 100000*((northingIndex-(zoneNumber%2==0?5:0)+20)%20);
    // The row letters repeat every 2,000 km: take the repetition that lies in the band.
    rel_northing += 2000000.0*Math.floor((40000000.0*lat/360.0 + 1450000.0 - rel_northing)/2000000.0);
    // The 10,000,000 added for the south is removed again before utm2ll, which takes negative
    // southern northings.
    boolean southern = rel_northing<0;
    if(rel_northing<0) rel_northing += 10000000;
    northing += rel_northing;
    // go for the easy parts
    return utm2ll(easting,southern?northing-10000000:northing,zoneNumber);
  }
  public static String ll2utmrefString(double lat,double lon,boolean add_zone,char sep_char)
  {
    String s = "ERR-UTMREF(2)!";
    try
    {
      char vertical_char = calcVerticalChar(lat);
      double[] ret = ll2utm(lat,lon);
      if(lat<0) ret[1] += 10000000.0; // false northing of the southern hemisphere
      // dissect
      int easting = (int)ret[0];
      int northing = (int)ret[1];
      int zonenNumber = (int)ret[2];
      // Easting 691234 in zone 32 gives digit 6, letter 'P' at index 5, remainder 91234; a digit
      // of 0 or above 8 indexes outside the set, and the catch returns the marker.
      int easting_index = (easting)/100000;
      char easting_char = CharactersEsting[zonenNumber%3][easting_index-1];
      int easting_sub = easting - 100000*easting_index;
      // Northing 5,334,567 in zone 32 gives (53+5)%20 = 18, 'U', so with add_zone and a space the
      // result is "32U PU9123434567".
      int northing_index = (northing)/100000;
      int i = (zonenNumber%2==0?5:0);
      char northing_char = CharactersNorthing[(northing_index+i)%20];
      int northing_sub = northing - 100000*northing_index;
      StringBuffer sb = new StringBuffer();
      if(add_zone)
      {
        sb.append(String.valueOf((int)ret[2]));
        sb.append(vertical_char);
        sb.append(sep_char);
      }
      sb.append(easting_char);
      sb.append(northing_char);
      // Each remainder goes through StringHelper.padEx with width 5, matching the fields
      // parseUtmrefString reads.
      sb.append(StringHelper.padEx(String.valueOf(easting_sub),5,true,"0000"));
      sb.append(StringHelper.padEx(String.valueOf(northing_sub),5,true,"0000"));
      s  = sb.toString();
    }
    catch(Exception e)
    {
    }
    return s;
  }
  public static String[] ll2utmrefStringSegments(double lat,double lon)
  {
    String[] ss;
    try
    {
      char vertical_char = calcVerticalChar(lat);
      double[] ret = ll2utm(lat,lon);
      if(lat<0) ret[1] += 10000000.0; // false northing of the southern hemisphere
      // dissect
      int easting = (int)ret[0];
      int northing = (int)ret[1];
      int zonenNumber = (int)ret[2];
      int easting_index = (easting)/100000;
      char easting_char = CharactersEsting[zonenNumber%3][easting_index-1];
      int easting_sub = easting - 100000*easting_index;
      int northing_index = (northing)/100000;
      int i = (zonenNumber%2==0?5:0);
      char northing_char = CharactersNorthing[(northing_index+i)%20];
      int northing_sub = northing - 100000*northing_index;
      // Same dissection as ll2utmrefString, as label/value pairs.
      ss = new String[]{"Pos",
        ""+String.format("%s%s%s%s",easting_char,northing_char,
          StringHelper.padEx(String.valueOf(easting_sub),5,true,"0000"),
          StringHelper.padEx(String.valueOf(northing_sub),5,true,"0000")),
        "Zone",String.valueOf((int)ret[2])+vertical_char
      };
    }
    catch(Exception e)
    {
      ss = new String[]{"ERR-UTMREF(2)!",""};
    }
    return ss;
  }

  public static int lon2zone(double lon)
  {
    // calculate the current zone number
    // lon = -180..180
    int streifen_nr = (int)Math.ceil((180.0+lon)/6.0);
    return streifen_nr;
  }
  public static double[] ll2utm(double lat,double lon) throws Exception
  {
    if(mTmProjection==null)
    {
      mTmProjection = new TransversalMercatorProjection();
      mTmProjection.setEllipsoid(ReferenceEllipsoids.getEllipsoid("WGS84"));
    }
    double[] ret = new double[3];
    // calculate the current zone number
    // lon = -180..180
    int streifen_nr = lon2zone(lon);
    // Zone 32 gives meridian 9°. With origin latitude and false northing 0, southern northings
    // come back negative.
    double lon0 = (streifen_nr*6.0) - 183.0;
    double[] xy = mTmProjection.ll2xy(500000.0,0,0,grad2rad(lon0),lat,lon);
    ret[0] = xy[0]; // E
    ret[1] = xy[1]; // N
    ret[2] = streifen_nr;
    return ret;
  }
  public static double[] utm2ll(double E,double N,int zone)
  {
    if(mTmProjection==null)
    {
      mTmProjection = new TransversalMercatorProjection();
      mTmProjection.setEllipsoid(ReferenceEllipsoids.getEllipsoid("WGS84"));
    }
    // Each call overwrites the shared instance's meridian and false easting, while false northing
    // stays 0.
    mTmProjection.mLon0 = grad2rad((zone*6.0) - 183.0);
    mTmProjection.mFE = 500000;
    return mTmProjection.xy2ll(E,N);
  }
  /**
   * lat and lon arrive in degrees, and lat0 and lon0 in radians. A is the longitude offset times
   * cos(lat), T = tan², C = e'²cos², n the prime-vertical radius and M the meridian arc. Results
   * are scaled by K0 and shifted by FE and FN.
   */
  protected double[] ll2xy(double FE,double FN,double lat0,double lon0,double lat,double lon)
  {
    if(mEllipsoid==null) throw new RuntimeException("No reference Ellipsoid specified!");

    double a = mEllipsoid.radius;
    double e2 = mEllipsoid.eccsq;
    double e2_derived = e2 / (1.0 - e2);

    lat = grad2rad(lat);
    lon = grad2rad(lon);

    double sin_lat = Math.sin(lat);
    double cos_lat = Math.cos(lat);
    double tan_lat = Math.tan(lat);

    double k0 = K0;

    double A = (lon - lon0)*cos_lat;
    double C = (e2/(1-e2)) * p2(cos_lat);
    double T = p2(tan_lat);
    double n = a / Math.sqrt(1 - (p2(sin_lat) * e2));
    double M = calcM(lat);
    double M0 = calcM(lat0);
    double E = FE + (k0 * n * (A + p3(A)/6 * (1-T+C) + p5(A)/120 * (5-18*T+p2(T)+72*C-58*e2_derived)));
    double N = FN + 
      (M-M0+n*tan_lat*(p2(A)/2 + (5-T+9*C+4*p2(C)) * p4(A)/24 + (61-58*T+p2(T)+600*C-330*e2_derived) * p6(A)/720)) * k0;

    double ret_x = E;
    double ret_y = N;
    return new double[]{ret_x,ret_y};
  }
  @Override
  protected double[] ll2xy(double lat,double lon)
  {
    if(mEllipsoid==null) throw new RuntimeException("No reference Ellipsoid specified!");

    return ll2xy(this.mFE,this.mFN,this.mLat0,this.mLon0,lat,lon);
  }
  @Override
  protected double[] xy2ll(double E,double N)
  {
    if(mEllipsoid==null) throw new RuntimeException("No reference Ellipsoid specified!");

    double a = mEllipsoid.radius;
    double e2 = mEllipsoid.eccsq;
    double e4 = p2(e2);
    double e6 =  e4*e2;
    double e2_derived = e2 / (1.0 - e2);

    // M1 is the footpoint's meridian arc, mue1 its rectifying latitude and phi1 the footpoint
    // latitude from an e1 series. D1, the scaled distance from the meridian, then corrects lat and
    // lon, which are returned in degrees.
    double FE = this.mFE;
    double FN = this.mFN;
    double lat0 = this.mLat0;
    double M0 = calcM(lat0);
    double e1 = (1-Math.sqrt(1-e2))/(1+Math.sqrt(1-e2));
    double e1p2 = p2(e1);
    double e1p3 = p2(e1)*e1;
    double e1p4 = p3(e1)*e1;
    double M1 = M0 + (N - FN)/K0;
    // The divisor is a times m_factor1, inverting calcM's leading term.
    double mue1 = M1/(a*(1-e2/4-3*e4/64-5*e6/256));
    double phi1 = mue1
      + 
      (3*e1/2-27*e1p3/32)*Math.sin(2*mue1)
      +
      (21*e1p2/16-55*e1p4/32)*Math.sin(4*mue1)
      +
      (151*e1p3/96)*Math.sin(6*mue1)
      +
      (1097*e1p4/512)*Math.sin(8*mue1)
    ;
    double sin_phi1 = Math.sin(phi1);
    double cos_phi1 = Math.cos(phi1);
    double tan_phi1 = Math.tan(phi1);
    double p2sp1 = p2(sin_phi1);
    double n = a/Math.sqrt(1-e2*p2sp1);
    double ro1 = (1-e2)*a/Math.sqrt(p3(1-e2*p2sp1));
    double C1 = e2_derived * p2(cos_phi1);
    double T1 = p2(tan_phi1);
    double D1 = (E-FE)/(K0*n);
    double lat = phi1 - (n * tan_phi1/ro1) * (
      (p2(D1)/2)
      -
      (5 + 3*T1 + 10*C1 - 4*p2(C1) - 9*e2_derived)*p4(D1)/24
      +
      (61 + 90*T1 + 298*C1 + 45*p2(T1) - 252*e2_derived - 3*p2(C1))*p6(D1)/720
      );
    // The result is relative to the mLon0 currently set.
    double lon = this.mLon0 + 
      ( D1
        -
        (1+2*T1+C1)*p3(D1)/6 
        + (5-2*C1+28*T1-3*p2(C1)+8*e2_derived+24*p2(T1))*p5(D1)/120
      )/cos_phi1;
    lat = rad2grad(lat);
    lon = rad2grad(lon);
    return new double[]{lat,lon};
  }
}
