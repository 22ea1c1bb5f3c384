/*
 * Holds one track position as a Coordinate plus a timestamp in seconds, optional
 * TrackPointMetaInfo and a screen pixel position. Points are built in three ways: from a text form
 * "(lat,lon[,alt[,time]])" followed by ';'-separated meta items, from a compact binary stream, or
 * from another coordinate with the current time. toStream and fromStream must stay symmetric. The
 * top bit of the streamed fixed-point latitude says whether meta info follows, and the top bit of
 * the longitude says whether an altitude and timestamp follow. The timestamp field also carries
 * the AIRWAY and NOT_STOREABLE markers, so setting either marker replaces the time.
 */
package fendelor.track;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import fendelor.location.Coordinate;
import fendelor.util.MathUtil;
import fendelor.util.StringHelper;

/**
 * Informations about one position in a track
 */
public class TrackPoint extends Coordinate {

  /** fix float to integer divider for streaming */
  private static final int FIX_COMMA_DIVIDER=5000000;

  /**
   * UNDEF
   */
  public final static int UNDEF=-1;

  /** Special timestamp marking an airway point */
  public final static int AIRWAY=-2;
  
  /** Special timestamp to exclude trackpoint from map and track */
  public final static int NOT_STOREABLE=-3;
  
  /** TOSTR_2PTS */
  public final static int TOSTR_2PTS=2;
  
  /** TOSTR_3PTS */
  public final static int TOSTR_3PTS=3;

  /** TOSTR_4PTS */
  public final static int TOSTR_4PTS=4;

  public int mTrackAltLength;
  
  /** timestamp in s */
  public long mTimeStamp;

  /** meta info */
  public TrackPointMetaInfo mMetaInfo;

  /**
   * The top bit of each streamed int is a flag. On the latitude it marks following meta info, and
   * on the longitude it marks a following altitude and timestamp.
   */
  private static final int MSB_MASK=0x80000000;

  private static final int MSB_NOT_MASK=~MSB_MASK;
  
  /**
   */
  public TrackPoint() {
    super(0,0,-1);
    mTimeStamp=0;
    mMetaInfo=null;
  }
  
  /**
   * Reads one point in the layout written by toStream, so the stream must be positioned at the
   * point's first int.
   */
  public TrackPoint(DataInputStream dis) throws Exception {
    super(0,0,-1);
    fromStream(dis);
  }
  
  /**
   * @param str String
   * @param basepath base path
   */
  public TrackPoint(final String str,final String basepath) {
    super(true);
    if(str==null) {
      throw new IllegalArgumentException("0101 TrackPoint - str==null");
    }
    // The split result plus one is taken as the number of filled entries. Entry 0 is the location
    // and any further entries are meta items.
    int infoCount=StringHelper.split(str,';',parts)+1;
    if(parts.length<1) {
      throw new IllegalArgumentException(StringHelper.replaceVariables("0102 TrackPoint(\"@\") no part found!",new String[] {str}));
    }
    // The location is copied out here because the second split below reuses the same shared buffer
    // and overwrites entry 0.
    final String loc=StringHelper.removeBrackets(parts[0]);
    if(infoCount>1) {
      // Meta items start at index 1 and are decoded now, before the location split overwrites the
      // shared buffer.
      mMetaInfo=TrackPointMetaInfo.create(parts,infoCount,1);
      if(mMetaInfo!=null) mMetaInfo.mTrackPath=basepath;
    }
    // Two to four values are accepted: latitude and longitude, then an optional altitude and an
    // optional timestamp in seconds, e.g. "48.1,11.5,520,1000".
    int count=StringHelper.split(loc,',',parts)+1;
    if(count<2||count>4) {
      throw new IllegalArgumentException(StringHelper.replaceVariables("0103 Trackpoint - \"@\" not a vector with 2-4 dimensions!",new String[] {parts[0]}));
    }
    super.setLatitude(MathUtil.parseDouble(parts[0]));
    super.setLongitude(MathUtil.parseDouble(parts[1]));
    // With only two values the altitude stays UNDEF (-1) and the timestamp keeps its default.
    super.setAltitude(UNDEF);
    if(count>2) {
      super.setAltitude(MathUtil.parseFloat(parts[2]));
    }
    if(count>3) {
      mTimeStamp=Long.parseLong(parts[3]);
    }
  }

  /**
   * Takes the position from coordinate_pt. The meta string is split on ';' into items, and
   * basepath is stored only if meta info was created.
   */
  public TrackPoint(Coordinate coordinate_pt,String meta_info_str,String basepath,long time) {
    super(0,0,-1);
    transferValues(coordinate_pt);
    mTimeStamp=time;
    setMetaInfoString(meta_info_str);
    if(mMetaInfo!=null) mMetaInfo.mTrackPath=basepath;
  }

  public TrackPoint(Coordinate coordinate_pt,String meta_info_str,String basepath) {
    // The current time is converted from milliseconds to seconds to match the unit of mTimeStamp.
    this(coordinate_pt,meta_info_str,basepath,System.currentTimeMillis()/1000);
  }

  public void setMetaInfoString(String meta_info_str) {
    if(meta_info_str!=null) {
      // A null string leaves any existing meta info unchanged; otherwise all items from index 0
      // replace it.
      mMetaInfo=TrackPointMetaInfo.create(StringHelper.split(meta_info_str,';',-1),0);
    }
  }

  /**
   * A command item carries one meta item such as CMD_NEW_SEGMENT. Its "#CMD" prefix sets
   * FlagCommand, which isNewSegmentSeparator tests.
   */
  public static TrackPoint createCommandItem(String cmd) {
    TrackPoint tp=new TrackPoint();
    tp.mMetaInfo=TrackPointMetaInfo.createCommandMetaInfo(cmd);
    return tp;
  }

  public static TrackPoint createCommandItem(TrackPoint tp,String cmd) {
    // The copy takes tp's position but the current time, not tp's timestamp. The passed point
    // itself is not changed.
    tp=new TrackPoint(tp,null,null);
    tp.mMetaInfo=TrackPointMetaInfo.createCommandMetaInfo(cmd);
    return tp;
  }

  private void fromStream(DataInputStream dis) throws Exception {
    int lat=dis.readInt();
    int lon=dis.readInt();
    short alt=-1;
    // When the longitude flag is set, a short altitude and then an int timestamp follow the two
    // ints.
    if((lon&MSB_MASK)!=0) {
      // altitude and timestamp follow
      alt=dis.readShort();
      mTimeStamp=dis.readInt();
      lon&=MSB_NOT_MASK;
    }
    // When the latitude flag is set, a UTF meta string follows the altitude and timestamp,
    // matching the write order in toStream.
    if((lat&MSB_MASK)!=0) {
      // metainfo flag is set
      mMetaInfo=TrackPointMetaInfo.create(dis);
      lat&=MSB_NOT_MASK;
    }
    // the values are 31 bits wide beside their flags: bit 30 is the sign
    lat=(lat<<1)>>1;
    // Shifting left and then arithmetically right copies bit 30 into the cleared bit 31, which
    // restores negative values. For example, -10.0 is stored as -50000000 with bit 31 cleared and
    // comes back as -50000000.
    lon=(lon<<1)>>1;
    // The fixed-point unit is 1/5000000 degree, so 242500000 becomes 48.5.
    setLatitude((double)lat/FIX_COMMA_DIVIDER);
    setLongitude((double)lon/FIX_COMMA_DIVIDER);
    setAltitude(alt);
  }

  public void toStream(DataOutputStream dout) throws Exception {
    // Converts to fixed point, truncating toward zero; 48.5 gives 242500000. The 31 usable bits
    // cover about ±214.7 degrees.
    int lat=(int)(getLatitude()*FIX_COMMA_DIVIDER);
    int lon=(int)(getLongitude()*FIX_COMMA_DIVIDER);
    // Altitude is narrowed to short, so only values from -32768 to 32767 are kept.
    short alt=(short)getAltitude();
    lat&=MSB_NOT_MASK;
    lon&=MSB_NOT_MASK;
    if(mMetaInfo!=null) {
      lat|=MSB_MASK;
    }
    // Altitude and timestamp are written only for a non-negative altitude. A point with UNDEF
    // altitude therefore reads back with altitude -1 and timestamp 0.
    if(alt>=0) {
      lon|=MSB_MASK;
    }
    dout.writeInt(lat);
    dout.writeInt(lon);
    if(alt>=0) {
      dout.writeShort(alt);
      // The timestamp in seconds is narrowed to int.
      dout.writeInt((int)mTimeStamp);
    }
    if(mMetaInfo!=null) {
      mMetaInfo.toStream(dout);
    }
  }

  /**
   * TOSTR_2PTS and TOSTR_3PTS give two or three values. Any other type, including TOSTR_4PTS, adds
   * the timestamp, forming the layout the String constructor reads.
   */
  public String toStringFormat(int type) {
    StringBuffer ret=new StringBuffer();
    switch(type) {
      case TOSTR_2PTS:
        ret.append("("+getLatitude()+","+getLongitude()+")");
      break;
      case TOSTR_3PTS:
        ret.append("("+getLatitude()+","+getLongitude()+","+getAltitude()+")");
      break;
      default:
        ret.append("("+getLatitude()+","+getLongitude()+","+getAltitude()+","+mTimeStamp+")");
    }
    if(mMetaInfo!=null) {
      ret.append(";");
      ret.append(mMetaInfo.toString());
    }
    return ret.toString();
  }

  public String toStringSuper(int type) {
    return super.toString(type);
  }

  /**
   * Converts the stored seconds to milliseconds, so the AIRWAY marker comes back as -2000.
   */
  public long getTimeStamp() {
    return mTimeStamp*1000;
  }

  /**
   * Takes milliseconds and drops the sub-second part; 1500 stores 1.
   */
  public void setTimeStamp(long val) {
    this.mTimeStamp=val/1000;
  }

  Date getDate() {
    return new Date(mTimeStamp*1000);
  }

  public TrackPointMetaInfo getMetaInfo() {
    return mMetaInfo;
  }

  public int getMetaInfoItemCount() {
    return mMetaInfo==null?0:mMetaInfo.getItemCount();
  }
  
  /** docurl=0 title=1 flags=2 */
  public String getMetaInfoItem(int nr) {
    return mMetaInfo==null?null:mMetaInfo.getItem(nr);
  }

  public boolean hasMetaInfoDocumentUrl() {
    String item0=getMetaInfoItem(0);
    return item0!=null&&item0.startsWith("doc=");
  }
  
  public String getMetaInfoDocumentUrl() {
    String item0=getMetaInfoItem(0);
    return item0!=null&&item0.startsWith("doc=")?item0.substring(4):null;
  }
  
  /**
   * When item 0 holds a "doc=" URL, the text is taken from item 1, or from a fixed prompt when
   * item 1 is missing. Otherwise item 0 is the text.
   */
  public String getMetaInfoText() {
    String item0=getMetaInfoItem(0);
    if(item0!=null&&item0.startsWith("doc=")) {
      item0=getMetaInfoItem(1);
      if(item0==null) item0="F\u00FCr Details [Taste dr\u00FCcken]";
    }
    return item0;
  }

  public boolean hasMetaInfo() {
    return mMetaInfo!=null;
  }

  public boolean hasMetaInfoNotTemp() {
    // START and END items carry FlagTempMetaData, so points with them return false here.
    return mMetaInfo!=null&&(mMetaInfo.mFlags&TrackPointMetaInfo.FlagTempMetaData)==0;
  }

  public boolean hasMetaInfoNoCommand() {
    return mMetaInfo!=null&&(mMetaInfo.mFlags&TrackPointMetaInfo.FlagCommand)==0;
  }

  /**
   * True if any one of the given flag bits is set.
   */
  public boolean hasMetaInfo(int meta_info_type_flags) {
    return mMetaInfo!=null&&(mMetaInfo.mFlags&meta_info_type_flags)!=0;
  }

  public boolean isNewSegmentSeparator() {
    return hasMetaInfo(TrackPointMetaInfo.FlagCommand);
  }
  
  public boolean isAirWay() {
    return mTimeStamp==AIRWAY;
  }
  
  public void setAirway(boolean airway) {
    // Passing false leaves the timestamp as it is; passing true overwrites the time with the
    // marker.
    if(airway) mTimeStamp=AIRWAY;
  }
  
  public boolean isNotStoreable() {
    return mTimeStamp==NOT_STOREABLE;
  }
  
  public void setNotStoreable(boolean notStoreable) {
    if(notStoreable) mTimeStamp=NOT_STOREABLE;
  }
  
  public void setMetaInfo(TrackPointMetaInfo meta_info) {
    mMetaInfo=meta_info;
  }

  /**
   * Screen position, UNDEF until setPixelXYPos is called. calcDis measures between these pixel
   * values, not geographic coordinates.
   */
  public int mPixelPosX=UNDEF;

  public int mPixelPosY=UNDEF;
  
  public void setPixelXYPos(int x,int y) {
    mPixelPosX=x;
    mPixelPosY=y;
  }
  
  public int calcDis(TrackPoint tp_to) {
    return MathUtil.calcDis(this.mPixelPosX,this.mPixelPosY,tp_to.mPixelPosX,tp_to.mPixelPosY);
  }

  /** TrackEndText */
  public static final String TrackEndText="Track-Ende";
  
  /** TrackStartText */
  public static final String TrackStartText="Track-Start";

  /** CMD_CLIP */
  public final static String CMD_CLIP="#CMDClip";
  
  /** CMD_NEW_SEGMENT */
  public final static String CMD_NEW_SEGMENT="#CMDNewSegment";
  
  /**
   * A split buffer shared by every instance through the String constructor, so its entries are
   * overwritten on each parse.
   */
  private static String[] parts=new String[5];
}
