/*
 * Holds one UTM position as float northing and easting with zone number and letter, and gives the
 * straight-line distance to another point.
 */
package fendelor.location;

public class UTMPoint
{
  public float northing;
  public float easting;
  public int zone_number;
  public char zone_letter;
  public UTMPoint(float northing,float easting,int zone_number,char zone_letter)
  {
    this.northing = northing;
    this.easting = easting;
    this.zone_number = zone_number;
    this.zone_letter = zone_letter;
  }
  public double distance(UTMPoint rhs)
  {
    // Only zone numbers are compared; zone letters may differ.
    if(rhs.zone_number!=this.zone_number) throw new RuntimeException("zone_number does not match! "+this.zone_number+" / "+rhs.zone_number);
    double dy = this.northing-rhs.northing;
    double dx = this.easting-rhs.easting;
    return Math.sqrt((dy*dy)+(dx*dx));
  }
  @Override public String toString()
  {
    return this.northing+","+this.easting+","+this.zone_number+","+this.zone_letter;
  }
}
